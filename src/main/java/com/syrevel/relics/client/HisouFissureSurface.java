/*
 * Emits one flat ribbon quad between two fissure samples, widening each side by its own scale. The
 * public emit draws the untextured form, which packs half-width and normalCode into the second UV
 * pair; the textured form sets overlay and the sample normal instead.
 */
package com.syrevel.relics.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

public final class HisouFissureSurface {
	public record Sample(Vec3 position, HisouFissureGeometry.Point section, Vec3 normal) {
		public Sample(Vec3 position, HisouFissureGeometry.Point section) {
			this(position, section, HisouFissureTerrain.UP);
		}
	}

	// 0 marks an upward normal; otherwise the horizontal heading is packed into 1..4095.
	public static int normalCode(Vec3 normal) {
		// Example: normal (1, 0, 0) gives atan2 0, so (0 + π) / 2π × 4094 = 2047 and code 2048.
		return normal.y > 0.9 ? 0 : 1 + (int) Math.round(
				(Math.atan2(normal.z, normal.x) + Math.PI) / Math.TAU * 4094.0);
	}

	public static void emit(
			PoseStack.Pose pose,
			VertexConsumer out,
			Sample a,
			Sample b,
			int ca,
			int cb,
			double aa,
			double ab
	) {
		emit(pose, out, a, b, ca, cb, aa, ab, false);
	}

	static void emit(
			PoseStack.Pose pose,
			VertexConsumer out,
			Sample a,
			Sample b,
			int ca,
			int cb,
			double aa,
			double ab,
			boolean textured
	) {
		// Skipped when both ends are fully transparent. Vertex order is a left, a right, b right,
		// b left.
		if (aa <= 0.0 && ab <= 0.0) {
			return;
		}

		vertex(pose, out, a, -1.0, ca, aa, textured);
		vertex(pose, out, a, 1.0, ca, aa, textured);
		vertex(pose, out, b, 1.0, cb, ab, textured);
		vertex(pose, out, b, -1.0, cb, ab, textured);
	}

	private static void vertex(PoseStack.Pose pose, VertexConsumer out, Sample sample, double side, int color, double opacity, boolean textured) {
		var point = sample.section;
		double edge = side < 0.0 ? point.leftScale() : point.rightScale();
		double halfWidth = point.width() * 0.58 * point.miter() * edge;
		var position = sample.position.add(
				point.sideX() * side * halfWidth,
				0.0,
				point.sideZ() * side * halfWidth);
		var vertex = out.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
				.setColor((int) (255.0 * Math.clamp(opacity, 0.0, 1.0)) << 24 | color)
				.setUv(textured ? 0.5f : (float) (point.along() * 0.5), (float) ((side + 1.0) * 0.5))
				.setLight(LightTexture.FULL_BRIGHT);
		if (textured) {
			vertex.setOverlay(OverlayTexture.NO_OVERLAY)
					.setNormal(pose, (float) sample.normal.x, (float) sample.normal.y, (float) sample.normal.z);
		} else {
			// Half-width is stored in 1/4096 units, at least 1, so 0.01 gives 41.
			vertex.setUv1(Math.max(1, (int) Math.round(halfWidth * 4096.0)), normalCode(sample.normal))
					.setNormal(pose, (float) point.sideX(), 0.0f, (float) point.sideZ());
		}
	}

	private HisouFissureSurface() {
	}
}
