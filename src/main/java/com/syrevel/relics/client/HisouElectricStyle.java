package com.syrevel.relics.client;

import com.syrevel.relics.skill.HisouSlamRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

public final class HisouElectricStyle {
	/**
	 * Blends each of the low three 8-bit channels linearly and drops the alpha byte. Example:
	 * mix(0x000000, 0xFFFFFF, 0.5) gives 127.5 per channel, rounded to 0x808080.
	 */
	public static int mix(int first, int second, double value) {
		double clamped = Math.clamp(value, 0, 1);
		int result = 0;
		for (int shift : new int[] { 0, 8, 16 }) {
			int a = (first >> shift) & 255;
			int b = (second >> shift) & 255;
			result |= (int) Math.round(a * (1 - clamped) + b * clamped) << shift;
		}
		return result;
	}

	public static double highlight(long seed, double time, double t) {
		// The head cycles through 0 to 1 about every 8.3 time units. Brightness is 1 at the head
		// and falls off quadratically to 0 at 0.12 away.
		double head = (time * 0.12 + HisouFissureGeometry.random(seed, 101)) % 1;
		double distance = Math.abs(t - head);
		return Math.pow(Math.max(0, 1 - distance / 0.12), 2);
	}

	public static int color(int base, long seed, double time, double t) {
		// The colour counts as cyan when its blue channel exceeds its red channel by more than 22;
		// this picks a cold or a warm palette.
		boolean cyan = (base & 255) > ((base >> 16) & 255) + 22;
		int electric = cyan ? 0xEDFCFF : 0xFFF5DC;
		int blue = cyan ? 0x5789CC : 0xE88037;
		int tipped = mix(base, electric, 0.22 * (1 - t));
		tipped = mix(tipped, blue, 0.50 * HisouSlamRules.smooth((t - 0.25) / 0.75));
		return mix(tipped, electric, 0.58 * highlight(seed, time, t));
	}

	public static double width(long seed, double t) {
		// The taper is (1 - t)^0.7, so width goes from 1 at the tip to 0 at the end, with a seeded
		// 12% sine ripple on top.
		double tail = Math.pow(Math.max(0, 1 - Math.clamp(t, 0, 1)), 0.7);
		double phase = HisouFissureGeometry.random(seed, 102) * Math.PI * 2;
		return tail * (0.88 + 0.12 * Math.sin(t * 10 + phase));
	}

	public static void segment(
			PoseStack.Pose pose,
			VertexConsumer consumer,
			Vec3 start,
			Vec3 end,
			Vec3 camera,
			int base,
			long seed,
			double time,
			double t0,
			double t1,
			double width,
			int alpha,
			boolean emissive) {
		// Alpha below 3 would be invisible, so nothing is drawn.
		if (alpha < 3) {
			return;
		}
		Vec3 axis = end.subtract(start);
		Vec3 toCamera = camera.subtract(start.add(end).scale(0.5));
		// The side vector is perpendicular to both the strand and the view direction, so the quad
		// faces the camera. When the strand points at the camera, a fixed world axis is used
		// instead.
		Vec3 side = axis.cross(toCamera);
		if (side.lengthSqr() < 1.0E-10) {
			Vec3 fallback = Math.abs(axis.y) < axis.length() * 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
			side = axis.cross(fallback);
		}
		// A zero-length segment still has no side vector after the fallback, so nothing is drawn.
		if (side.lengthSqr() < 1.0E-10) {
			return;
		}
		side = side.normalize();
		double a = width * width(seed, t0);
		double b = width * width(seed, t1);
		int startColor = color(base, seed, time, t0);
		int endColor = color(base, seed, time, t1);
		// Opacity falls linearly to 10% of alpha at t = 1.
		int startAlpha = (int) (alpha * (1 - 0.90 * t0));
		int endAlpha = (int) (alpha * (1 - 0.90 * t1));
		if (emissive) {
			boolean cyan = (base & 255) > ((base >> 16) & 255) + 22;
			int halo = mix(base, cyan ? 0x74A9E5 : 0xF5B45D, 0.30);
			// The halo is three times wider at one ninth of the opacity, and it is emitted before
			// the core quad.
			ribbon(pose, consumer, start, end, side, a * 3.0, b * 3.0, halo, halo, startAlpha / 9, endAlpha / 9);
		}
		ribbon(pose, consumer, start, end, side, a, b, startColor, endColor, startAlpha, endAlpha);
	}

	public static void junction(
			PoseStack.Pose pose,
			VertexConsumer consumer,
			Vec3 point,
			Vec3 camera,
			int base,
			long seed,
			double time,
			double alpha) {
		// The pulse shows only while the head is within about 0.066 of the midpoint, since (1 -
		// d/0.12)^2 is at least 0.2 only up to that distance.
		double beat = highlight(seed, time, 0.5);
		if (beat < 0.20) {
			return;
		}
		Vec3 ray = camera.subtract(point).normalize();
		// The tangent and bitangent span the plane facing the camera, and the diamond is stretched
		// by 1.4 along the bitangent.
		Vec3 tangent = ray.cross(Math.abs(ray.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0)).normalize();
		if (tangent.lengthSqr() < 1.0E-10) {
			return;
		}
		Vec3 bitangent = tangent.cross(ray).normalize();
		double size = 0.018 + 0.018 * beat;
		int color = mix(base, 0xFFFBEA, 0.55);
		int opacity = (int) (190 * alpha * beat);
		vertex(pose, consumer, point.add(tangent.scale(size)), color, opacity);
		vertex(pose, consumer, point.add(bitangent.scale(size * 1.4)), color, opacity);
		vertex(pose, consumer, point.subtract(tangent.scale(size)), color, opacity);
		vertex(pose, consumer, point.subtract(bitangent.scale(size * 1.4)), color, opacity);
	}

	private static void ribbon(
			PoseStack.Pose pose,
			VertexConsumer consumer,
			Vec3 start,
			Vec3 end,
			Vec3 side,
			double a,
			double b,
			int startColor,
			int endColor,
			int startAlpha,
			int endAlpha) {
		// The four corners are written in order around the quad: start-left, end-left, end-right,
		// start-right.
		vertex(pose, consumer, start.subtract(side.scale(a)), startColor, startAlpha);
		vertex(pose, consumer, end.subtract(side.scale(b)), endColor, endAlpha);
		vertex(pose, consumer, end.add(side.scale(b)), endColor, endAlpha);
		vertex(pose, consumer, start.add(side.scale(a)), startColor, startAlpha);
	}

	private static void vertex(
			PoseStack.Pose pose,
			VertexConsumer consumer,
			Vec3 point,
			int rgb,
			int alpha) {
		// The clamped alpha is packed into the top byte over the RGB. The texture coordinate is
		// fixed, lighting is full-bright and the normal points up, so shading never varies.
		consumer.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
				.setColor((Math.clamp(alpha, 0, 255) << 24) | rgb)
				.setUv(0.5F, 0.5F)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(LightTexture.FULL_BRIGHT)
				.setNormal(pose, 0, 1, 0);
	}

	private HisouElectricStyle() {
	}
}
