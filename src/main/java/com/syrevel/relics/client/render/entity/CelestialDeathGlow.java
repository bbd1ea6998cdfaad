/*
 * Draws the phantom's death effects and hands control to the sword-transfer effect while a ritual
 * age is set. When no ritual is active, a charge fraction ramps from death tick 16 up to the burst
 * tick and drives a cone of light rays plus an optional soft halo. A dissolve fraction then runs
 * over the 80 ticks after the burst, fading the model through a mask texture and fading out the
 * rays and halo. The rays are submitted twice, once per ray render type, with identical geometry.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.model.CelestialPhantomEntityModel;
import com.syrevel.relics.client.model.CelestialPhantomRenderState;
import com.syrevel.relics.entity.CelestialPhantomEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Random;

import net.minecraft.client.model.monster.phantom.PhantomModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.PhantomRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class CelestialDeathGlow extends RenderLayer<PhantomRenderState, PhantomModel> {
	/**
	 * Mask texture that the cutout-dissolve render type uses to erode the model as the gate value
	 * drops.
	 */
	static final Identifier EROSION = SyrevelRelics.id(
		"textures/entity/celestial_death_mask.png");

	CelestialDeathGlow(RenderLayerParent<PhantomRenderState, PhantomModel> context) { super(context); }

	@Override
	public void submit(
		PoseStack matrices, SubmitNodeCollector queue, int light,
		PhantomRenderState state, float yRot, float xRot
	) {
		// A ritual age of zero or more suppresses the death glow entirely, and only a positive age
		// draws the transfer effect.
		if (state instanceof CelestialPhantomRenderState cloud && cloud.ritualAge >= 0f) {
			if (!state.isInvisible && cloud.ritualAge > 0f) {
				CelestialSwordTransferEffect.submit(matrices, queue, cloud, light);
			}
			return;
		}
		if (state.deathTime <= 16f || state.isInvisible) {
			return;
		}
		float dissolveStart = CelestialPhantomEntity.DEATH_BURST_TICK;
		float dissolveEnd = CelestialPhantomEntity.DEATH_BURST_TICK + 80f;
		// For example, deathTime = DEATH_BURST_TICK + 40 gives (40 / 80) = 0.5, and the clamp
		// holds it at 0 before the burst and at 1 after 80 ticks.
		float dissolve = Math.clamp(
			(state.deathTime - dissolveStart) / (dissolveEnd - dissolveStart), 0f, 1f);
		if (state.deathTime >= dissolveStart) {
			dissolve(matrices, queue, light, state, dissolve);
		}
		float charge = Math.clamp(
			(state.deathTime - 16f) / (dissolveStart - 16f), 0f, 1f);
		float time = state.deathTime;
		// The offset is pushed so it applies only to the rays and halo and is popped before
		// returning.
		matrices.pushPose();
		matrices.translate(0.0, -0.1, -0.12);
		rays(matrices, queue, RenderTypes.dragonRays(), charge, dissolve, time);
		rays(matrices, queue, RenderTypes.dragonRaysDepth(), charge, dissolve, time);
		if (SoftGlow.enabled()) {
			// Worked values: at charge 1 and dissolve 0 the radius is 5.6, and at dissolve 1 it is
			// 5.6 * 1.35 = 7.56.
			double haloRadius = (1.4 + 4.2 * charge) * (1.0 + dissolve * 0.35);
			// The squared dissolve drops alpha slowly at first; at charge 1 the alpha is 215 and
			// falls to 0 when dissolve reaches 1.
			int haloAlpha = (int) ((60f + 155f * charge) * (1f - dissolve * dissolve));
			queue.order(1).submitCustomGeometry(matrices, SoftGlow.layer(), (pose, builder) -> {
				var right = new Vec3(haloRadius, 0.0, 0.0);
				var up = new Vec3(0.0, haloRadius, 0.0);
				var front = new Vec3(0.0, 0.0, haloRadius);
				SoftGlow.halo(pose, builder, Vec3.ZERO, right, up, 0xB4E8FF, haloAlpha * 3 / 5);
				SoftGlow.halo(pose, builder, Vec3.ZERO, front, up, 0xFFF3D0, haloAlpha * 3 / 10);
			});
		}
		matrices.popPose();
	}

	private void dissolve(
		PoseStack matrices, SubmitNodeCollector queue, int light, PhantomRenderState state, float progress
	) {
		// Once fully dissolved the model is skipped, because a gate of 0 would draw nothing.
		if (progress >= 1f) return;
		// The gate rides in the tint's alpha byte; progress 0.5 gives 255 - round(127.5) = 127.
		int gate = 255 - Math.round(progress * 255f);
		queue.order(0).submitModel(
			getParentModel(), state, matrices,
			RenderTypes.entityCutoutDissolve(CelestialPhantomEntityModel.TEXTURE, EROSION),
			light, OverlayTexture.NO_OVERLAY, (gate << 24) | 0xFFFFFF, null,
			state.outlineColor, null
		);
	}

	private static void rays(
		PoseStack matrices, SubmitNodeCollector queue, RenderType layer,
		float charge, float dissolve, float time
	) {
		queue.submitCustomGeometry(matrices, layer, (entry, vertices) -> {
			// A freshly seeded generator per submit yields the same ray layout every frame, so
			// rays stay put and only the time term spins them; reordering the nextFloat calls
			// reshuffles every ray.
			var random = new Random(74183L);
			// Ray count grows from 3 at charge 0 to 25 at charge 1.
			int count = 3 + Math.round(charge * 22f);
			// At charge 1 and dissolve 0 alpha is 0.75, giving an alpha byte of 191.
			float alpha = (0.15f + 0.60f * charge) * (1f - dissolve * dissolve);
			int alphaByte = Math.round(alpha * 255f);
			var matrix = entry.pose();
			for (int i = 0; i < count; ++i) {
				var direction = new Quaternionf().rotationXYZ(
					random.nextFloat() * 6.28f,
					random.nextFloat() * 6.28f,
					random.nextFloat() * 6.28f + time * 0.006f);
				float radius = 2.24f * (0.5f + random.nextFloat() * 2.3f) * (0.3f + 0.7f * charge)
					* (1f + dissolve * 0.5f);
				float half = radius * (0.06875f + random.nextFloat() * 0.06875f);
				var origin = new Vector3f(
					(random.nextFloat() - 0.5f) * 0.35f, 0f, (random.nextFloat() - 0.5f) * 0.50f);
				// The three tip points sit 120 degrees apart around the ray axis at distance
				// radius, forming a thin triangular cone from the origin.
				var p0 = new Vector3f(-0.866f * half, radius, -0.5f * half).rotate(direction).add(origin);
				var p1 = new Vector3f(0.866f * half, radius, -0.5f * half).rotate(direction).add(origin);
				var p2 = new Vector3f(0f, radius, half).rotate(direction).add(origin);
				// While dissolving, every fourth ray turns warm gold; the rest alternate between
				// pale blue and white.
				int rgb = dissolve > 0f && i % 4 == 0 ? 0xFFE5A0 : (i % 2 == 0 ? 0xB4E8FF : 0xFFFFFF);
				var points = new Vector3f[] { p0, p1, p2, p0 };
				for (int face = 0; face < 3; ++face) {
					// Only the origin vertex carries alpha; the tip colors have a zero alpha byte,
					// so each face fades out toward its tip.
					vertices.addVertex(matrix, origin.x, origin.y, origin.z).setColor((alphaByte << 24) | rgb);
					vertices.addVertex(matrix, points[face].x, points[face].y, points[face].z).setColor(rgb);
					vertices.addVertex(matrix, points[face + 1].x, points[face + 1].y, points[face + 1].z).setColor(rgb);
				}
			}
		});
	}
}
