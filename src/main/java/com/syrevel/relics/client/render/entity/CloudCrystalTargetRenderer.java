package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.entity.CloudCrystalTargetEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * The crystal target has no model; this renderer only supplies a plain render state.
 */
public final class CloudCrystalTargetRenderer extends EntityRenderer<CloudCrystalTargetEntity, EntityRenderState> {
	/**
	 * This renderer supplies no model of its own.
	 */
	public CloudCrystalTargetRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public EntityRenderState createRenderState() {
		// A plain state with no extra fields.
		return new EntityRenderState();
	}
}
