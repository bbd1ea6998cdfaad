/*
 * Builds raised geometry along a fissure segment between two samples: a pair of rims on its edges
 * and a closed energy tube down its middle. rim and energyProfile turn one sample into
 * cross-section points offset sideways and along the sample normal, and emitRims and emitEnergy
 * join the start and end profiles into quads and return how many vertices they wrote, skipping
 * quads with no area.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.skill.HisouSlamRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

public final class HisouFissureRelief {
	public static final int RIM_BUDGET = 4096;
	public static final int ENERGY_BUDGET = 4096;

	public record Sample(Vec3 position, HisouFissureGeometry.Point section, Vec3 normal) {
	}

	public static double lod(double distance) {
		return 1.0 - HisouSlamRules.smooth((distance - 12.0) / 12.0);
	}

	private static double width(Sample point) {
		return point.section.width() * 0.58 * point.section.miter();
	}

	private static Vec3 side(Sample point) {
		var side = new Vec3(point.section.sideX(), 0.0, point.section.sideZ());
		// Removes the part of the horizontal side vector that lies along the normal, so sideways
		// offsets stay in the tilted surface plane.
		return side.subtract(point.normal.scale(side.dot(point.normal))).normalize();
	}

	private static Vec3 at(Sample point, Vec3 side, double lateral, double height) {
		return new Vec3(
				point.position.x + side.x * lateral + point.normal.x * height,
				point.position.y + side.y * lateral + point.normal.y * height,
				point.position.z + side.z * lateral + point.normal.z * height);
	}

	private static double envelope(Sample point) {
		// Width 0.025 or wider gives 1; narrower widths shrink heights in proportion, e.g. 0.0125
		// gives 0.5.
		return Math.clamp(width(point) / 0.025, 0.0, 1.0);
	}

	private static Vec3[] rim(Sample point, int sign, double phase) {
		// Each side uses its own scale. The three points are inner foot, crest and outer foot;
		// with w 0.04 the crest rises min(0.034, 0.026) = 0.026, varied between 52% and 100% by
		// the sine.
		double w = width(point) * (sign < 0 ? point.section.leftScale() : point.section.rightScale());
		double raised = Math.min(0.034, w * 0.65)
				* (0.76 + 0.24 * Math.sin(point.section.along() * 2.7 + phase));
		double e = envelope(point);
		var side = side(point);
		return new Vec3[]{
				at(point, side, sign * w * 0.86, 0.002 * e),
				at(point, side, sign * w * 1.025, raised * e),
				at(point, side, sign * w * 1.22, 0.001 * e),
		};
	}

	public static Vec3[] energyProfile(Sample point, double phase, double age) {
		double w = width(point) * Math.min(point.section.leftScale(), point.section.rightScale());
		double e = envelope(point);
		double along = point.section.along();
		double wave = 0.5 + 0.5 * Math.sin(
				along * 3.4 - age * 0.105 + phase
						+ 0.5 * Math.sin(along * 1.7 - age * 0.061));
		double crest = Math.min(0.105, w * 1.2) * (0.2 + 0.8 * wave) * e;
		double drift = Math.sin(along * 2.3 - age * 0.073 + phase * 0.7) * w * 0.14;
		var side = side(point);
		// Points run left, crest, right, then a bottom centre point, forming a closed loop so
		// emitEnergy can wrap four faces; the narrower side's width keeps the tube inside both
		// edges.
		return new Vec3[]{
				at(point, side, -w * 0.53, 0.003 * e),
				at(point, side, drift, crest),
				at(point, side, w * 0.53, 0.003 * e),
				at(point, side, 0.0, 0.001 * e),
		};
	}

	public static int emitRims(
			PoseStack.Pose pose,
			VertexConsumer out,
			Sample a,
			Sample b,
			int ca,
			int cb,
			double aa,
			double ab,
			double phase,
			boolean detailed
	) {
		// Nothing is drawn when both ends are at most 0.001 alpha.
		if (aa <= 0.001 && ab <= 0.001) {
			return 0;
		}
		int vertices = 0;
		for (int sign : new int[]{-1, 1}) {
			var start = rim(a, sign, phase);
			var end = rim(b, sign, phase);
			if (detailed) {
				// Detailed mode draws the inner and outer slopes of each rim separately; otherwise
				// one quad spans inner foot to outer foot and the crest is lost.
				vertices += quad(pose, out, start[0], end[0], end[1], start[1], a, b, ca, cb, aa, ab, 0.0, 1.0);
				vertices += quad(pose, out, start[1], end[1], end[2], start[2], a, b, ca, cb, aa, ab, 1.0, 2.0);
			} else {
				vertices += quad(pose, out, start[0], end[0], end[2], start[2], a, b, ca, cb, aa, ab, 0.0, 2.0);
			}
		}
		return vertices;
	}

	public static int emitEnergy(
			PoseStack.Pose pose,
			VertexConsumer out,
			Sample a,
			Sample b,
			int ca,
			int cb,
			double aa,
			double ab,
			double phase,
			double age,
			boolean capStart,
			boolean capEnd
	) {
		if (aa <= 0.001 && ab <= 0.001) {
			return 0;
		}
		var start = energyProfile(a, phase, age);
		var end = energyProfile(b, phase, age);
		// V coordinate per profile point: crest at 1, sides at 0.18, bottom at 0.
		double[] v = {0.18, 1.0, 0.18, 0.0};
		int vertices = 0;
		for (int face = 0; face < 4; face++) {
			int next = (face + 1) % 4;
			vertices += quad(pose, out, start[face], end[face], end[next], start[next], a, b, ca, cb, aa, ab, v[face], v[next]);
		}
		if (capStart && width(a) > 0.002) {
			// Caps use one sample for both ends, and the start cap lists its points in the reverse
			// order of the end cap so the two are wound oppositely.
			vertices += quad(pose, out, start[3], start[2], start[1], start[0], a, a, ca, ca, aa, aa, 0.0, 1.0);
		}
		if (capEnd && width(b) > 0.002) {
			vertices += quad(pose, out, end[0], end[1], end[2], end[3], b, b, cb, cb, ab, ab, 0.0, 1.0);
		}
		return vertices;
	}

	private static int quad(
			PoseStack.Pose pose,
			VertexConsumer out,
			Vec3 pt0,
			Vec3 pt1,
			Vec3 pt2,
			Vec3 pt3,
			Sample a,
			Sample b,
			int ca,
			int cb,
			double aa,
			double ab,
			double v0,
			double v1
	) {
		// The normal comes from the two edges at pt0; if they are parallel or zero, the diagonal
		// pt0 to pt2 is tried, and a quad that still has no area is skipped and counts 0 vertices.
		var normal = pt1.subtract(pt0).cross(pt3.subtract(pt0));
		if (normal.lengthSqr() < 1.0e-14) {
			normal = pt2.subtract(pt0).cross(pt3.subtract(pt0));
		}
		if (normal.lengthSqr() < 1.0e-14) {
			return 0;
		}
		normal = normal.normalize();
		vertex(pose, out, pt0, normal, ca, aa, a.section.along(), v0);
		vertex(pose, out, pt1, normal, cb, ab, b.section.along(), v0);
		vertex(pose, out, pt2, normal, cb, ab, b.section.along(), v1);
		vertex(pose, out, pt3, normal, ca, aa, a.section.along(), v1);
		return 4;
	}

	private static void vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 p, Vec3 normal, int color, double alpha, double u, double v) {
		out.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
				.setColor((int) (255.0 * Math.clamp(alpha, 0.0, 1.0)) << 24 | color)
				.setUv((float) u, (float) v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(LightTexture.FULL_BRIGHT)
				.setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
	}

	private HisouFissureRelief() {
	}
}
