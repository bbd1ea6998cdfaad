/*
 * Adds a glowing overlay that redraws the phantom with a second model under the eyes render type,
 * tinted grey by how formed the phantom is. It stops drawing once the death burst tick is reached,
 * and also stops while a ritual age is positive.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.model.CelestialPhantomEntityModel;
import com.syrevel.relics.client.model.CelestialPhantomRenderState;
import com.syrevel.relics.entity.CelestialPhantomEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.monster.phantom.PhantomModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.PhantomRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;

final class CelestialEmissiveFeature extends RenderLayer<PhantomRenderState, PhantomModel> {
	private final CelestialPhantomEntityModel glowModel =
		new CelestialPhantomEntityModel(true);

	CelestialEmissiveFeature(RenderLayerParent<PhantomRenderState, PhantomModel> context) {
		super(context);
	}

	@Override
	public void submit(
		PoseStack matrices,
		SubmitNodeCollector queue,
		int light,
		PhantomRenderState state,
		float yRot,
		float xRot
	) {
		// From the burst tick onward, the death glow's dissolve draws the body instead.
		if (
			state.isInvisible
				|| state.deathTime >= CelestialPhantomEntity.DEATH_BURST_TICK
		) {
			return;
		}
		float opacity = 1f;
		if (state instanceof CelestialPhantomRenderState celestial) {
			opacity = celestial.formationOpacity();
			// A dying phantom keeps 45% of its glow; ritual suppression is checked afterward, so
			// it wins over any opacity.
			if (celestial.dying) opacity *= 0.45f;
			if (celestial.ritualAge > 0f) return;
		}
		if (opacity <= 0f) return;
		// Full opacity gives brightness 193, so the tint is 0xFFC1C1C1; at 0.45 it becomes 87.
		int brightness = Math.round(193f * opacity);
		int tint = 0xFF000000 | (brightness << 16) | (brightness << 8) | brightness;
		// Order 1 places the glow after the base model, and it uses a fixed light value instead of
		// the passed-in light, so the glow ignores ambient lighting.
		queue.order(1).submitModel(
			glowModel,
			state,
			matrices,
			RenderTypes.eyes(CelestialPhantomEntityModel.TEXTURE),
			15728880,
			OverlayTexture.NO_OVERLAY,
			tint,
			null,
			state.outlineColor,
			null
		);
	}
}
