/*
 * Each frame, submit walks every ritual fragment once. A fragment that is still burning becomes a
 * Piece that holds its flight pose, its burn cut and its rotated normal, and outside the shadow
 * pass its burn frontier also yields Seams. Separately, each of its sparks that is inside its
 * active window becomes a Light flowing toward the ritual target. Pieces are drawn in model space
 * with the phantom texture in order 0. Seams and lights are put through the model pose matrix up
 * front and drawn with an identity pose in order 1, plus soft halos in order 2 when SoftGlow is
 * enabled.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.model.CelestialPhantomEntityModel;
import com.syrevel.relics.client.model.CelestialPhantomRenderState;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

/**
 * Renders the burning fragments of the transferred sword, the glowing seams along their burn
 * frontier and the sparks that flow from the fragments toward the ritual target.
 */
final class CelestialSwordTransferEffect {
	/**
	 * State of one burning fragment at the current age; the normal is already rotated by the
	 * flight so lighting follows the tumbling piece.
	 */
	private record Piece(
			CelestialRitualFragments.Fragment fragment,
			CelestialRitualFragments.Flight flight,
			float cut,
			Vec3 normal) {
		/**
		 * Hands the mesh vertex and the fragment center to the flight, so each vertex moves with
		 * its fragment's drift.
		 */
		Vec3 point(CelestialRitualFragments.Vertex vertex) {
			return flight.point(vertex.position(), fragment.center());
		}
	}

	/**
	 * Endpoints are already in model-pose-transformed space and carry the camera bias, so they are
	 * drawn with an identity pose.
	 */
	private record Seam(Vec3 from, Vec3 to, int color, int alpha) {
	}

	/**
	 * kind 0 is a short diamond with no trail, kind 1 a tall diamond with a trail ribbon, and kind
	 * 2 a star; alpha is packed into the top colour byte, so it must stay within 0..255.
	 */
	record Light(Vec3 center, Vec3 tail, double size, double spin, int color, int alpha, int kind) {
	}

	private CelestialSwordTransferEffect() {
	}

	static void submit(
			PoseStack modelPose,
			SubmitNodeCollector queue,
			CelestialPhantomRenderState state,
			int light) {
		float age = state.ritualAge;
		SoftGlow.Billboard billboard = state.ritualBillboard;
		// Without a billboard, or once age reaches 100, the ritual draws nothing at all.
		if (billboard == null || age >= 100.0F) {
			return;
		}
		// In the shadow pass only fragment geometry is collected; seams and sparks are skipped.
		boolean shadow = GoheiShaderCompat.isShadowPass();
		// Compares squared values, so the threshold is 42 blocks.
		boolean far = state.distanceToCameraSq > 42.0 * 42.0;
		Matrix4f transform = modelPose.last().pose();
		ArrayList<Piece> pieces = new ArrayList<>();
		ArrayList<Seam> seams = new ArrayList<>();
		ArrayList<Light> lights = new ArrayList<>();
		Vec3 cameraBias = billboard.normal().scale(0.009);
		// Counts every spark of every fragment, including those outside their window, so
		// far-distance thinning keeps global indices 0, 4, 8, and so on.
		int sample = 0;
		for (CelestialRitualFragments.Fragment fragment : CelestialRitualFragments.FRAGMENTS) {
			// Past burnEnd the fragment itself is gone, but its sparks below still run.
			if (age < fragment.burnEnd()) {
				float cut = fragment.cut(age);
				CelestialRitualFragments.Flight flight = fragment.drift().flight(age);
				Vec3 normal = fragment.normal();
				Vector3f turnedNormal = flight.rotation().transform(new Vector3f(
						(float) normal.x,
						(float) normal.y,
						(float) normal.z));
				Piece piece = new Piece(fragment, flight, cut, CelestialRitualFragments.vec(turnedNormal));
				pieces.add(piece);
				if (!shadow && cut > 0.0F) {
					collectSeams(seams, piece, transform, cameraBias);
				}
			}
			if (shadow) {
				continue;
			}
			for (CelestialRitualFragments.Spark spark : fragment.sparks()) {
				int index = sample++;
				// Normalised spark life; for example release 20, duration 40 and age 30 give t =
				// 0.25, and only 0 < t < 1 is drawn.
				double t = (age - spark.release()) / spark.duration();
				// Far away, only every fourth spark is drawn.
				if (t <= 0.0 || t >= 1.0 || (far && (index & 3) != 0)) {
					continue;
				}
				// The origin goes through the model pose so it shares a space with the seams,
				// since lights are drawn with an identity pose.
				Vec3 origin = point(transform, spark.origin());
				Vec3 center = flow(origin, state.ritualTarget, spark, t);
				// The trail end is sampled 0.085 earlier in t, clamped at 0, and kind 0 gets a
				// zero-length trail.
				Vec3 tail = spark.kind() == 0
						? center
						: flow(origin, state.ritualTarget, spark, Math.max(0.0, t - 0.085));
				// Fades in over the first 1/13 of life and out over the last 1/8 (kind 0) or 1/6;
				// at t = 0.5 both factors are 1.
				double fade = ease(t * 13.0) * ease((1.0 - t) * (spark.kind() == 0 ? 8.0 : 6.0));
				// Oscillates between 0.66 and 1.0.
				double twinkle = 0.83 + 0.17 * Math.sin(age * 0.63 + spark.angle() * 2.0F);
				lights.add(new Light(
						center,
						tail,
						spark.size() * (1.0 - 0.56 * t),
						spark.angle() + age * spark.curl() * 0.037,
						spark.color(),
						(int) ((spark.kind() == 0 ? 217 : 251) * fade * twinkle),
						spark.kind()));
			}
		}
		if (!pieces.isEmpty()) {
			// The cutout pass uses the model pose, because pieces are still in model space.
			queue.order(0).submitCustomGeometry(
					modelPose,
					RenderTypes.entityCutout(CelestialPhantomEntityModel.TEXTURE),
					(pose, out) -> pieces.forEach(piece -> drawPiece(pose, out, piece, light)));
		}
		if (seams.isEmpty() && lights.isEmpty()) {
			return;
		}
		// Identity pose, because seam and light positions were already transformed.
		PoseStack cameraPose = new PoseStack();
		queue.order(1).submitCustomGeometry(
				cameraPose,
				EffectRenderLayers.translucent(CelestialSigil.WHITE),
				(pose, out) -> {
					for (Seam seam : seams) {
						ribbon(pose, out, seam.from, seam.to, billboard.normal(), 0.012, seam.color,
								seam.alpha, seam.alpha);
					}
					for (Light spark : lights) {
						drawLight(pose, out, billboard, spark, far);
					}
				});
		if (SoftGlow.enabled()) {
			queue.order(2).submitCustomGeometry(
					cameraPose,
					SoftGlow.layer(),
					(pose, out) -> drawHalos(pose, out, billboard, seams, lights, far));
		}
	}

	private static void collectSeams(
			List<Seam> seams,
			Piece piece,
			Matrix4fc transform,
			Vec3 bias) {
		float cut = piece.cut;
		// Seams fade in while cut rises to 1/12 and fade out over the last 1/9; cut 0.05 gives 205
		// × 0.6 = 123, and cut 0.5 gives 205.
		int alpha = (int) (205.0F * Math.min(1.0F, Math.min(cut * 12.0F, (1.0F - cut) * 9.0F)));
		for (CelestialRitualFragments.Triangle triangle : piece.fragment.mesh()) {
			// A null frontier means the burn line does not cross this triangle.
			CelestialRitualFragments.Edge edge = triangle.frontier(cut);
			if (edge == null) {
				continue;
			}
			Vec3 from = point(transform, piece.point(edge.a())).add(bias);
			Vec3 to = point(transform, piece.point(edge.b())).add(bias);
			// Drops segments shorter than 0.001, whose direction would be undefined.
			if (from.distanceToSqr(to) > 0.000001) {
				seams.add(new Seam(from, to, piece.fragment.color(), alpha));
			}
		}
	}

	private static void drawPiece(PoseStack.Pose pose, VertexConsumer out, Piece piece, int light) {
		// An unburned fragment is drawn as a single quad; with three corners the last index
		// repeats the third, giving a triangle.
		if (piece.cut == 0.0F) {
			CelestialRitualFragments.Vertex[] corners = piece.fragment.corners();
			polygon(
					pose,
					out,
					piece,
					light,
					corners[0],
					corners[1],
					corners[2],
					corners[corners.length - 1]);
			return;
		}
		for (CelestialRitualFragments.Triangle triangle : piece.fragment.mesh()) {
			// A bit set in the mask means that vertex still remains: 0 means fully burned and
			// 0b111 means untouched.
			int remaining = triangle.remaining(piece.cut);
			if (remaining == 0) {
				continue;
			}
			if (remaining == 0b111) {
				polygon(pose, out, piece, light, triangle.a(), triangle.b(), triangle.c(), triangle.c());
				continue;
			}
			// Vertex i is the one the mask singles out. If its bit is set, only it survives and
			// the kept part is a triangle up to the frontier; otherwise it has burned and the kept
			// part is the quad between the frontier and the other two vertices.
			int i = CelestialRitualFragments.Triangle.isolated(remaining);
			CelestialRitualFragments.Edge edge = triangle.frontier(piece.cut, i);
			if ((remaining & (1 << i)) != 0) {
				polygon(
						pose,
						out,
						piece,
						light,
						triangle.vertex(i),
						edge.a(),
						edge.b(),
						edge.b());
			} else {
				polygon(
						pose,
						out,
						piece,
						light,
						edge.a(),
						triangle.vertex((i + 1) % 3),
						triangle.vertex((i + 2) % 3),
						edge.b());
			}
		}
	}

	/**
	 * Always emits four vertices, so triangles are passed with a repeated last vertex to fit the
	 * quad-based cutout layer.
	 */
	private static void polygon(
			PoseStack.Pose pose,
			VertexConsumer out,
			Piece piece,
			int light,
			CelestialRitualFragments.Vertex a,
			CelestialRitualFragments.Vertex b,
			CelestialRitualFragments.Vertex c,
			CelestialRitualFragments.Vertex d) {
		texturedVertex(pose, out, piece, light, a);
		texturedVertex(pose, out, piece, light, b);
		texturedVertex(pose, out, piece, light, c);
		texturedVertex(pose, out, piece, light, d);
	}

	private static void texturedVertex(
			PoseStack.Pose pose,
			VertexConsumer out,
			Piece piece,
			int light,
			CelestialRitualFragments.Vertex vertex) {
		Vec3 position = piece.point(vertex);
		// Colour -1 leaves texture colours unchanged.
		out.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
				.setColor(-1)
				.setUv(vertex.u(), vertex.v())
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal(pose, (float) piece.normal.x, (float) piece.normal.y, (float) piece.normal.z);
	}

	private static Vec3 flow(
			Vec3 start,
			Vec3 target,
			CelestialRitualFragments.Spark spark,
			double t) {
		// The spark moves along the straight line by eased t. The envelope sin(πt) × ease((1−t)·7)
		// is 0 at both ends, so it leaves the origin and lands on the target exactly. At t = 0.5
		// the envelope is 1, the swirl radius is 0.78 × reach and the lift is 0.31 + 0.29 × reach.
		double approach = ease(t);
		double swirl = spark.angle() + spark.curl() * t;
		double envelope = Math.sin(Math.PI * t) * ease((1.0 - t) * 7.0);
		double width = envelope * (1.0 - 0.44 * t) * spark.reach();
		return start.lerp(target, approach).add(
				Math.cos(swirl) * width,
				envelope * (0.31 + spark.reach() * 0.29),
				Math.sin(swirl) * width);
	}

	private static double ease(double t) {
		// Smoothstep on a clamped input: ease(0.5) = 0.5, and inputs outside 0..1 give 0 or 1.
		t = Math.clamp(t, 0.0, 1.0);
		return t * t * (3.0 - 2.0 * t);
	}

	private static Vec3 point(Matrix4fc transform, Vec3 local) {
		return CelestialRitualFragments.vec(transform.transformPosition(
				(float) local.x,
				(float) local.y,
				(float) local.z,
				new Vector3f()));
	}

	static void drawLight(
			PoseStack.Pose pose,
			VertexConsumer out,
			SoftGlow.Billboard bill,
			Light light,
			boolean far) {
		Vec3 normal = bill.normal();
		// The trail starts at alpha 0, tapered by ribbon, and reaches 60% alpha at the spark.
		if (light.kind != 0) {
			ribbon(pose, out, light.tail, light.center, normal, light.size * 0.48, light.color, 0,
					light.alpha * 3 / 5);
		}
		// Turns the billboard axes by spin; up is taken perpendicular to both the normal and
		// right.
		Vec3 right = bill.right().scale(Math.cos(light.spin)).add(bill.up().scale(Math.sin(light.spin)));
		Vec3 up = normal.cross(right);
		if (light.kind == 2) {
			star(pose, out, light, right, up, 1.0);
			if (!far) {
				// When near, two extra stars tilted toward and away from the view normal give the
				// star depth.
				star(pose, out, light, right.scale(0.61).add(normal.scale(0.79)), up, 0.76);
				star(pose, out, light, right, up.scale(0.66).subtract(normal.scale(0.75)), 0.66);
			}
		} else {
			Vec3 x = right.scale(light.size);
			Vec3 y = up.scale(light.size * (light.kind == 1 ? 1.6 : 0.8));
			// Diamond order is left, bottom, right, top; the side points use 75% alpha and the top
			// and bottom are near-white.
			lightVertex(pose, out, light.center.subtract(x), light.color, light.alpha * 3 / 4);
			lightVertex(pose, out, light.center.subtract(y), 0xEEF9FF, light.alpha);
			lightVertex(pose, out, light.center.add(x), light.color, light.alpha * 3 / 4);
			lightVertex(pose, out, light.center.add(y), 0xF5FCFF, light.alpha);
		}
	}

	private static void star(
			PoseStack.Pose pose,
			VertexConsumer out,
			Light light,
			Vec3 right,
			Vec3 up,
			double scale) {
		Vec3 x = right.scale(light.size * scale);
		Vec3 y = up.scale(light.size * scale * 1.38);
		// Vertical arms are 1.38 times longer; (i+3)&3 wraps to the previous axis, so i = 0 pairs
		// with axes[3].
		Vec3[] axes = { x, y, x.scale(-1.0), y.scale(-1.0) };
		for (int i = 0; i < axes.length; i++) {
			Vec3 axis = axes[i];
			Vec3 before = axes[(i + 3) & 3];
			Vec3 after = axes[(i + 1) & 3];
			// Each arm is a quad of center, shoulder toward the previous axis at 0.23, tip, and
			// shoulder toward the next axis.
			lightVertex(pose, out, light.center, 0xF8FCFF, light.alpha);
			lightVertex(pose, out, light.center.add(axis.add(before).scale(0.23)),
					light.color, light.alpha * 7 / 8);
			lightVertex(pose, out, light.center.add(axis), light.color, light.alpha * 2 / 3);
			lightVertex(pose, out, light.center.add(axis.add(after).scale(0.23)),
					light.color, light.alpha * 7 / 8);
		}
	}

	private static void drawHalos(
			PoseStack.Pose pose,
			VertexConsumer out,
			SoftGlow.Billboard bill,
			List<Seam> seams,
			List<Light> lights,
			boolean far) {
		Vec3 normal = bill.normal();
		for (Seam seam : seams) {
			SoftGlow.stroke(pose, out, seam.from, seam.to, normal, 0.045, seam.color,
					seam.alpha / 10);
		}
		for (Light spark : lights) {
			// Far away, kind 0 sparks get no halo.
			if (far && spark.kind == 0) {
				continue;
			}
			lightHalo(pose, out, bill, spark);
		}
	}

	static void lightHalo(
			PoseStack.Pose pose,
			VertexConsumer out,
			SoftGlow.Billboard bill,
			Light spark) {
		// For example, a star with alpha 200 gets a halo of radius 2.65 × size at alpha 20.
		double radius = spark.size * (spark.kind == 2 ? 2.65 : 2.1);
		if (spark.kind == 1) {
			SoftGlow.stroke(pose, out, spark.tail, spark.center, bill.normal(), radius * 0.45,
					spark.color, spark.alpha / 18);
		}
		bill.halo(pose, out, spark.center, radius, radius, spark.color,
				spark.alpha / (spark.kind == 2 ? 10 : spark.kind == 1 ? 15 : 20));
	}

	static void ribbon(
			PoseStack.Pose pose,
			VertexConsumer out,
			Vec3 start,
			Vec3 end,
			Vec3 normal,
			double width,
			int color,
			int startAlpha,
			int endAlpha) {
		// side lies perpendicular to the segment within the billboard plane. A zero-length
		// segment, or one parallel to the normal, makes it near zero, and then nothing is drawn.
		Vec3 side = end.subtract(start).cross(normal).normalize().scale(width);
		if (side.lengthSqr() < 1.0e-10) {
			return;
		}
		// A zero start alpha narrows the start to 16% width, tapering the trail.
		Vec3 base = side.scale(startAlpha == 0 ? 0.16 : 1.0);
		lightVertex(pose, out, start.add(base), color, startAlpha);
		lightVertex(pose, out, end.add(side), color, endAlpha);
		lightVertex(pose, out, end.subtract(side), color, endAlpha);
		lightVertex(pose, out, start.subtract(base), color, startAlpha);
	}

	private static void lightVertex(
			PoseStack.Pose pose,
			VertexConsumer out,
			Vec3 p,
			int color,
			int alpha) {
		// Colour must be 24-bit RGB. Light 0xF000F0 keeps the vertex at full brightness, and UV
		// samples the texture center.
		out.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
				.setColor((alpha << 24) | color)
				.setUv(0.5F, 0.5F)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(0xF000F0)
				.setNormal(pose, 0.0F, 1.0F, 0.0F);
	}
}
