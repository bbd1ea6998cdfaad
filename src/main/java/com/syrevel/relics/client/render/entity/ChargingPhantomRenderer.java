/*
 * Keeps all vanilla phantom behaviour and swaps only the look: the constructor replaces the model
 * that super built, and every state resolves to the crimson texture.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.model.CrimsonPhantomEntityModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.PhantomRenderer;
import net.minecraft.client.renderer.entity.state.PhantomRenderState;
import net.minecraft.resources.Identifier;

/**
 * Phantom renderer that swaps in the crimson phantom model and texture.
 */
public final class ChargingPhantomRenderer extends PhantomRenderer {
	public ChargingPhantomRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.model = new CrimsonPhantomEntityModel();
	}

	@Override
	public Identifier getTextureLocation(PhantomRenderState state) {
		return CrimsonPhantomEntityModel.TEXTURE;
	}
}
