/*
 * Draws three tilted elliptical rings that spin around the watch, each a closed loop of ribbon
 * segments. submit makes two custom-geometry submissions, at orders 6 and 12, on either side of
 * the constellations at 10. Both passes walk every orbit, but draw keeps only the segments whose
 * midpoint lies on one side of the local z = 0 plane. Each ring is thus split between a pass
 * before the constellations and one after them, and rearView swaps which side goes to which pass.
 */
package com.syrevel.relics.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

final class PocketWatchOrbits {
	private static final int SEGMENTS = 72;
	/**
	 * 72 × STEP makes one full turn (2π), so point i lies at angle i·STEP and the loop closes at i
	 * = SEGMENTS.
	 */
	private static final double STEP = 0.08726646259971647;
	private static final Orbit[] ORBITS = {
			new Orbit(3.32, 2.63, 0.093,  0.58,  0.20, 0.51,  0.158, 0x63e4f5),
			new Orbit(3.46, 2.43, 0.089, -0.64,  0.23, -0.58, -0.194, 0x489ef7),
			new Orbit(2.82, 2.37, 0.088,  0.93, -0.31, 1.13,  0.220, 0x64f5dd)
	};

	private record Orbit(
			Point[] points,
			Vec3 axial,
			double tilt,
			double turn,
			double roll,
			double speed,
			int color
	) {
		/**
		 * axial is a fixed half-width along the ring's local Z, 83% of width, used for a crossed
		 * second strip on every segment.
		 */
		private Orbit(
				double major,
				double minor,
				double width,
				double tilt,
				double turn,
				double roll,
				double speed,
				int color
		) {
			this(
					ellipse(major, minor, width),
					new Vec3(0, 0, width * 0.83),
					tilt, turn, roll, speed, color
			);
		}
	}

	private record Point(Vec3 origin, Vec3 radial) {}

	private PocketWatchOrbits() {}

	static void submit(PoseStack pose, SubmitNodeCollector queue, double time,
					   float opacity, double distance, boolean rearView, boolean fallback) {
		// Beyond 25, every second point is used, giving 36 segments. 72 divides evenly by both
		// steps, so the loop still ends exactly at i = 72.
		int step = distance > 25.0 ? 2 : 1;
		for (boolean near : new boolean[]{false, true}) {
			queue.order(near ? 12 : 6).submitCustomGeometry(pose, PocketWatchEmission.geometry(fallback), (entry, out) -> {
				Matrix4f matrix = new Matrix4f();
				Matrix4f local = new Matrix4f();
				for (Orbit orbit : ORBITS) {
					// Reducing by TAU keeps the float angle small as time grows.
					float travel = (float) (time * orbit.speed() % Math.TAU);
					local.translation(0, 0, 0.24F)
							.rotateZ((float) orbit.roll() + travel)
							.rotateY((float) (orbit.turn() + 0.19 * Math.sin(travel * 2.0F)))
							.rotateX((float) (orbit.tilt() + 0.13 * Math.cos(travel)));
					matrix.set(entry.pose()).mul(local);
					// With rearView false, the order-6 pass draws the positive side and order 12
					// the negative side. rearView true reverses this.
					draw(matrix, local, out, orbit, time, opacity, step, near == rearView);
				}
			});
		}
	}

	private static void draw(
			Matrix4fc matrix,
			Matrix4fc local,
			VertexConsumer out,
			Orbit orbit,
			double time,
			float opacity,
			int step,
			boolean positiveSide
	) {
		Point previous = orbit.points()[0];
		// The closing segment reuses this first tint so the seam matches. Each end tint also
		// becomes the next start, so color() runs once per point.
		int first = color(orbit, 0.0, time, opacity);
		int startTint = first;
		for (int i = step; i <= SEGMENTS; i += step) {
			Point next = orbit.points()[i % SEGMENTS];
			int endTint = i == SEGMENTS ? first : color(orbit, i * STEP, time, opacity);
			Vec3 a = previous.origin();
			Vec3 b = next.origin();
			// Twice the local-space z of the segment midpoint, read from the z row of local.
			// JOML's mCR is column C, row R. Only the sign matters.
			double midDepth = (a.x + b.x) * local.m02()
					+ (a.y + b.y) * local.m12()
					+ (a.z + b.z) * local.m22()
					+ 2.0F * local.m32();
			if ((midDepth >= 0.0) == positiveSide) {
				PocketWatchEmission.ribbon(matrix, out, a, b, previous.radial(), next.radial(), startTint, endTint);
				PocketWatchEmission.ribbon(
						matrix, out, a, b, orbit.axial(), orbit.axial(),
						ARGB.multiplyAlpha(startTint, 0.67F),
						ARGB.multiplyAlpha(endTint, 0.67F)
				);
			}
			previous = next;
			startTint = endTint;
		}
	}

	private static int color(Orbit orbit, double angle, double time, float opacity) {
		// swell stays within 0..1 (0.5 ± 0.32 ± 0.18). Raised to the 9th power, knot is near zero
		// except at thirteen narrow peaks per turn that slide with time.
		double swell = 0.5 + 0.32 * Math.cos(angle * 3.0 - time * 1.36)
				+ 0.18 * Math.sin(angle * 8.0 + time * 0.77);
		double knot = Math.pow(0.5 + 0.5 * Math.cos(angle * 13.0 - time * 2.18), 9.0);
		// Brighter spots blend further toward near-white. At full opacity, alpha runs from 83 to
		// 252: swell 1 and knot 1 give 83 + 121 + 48.
		int tint = ARGB.srgbLerp((float) Math.clamp(0.12 + 0.35 * swell + 0.45 * knot, 0.0, 1.0), orbit.color(), 0xecffff);
		return SoftGlow.tint(tint, (int) (opacity * (83.0 + 121.0 * swell + 48.0 * knot)));
	}

	private static Point[] ellipse(double major, double minor, double width) {
		Point[] points = new Point[SEGMENTS];
		for (int i = 0; i < points.length; i++) {
			double a = i * STEP;
			double x = Math.cos(a);
			double y = Math.sin(a);
			Vec3 center = new Vec3(x * major, y * minor, 0.055 * Math.sin(3.0 * a));
			// The normalized gradient of the ellipse, so the strip spreads across the curve within
			// the ring's plane. The z term adds a three-lobe wobble of ±0.055.
			Vec3 radial = new Vec3(x / major, y / minor, 0).normalize().scale(width);
			points[i] = new Point(center, radial);
		}
		return points;
	}
}
