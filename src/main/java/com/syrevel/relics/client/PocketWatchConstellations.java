/*
 * Draws twenty-four small animated star figures around the watch as glowing dashes, halos and
 * faceted star points. submit gives each figure its own drifting, tilting transform inside one
 * custom-geometry submission at order 10, which falls between the rear (6) and front (12) orbit
 * passes in PocketWatchOrbits. FIGURES is built once by figure(), which turns each pair of
 * consecutive stars into two dashes. draw emits those dashes and star decorations through the
 * vertex helpers in PocketWatchEmission, and adds extra layers only when the viewer is near.
 */
package com.syrevel.relics.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

final class PocketWatchConstellations {
	private static final int[] COLORS = {
			0x85d5ff,
			0xbbb2fd,
			0x8af4ec,
			0xddebff,
			0xf9d5cc
	};
	/**
	 * figure() crosses each segment direction with this axis, so every dash width vector has y = 0
	 * in the figure's own frame.
	 */
	private static final Vec3 UP          = new Vec3(0.0, 1.0, 0.0);
	/**
	 * These four corners around the center are joined to STAR_TIP above and below, giving the
	 * eight triangles drawn by point().
	 */
	private static final Vec3[] STAR_POINTS = {
			new Vec3( 0.046, 0.0, 0.0), new Vec3(0.0, 0.0,  0.046),
			new Vec3(-0.046, 0.0, 0.0), new Vec3(0.0, 0.0, -0.046)
	};
	private static final Vec3 STAR_TIP  = new Vec3(0.0, 0.079, 0.0);
	/**
	 * HALO_RIGHT with HALO_UP spans a 0.278 by 0.35 quad. HALO_OTHER takes the place of HALO_RIGHT
	 * for a second, crossed quad that is drawn only when near.
	 */
	private static final Vec3 HALO_RIGHT = new Vec3(0.139, 0.0, 0.0);
	private static final Vec3 HALO_OTHER = new Vec3(0.0, 0.0, 0.139);
	private static final Vec3 HALO_UP   = new Vec3(0.0, 0.175, 0.0);

	private static final Vec3[] PLACEMENTS = {
			new Vec3(-0.96, -0.61, -1.21), new Vec3(1.15, -0.72, -1.11),
			new Vec3(-1.78, -1.14, -0.35), new Vec3(1.60, -1.28, -0.38),
			new Vec3(-1.47, -0.17, -0.78), new Vec3(1.96, -0.13, -0.48),
			new Vec3(-0.86, -1.37, -1.68), new Vec3(1.51,  0.18, -1.56),
			new Vec3(-4.22,  1.19,  0.42), new Vec3(3.92,  1.52,  0.88),
			new Vec3(-4.08, -0.67,  1.01), new Vec3(4.36, -0.39,  0.43),
			new Vec3(-3.08,  2.16,  0.87), new Vec3(3.07,  2.76,  0.28),
			new Vec3(-1.94,  3.33,  0.18), new Vec3(1.57,  3.12,  1.03),
			new Vec3(-0.33,  3.71,  0.94), new Vec3(2.57,  1.80, -0.26),
			new Vec3(-3.05, -1.24, -0.57), new Vec3(3.22, -1.37,  0.48),
			new Vec3(-3.36,  0.36,  1.38), new Vec3(3.56,  0.37, -0.64),
			new Vec3(-2.17,  1.43,  1.56), new Vec3(2.28, -1.24, -0.20)
	};

	/**
	 * from and to lie on a segment between two stars. radial is the half-width of the main strip,
	 * and axial is the half-width of the crossed strip drawn when near.
	 */
	private record Dash(Vec3 from, Vec3 to, Vec3 radial, Vec3 axial) {}

	private record Figure(Vec3[] stars, Dash[] dashes) {}

	/**
	 * Each row is read as x,y,z triples: 15 values give five stars and eight dashes, and 18 values
	 * give six points.
	 */
	private static final Figure[] FIGURES = {
			figure(-0.69, -0.23,  0.05, -0.32,  0.23, -0.24,  0.08,  0.12,  0.29,
					0.36,  0.51, -0.17,  0.71,  0.28,  0.12),
			figure(-0.68,  0.18, -0.19, -0.25, -0.25,  0.26,  0.12, -0.02, -0.06,
					0.34,  0.43, -0.32,  0.68,  0.62,  0.21),
			figure(-0.63, -0.43,  0.19, -0.35, -0.10, -0.15,  0.03, -0.36,  0.31,
					0.56,  0.15, -0.19,  0.17,  0.46,  0.13, -0.35, -0.10, -0.15),
			figure(-0.73, -0.36, -0.21, -0.38, -0.40,  0.23, -0.09,  0.04, -0.16,
					0.28, -0.09,  0.27,  0.72,  0.31, -0.08),
			figure(-0.61,  0.40, -0.27, -0.27, -0.02,  0.27,  0.08,  0.23, -0.07,
					0.47, -0.14,  0.34,  0.69,  0.39, -0.19),
			figure(-0.67,  0.04,  0.20, -0.35,  0.40, -0.22,  0.10,  0.34,  0.29,
					0.27, -0.13, -0.19,  0.68, -0.40,  0.12),
			figure(-0.64, -0.41, -0.30, -0.21, -0.49,  0.15,  0.01, -0.02, -0.12,
					-0.29,  0.43,  0.21,  0.26,  0.54, -0.31,  0.62,  0.35,  0.12),
			figure(-0.48,  0.54,  0.25, -0.39,  0.06, -0.28,  0.05, -0.19,  0.12,
					0.34,  0.05, -0.20,  0.61, -0.46,  0.25)
	};

	private PocketWatchConstellations() {}

	static void submit(
			PoseStack pose,
			SubmitNodeCollector queue,
			double time,
			float opacity,
			double distance,
			boolean fallback
	) {
		// Used to fade odd-indexed figures with distance: 1 at 26 or less, 0.5 at 34, and 0 from
		// 42 on.
		float detail = (float) Math.clamp((42.0 - distance) / 16.0, 0.0, 1.0);
		boolean near = distance < 24.0;

		queue.order(10).submitCustomGeometry(pose, PocketWatchEmission.geometry(fallback), (entry, out) -> {
			Matrix4f transform = new Matrix4f();

			for (int i = 0; i < PLACEMENTS.length; i++) {
				double phase = i * 2.399963;
				// The speed depends on i % 3, so neighbouring figures pulse out of step. wave
				// stays within 0..1.
				double wave = 0.5 + 0.5 * Math.sin(time * (0.78 + 0.11 * (i % 3)) + phase);
				double fade = i % 2 == 0 ? 1.0 : detail;
				// At full opacity and fade, alpha runs from 105 (wave 0) to 253 (wave 1). Figures
				// below 5 emit no vertices at all.
				int alpha = (int) (opacity * fade * (105.0 + 148.0 * wave * wave));
				if (alpha < 5) continue;

				Vec3 point = PLACEMENTS[i];
				// Cycles through eleven sizes. For example, i = 3 gives (21 % 11) = 10, so the
				// scale is 0.67 + 0.28 = 0.95.
				float scale = 0.67F + ((i * 7) % 11) * 0.028F;
				double drift = time * (1.38 + 0.082 * (i % 4)) + phase;
				// The anchor bobs by at most 0.14, 0.16 and 0.13 on x, y and z. The rotations and
				// the scale come after the translation, so they act on the figure's own
				// coordinates and not on the offset.
				transform.set(entry.pose())
						.translate(
								(float) (point.x + 0.14 * Math.sin(drift * 0.74)),
								(float) (point.y + 0.16 * Math.sin(drift)),
								(float) (point.z + 0.13 * Math.cos(drift * 0.83))
						)
						.rotateY((float) (0.64 * Math.sin(phase) + 0.40 * Math.sin(time * 0.58 + phase)))
						.rotateX((float) (0.38 * Math.cos(phase) + 0.17 * Math.sin(drift * 0.69)))
						.rotateZ((float) (0.24 * Math.sin(phase) + 0.10 * Math.cos(time * 0.92 + phase)))
						.scale(scale);

				// Spreads the eight figures over the 24 placements. For example, i = 9 gives (45 +
				// 2) % 8 = 7.
				Figure figure = FIGURES[(i * 5 + i / 4) % FIGURES.length];
				draw(transform, out, figure, COLORS[i % COLORS.length], alpha, near);
			}
		});
	}

	private static void draw(
			Matrix4fc pose,
			VertexConsumer out,
			Figure figure,
			int color,
			int alpha,
			boolean near
	) {
		// Main dashes use 88% of the figure alpha, and the crossed strip uses 58% of that.
		int linkTint = SoftGlow.tint(color, (int) (alpha * 0.88));
		int edgeTint = ARGB.multiplyAlpha(linkTint, 0.58F);
		for (Dash dash : figure.dashes()) {
			// Both ends take the same side vector, so each dash is a straight strip 0.142 wide
			// before scaling.
			PocketWatchEmission.ribbon(
					pose, out, dash.from(), dash.to(), dash.radial(), dash.radial(),
					linkTint, linkTint
			);
			if (near) {
				PocketWatchEmission.ribbon(
						pose, out, dash.from(), dash.to(), dash.axial(), dash.axial(),
						edgeTint, edgeTint
				);
			}
		}

		int haloTint = SoftGlow.tint(color, (int) (alpha * 0.61));
		// Star points are the figure color blended 71% toward white at 94% alpha, so they stand
		// out against halos drawn at 61%.
		int starTint = SoftGlow.tint(ARGB.srgbLerp(0.71F, color, 0xffffff), (int) (alpha * 0.94));
		for (Vec3 center : figure.stars()) {
			PocketWatchEmission.halo(pose, out, center, HALO_RIGHT, HALO_UP, haloTint);
			if (near) {
				PocketWatchEmission.halo(pose, out, center, HALO_OTHER, HALO_UP, haloTint);
				point(pose, out, center, starTint);
			}
		}
	}

	private static void point(Matrix4fc pose, VertexConsumer out, Vec3 center, int color) {
		// The two tips sit 0.079 above and below the center, forming a double pyramid over the
		// four STAR_POINTS corners.
		Vec3 top = center.add(STAR_TIP), bottom = center.subtract(STAR_TIP);
		for (int i = 0; i < STAR_POINTS.length; i++) {
			Vec3 a = center.add(STAR_POINTS[i]);
			Vec3 b = center.add(STAR_POINTS[(i + 1) % STAR_POINTS.length]);
			triangle(pose, out, top, a, b, color);
			// The corners are listed in reverse order, so the lower triangle's winding mirrors the
			// upper one.
			triangle(pose, out, bottom, b, a, color);
		}
	}

	private static void triangle(Matrix4fc pose, VertexConsumer out,
								 Vec3 tip, Vec3 a, Vec3 b, int color) {
		// Each triangle emits four vertices with b repeated, so it fills one four-vertex primitive
		// as a collapsed quad.
		PocketWatchEmission.solidVertex(pose, out, tip, color);
		PocketWatchEmission.solidVertex(pose, out, a, color);
		PocketWatchEmission.solidVertex(pose, out, b, color);
		PocketWatchEmission.solidVertex(pose, out, b, color);
	}

	private static Figure figure(double... coordinates) {
		Vec3[] points = new Vec3[coordinates.length / 3];
		for (int i = 0; i < points.length; i++) {
			int j = i * 3;
			points[i] = new Vec3(coordinates[j], coordinates[j + 1], coordinates[j + 2]);
		}

		var dashes = new ArrayList<Dash>();
		// Each consecutive pair of points becomes a segment, so n points yield 2(n - 1) dashes.
		for (int i = 1; i < points.length; i++) {
			Vec3 start = points[i - 1];
			Vec3 tip = points[i];
			Vec3 direction = tip.subtract(start).normalize();
			Vec3 radial = direction.cross(UP).normalize().scale(0.071);
			// axial is perpendicular to both the segment and radial, which gives the second strip
			// of the cross.
			Vec3 axial = radial.cross(direction).normalize().scale(0.060);
			// The dashes cover 14–42% and 59–86% of the segment, leaving gaps at both stars and at
			// the middle.
			dashes.add(new Dash(start.lerp(tip, 0.14), start.lerp(tip, 0.42), radial, axial));
			dashes.add(new Dash(start.lerp(tip, 0.59), start.lerp(tip, 0.86), radial, axial));
		}

		// distinct drops repeated points, so a figure that returns to an earlier star, as the
		// third row does, gets only one halo there. The dashes were built before this step and
		// keep the returning segment.
		return new Figure(
				Arrays.stream(points).distinct().toArray(Vec3[]::new),
				dashes.toArray(Dash[]::new)
		);
	}
}
