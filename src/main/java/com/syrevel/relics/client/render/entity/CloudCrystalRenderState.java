/*
 * Adds to end crystal state a flag copied from the entity.
 */
package com.syrevel.relics.client.render.entity;

import net.minecraft.client.renderer.entity.state.EndCrystalRenderState;

class CloudCrystalRenderState extends EndCrystalRenderState {
	public boolean formed;
}
