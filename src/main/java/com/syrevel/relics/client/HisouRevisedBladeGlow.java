/*
 * Draws a glowing band along the silhouette of the blade quads of an item model. bladePoints
 * gathers, for each quad with the blade sprite, the convex outline of its opaque texels mapped
 * back into model space, cached per quad in FACE_OUTLINES. submit projects those points onto a
 * plane facing the camera, takes their convex hull and turns each hull vertex into an Edge with a
 * mitered outward axis. It then hands that ring of edges to one of three drawing paths: Iris hand
 * capture, an animated fallback on a translucent layer, or the RIM and EMISSION render types built
 * in Material.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.render.entity.CelestialSigil;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Builds a glowing band around the outline of the revised Hisou blade, projected
 * from the camera and mitered at each outline vertex.
 */
final class HisouRevisedBladeGlow {
	/**
	 * Only quads whose sprite has this name add to the outline; every other quad of the model is
	 * skipped.
	 */
	private static final Identifier BLADE = SyrevelRelics.id("item/hisou_sword_revised_blade");
	/**
	 * Squared distance below which a point from one quad counts as the same point as one already
	 * collected, so it is kept once.
	 */
	private static final double MERGE_DISTANCE = 1.0e-9D;
	/**
	 * Colour ramp sampled by fallbackVertex, where a colorPosition in [0, 3] picks two
	 * neighbouring entries and mixes them.
	 */
	private static final int[] HEAT = { 0xB92A0C, 0xF65A12, 0xFF9B27, 0xFFE29B };
	/**
	 * Holds each quad's model-space opaque outline so its texels are scanned once per quad; the
	 * weak keys let an entry go once the quad object is no longer referenced elsewhere.
	 */
	private static final Map<BakedQuad, List<Vec3>> FACE_OUTLINES = new WeakHashMap<>();

	private HisouRevisedBladeGlow() {
	}

	static void submit(
		PoseStack pose,
		SubmitNodeCollector queue,
		List<BakedQuad> blade,
		Matrix4f inverseView,
		ItemDisplayContext display,
		boolean shaders,
		double gameTime
	) {
		boolean firstPerson = display.firstPerson();
		boolean thirdPerson = display == ItemDisplayContext.THIRD_PERSON_LEFT_HAND ||
			display == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
		// Display contexts other than the hands draw only when SoftGlow is enabled or a shader
		// pack composite is present.
		if (!firstPerson && !thirdPerson && !SoftGlow.enabled() && !WorldEffectTransparency.hasShaderPackComposite()) {
			return;
		}

		List<Vec3> outline = bladePoints(blade);
		if (outline.size() < 3) {
			return;
		}
		// bottom and length span the outline's y range and later normalise span, so an outline
		// under 0.001 tall returns here rather than dividing by nearly zero.
		double bottom = outline.stream().mapToDouble(Vec3::y).min().orElse(0.0D);
		double length = outline.stream().mapToDouble(Vec3::y).max().orElse(0.0D) - bottom;
		if (length < 0.001D) {
			return;
		}

		// Transforming the origin by the inverse view gives the eye, which is compared directly
		// with quad positions, so inverseView must map into the same space as those positions.
		Vector3f eyePosition = inverseView.transformPosition(new Vector3f());
		Vec3 eye = new Vec3(eyePosition.x, eyePosition.y, eyePosition.z);
		Vec3 center = new Vec3(
			outline.stream().mapToDouble(Vec3::x).average().orElseThrow(),
			bottom + length * 0.5D,
			outline.stream().mapToDouble(Vec3::z).average().orElseThrow()
		);
		Vec3 eyeVector = eye.subtract(center);
		double eyeDistance = eyeVector.length();
		if (eyeDistance < 0.035D || !Double.isFinite(eyeDistance)) {
			return;
		}

		Vec3 viewDirection = eyeVector.scale(1.0D / eyeDistance);
		// horizontal is the view direction turned a quarter turn about y with its y dropped;
		// looking straight up or down makes it near zero, so the x axis is used instead.
		Vec3 horizontal = new Vec3(viewDirection.z, 0.0D, -viewDirection.x).normalize();
		if (horizontal.lengthSqr() < 1.0e-8D) {
			horizontal = new Vec3(1.0D, 0.0D, 0.0D);
		}
		// vertical completes the basis facing the camera, and every point is then expressed as (x,
		// y) along horizontal and vertical.
		Vec3 vertical = viewDirection.cross(horizontal).normalize();
		double nearestDepth = outline.stream()
			.mapToDouble(point -> eye.subtract(point).dot(viewDirection))
			.min()
			.orElse(0.0D);
		// Blends a flat projection into true perspective: when the nearest point is under 16% of
		// the centre distance from the eye the scale stays 1, and above 45% full perspective
		// applies.
		double perspectiveStrength = ease(0.16D, 0.45D, nearestDepth / eyeDistance);
		ArrayList<Projected> facePoints = new ArrayList<>(outline.size());
		for (Vec3 point : outline) {
			// Depth is floored at 16% of the eye distance so points at or behind the eye can't
			// flip or blow up the scale. Example: eyeDistance 1, depth 0.5 and strength 1 give
			// projectedScale 1 + (2 - 1) = 2, so the offset doubles and depthRatio is 0.5.
			double depth = Math.max(eyeDistance * 0.16D, eye.subtract(point).dot(viewDirection));
			double projectedScale = 1.0D + (eyeDistance / depth - 1.0D) * perspectiveStrength;
			Vec3 offset = point.subtract(center);
			facePoints.add(new Projected(
				point,
				offset.dot(horizontal) * projectedScale,
				offset.dot(vertical) * projectedScale,
				1.0D / projectedScale
			));
		}
		// The convex hull of the projected points is the silhouette the band follows, so concave
		// notches in the blade are bridged; hull also sorts facePoints in place.
		List<Projected> faceOutline = hull(facePoints);
		if (faceOutline.size() < 3) {
			return;
		}

		double thickness = firstPerson ? 0.104D : thirdPerson ? 0.158D : 0.073D;
		double emissionThickness = firstPerson ? 1.55D : 1.72D;
		// Fade the perimeter as the surface approaches a grazing angle.
		double facingFade = 0.60D + 0.40D * ease(0.02D, 0.55D, Math.abs(vertical.y));
		double rimOpacity = (firstPerson ? 0.87D : thirdPerson ? 1.0D : 0.50D) * facingFade;
		double emissionOpacity = (firstPerson ? 0.42D : 0.55D) * facingFade;
		ArrayList<Edge> edges = new ArrayList<>(faceOutline.size());
		// Each hull vertex becomes one Edge whose normal averages the normals of its two adjacent
		// sides; at a full reversal the average cancels, so the following side's normal is used.
		for (int i = 0; i < faceOutline.size(); i++) {
			Projected point = faceOutline.get(i);
			Projected next = faceOutline.get((i + 1) % faceOutline.size());
			Projected previous = faceOutline.get(Math.floorMod(i - 1, faceOutline.size()));
			Vec3 first = outward(previous, point, horizontal, vertical);
			Vec3 second = outward(point, next, horizontal, vertical);
			Vec3 normal = first.add(second).normalize();
			if (normal.lengthSqr() < 1.0e-8D) {
				normal = second;
			}
			// span runs from 0 at the blade bottom to 1 at the top; it becomes the along
			// coordinate, and the top 7% of the blade thins by up to 28% toward the tip.
			double span = Math.clamp((point.point().y - bottom) / length, 0.0D, 1.0D);
			// The small offset separates the band from the coplanar texture, and the
			// miter is capped for bevelled corners.
			double miterScale = point.depthRatio() / Math.max(0.59D, normal.dot(second));
			// Example: at a right-angle corner normal·second is about 0.707, so miterScale is
			// about 1.41 times depthRatio, while sharper corners stop at 1 / 0.59, about 1.69.
			double lift = 0.0024D * miterScale;
			double localThickness = thickness * miterScale * (1.0D - 0.28D * ease(0.93D, 1.0D, span));
			// start is nudged 0.002 toward the eye and pulled inward by lift, and outwardAxis adds
			// lift back, so the outer edge still lands localThickness beyond the outline.
			Vec3 start = point.point()
				.subtract(viewDirection.scale(0.002D))
				.subtract(normal.scale(lift));
			Vec3 outwardAxis = normal.scale(localThickness + lift);
			edges.add(new Edge(start, outwardAxis, span));
		}

		// In first person with shaders, Iris hand capture is tried first; when the rim capture
		// reports success the emission pass is captured as well and nothing is queued the normal
		// way.
		if (shaders && firstPerson && WorldEffectTransparency.captureIrisHand(
			pose,
			Material.RIM,
			(last, consumer) -> drawBand(last, consumer, edges, 1.0D, rimOpacity)
		)) {
			WorldEffectTransparency.captureIrisHand(
				pose,
				Material.EMISSION,
				(last, consumer) -> drawBand(last, consumer, edges, emissionThickness, emissionOpacity)
			);
			return;
		}

		// With shaders but no composite, a single translucent layer draws animated colour bands,
		// and the view direction serves as the vertex normal.
		if (shaders && !WorldEffectTransparency.hasShaderPackComposite()) {
			queue.order(1).submitCustomGeometry(
				pose,
				EffectRenderLayers.translucent(CelestialSigil.WHITE),
				(last, consumer) -> drawFallback(
					last,
					consumer,
					edges,
					viewDirection,
					gameTime,
					rimOpacity,
					emissionOpacity,
					emissionThickness
				)
			);
			return;
		}

		// Otherwise the rim is queued at order 1, and for the hand contexts the additive emission
		// band follows at order 2.
		queue.order(1).submitCustomGeometry(
			pose,
			Material.RIM,
			(last, consumer) -> drawBand(last, consumer, edges, 1.0D, rimOpacity)
		);
		if (firstPerson || thirdPerson) {
			queue.order(2).submitCustomGeometry(
				pose,
				Material.EMISSION,
				(last, consumer) -> drawBand(last, consumer, edges, emissionThickness, emissionOpacity)
			);
		}
	}

	/**
	 * Collects the cached outlines of matching quads in quad order and then hull order, dropping
	 * any point that coincides with one already taken.
	 */
	private static List<Vec3> bladePoints(List<BakedQuad> blade) {
		ArrayList<Vec3> outline = new ArrayList<>(10);
		for (BakedQuad quad : blade) {
			if (!BLADE.equals(quad.materialInfo().sprite().contents().name())) {
				continue;
			}
			for (Vec3 point : FACE_OUTLINES.computeIfAbsent(quad, HisouRevisedBladeGlow::visibleFace)) {
				if (outline.stream().noneMatch(existing -> existing.distanceToSqr(point) < MERGE_DISTANCE)) {
					outline.add(point);
				}
			}
		}
		return outline;
	}

	/**
	 * Returns the convex outline of a quad's opaque texels in the quad's model space, or an empty
	 * list when its UV mapping is degenerate or it has no opaque texel.
	 */
	private static List<Vec3> visibleFace(BakedQuad quad) {
		TextureAtlasSprite sprite = quad.materialInfo().sprite();
		SpriteContents contents = sprite.contents();
		int width = contents.width();
		int height = contents.height();
		double[] u = new double[4];
		double[] v = new double[4];
		for (int i = 0; i < 4; i++) {
			long packed = quad.packedUV(i);
			// Converts atlas UVs into texel coordinates within the sprite; for example, a u
			// halfway between getU0 and getU1 on a sprite 16 wide becomes 8.
			u[i] = width * (UVPair.unpackU(packed) - sprite.getU0()) / (sprite.getU1() - sprite.getU0());
			v[i] = height * (UVPair.unpackV(packed) - sprite.getV0()) / (sprite.getV1() - sprite.getV0());
		}

		double minX = Math.clamp(Math.min(Math.min(u[0], u[1]), Math.min(u[2], u[3])), 0.0D, width);
		double maxX = Math.clamp(Math.max(Math.max(u[0], u[1]), Math.max(u[2], u[3])), 0.0D, width);
		double minY = Math.clamp(Math.min(Math.min(v[0], v[1]), Math.min(v[2], v[3])), 0.0D, height);
		double maxY = Math.clamp(Math.max(Math.max(v[0], v[1]), Math.max(v[2], v[3])), 0.0D, height);

		// These are the texel-space images of the quad's 0→1 and 0→3 sides, and their cross
		// product must be nonzero for the mapping to be inverted later.
		double uEdge = u[1] - u[0];
		double vEdge = v[1] - v[0];
		double uOther = u[3] - u[0];
		double vOther = v[3] - v[0];
		double denominator = uEdge * vOther - vEdge * uOther;
		if (!Double.isFinite(denominator) || Math.abs(denominator) < 1.0e-8D) {
			return List.of();
		}

		// Rounding min - 0.5 up picks texels whose centres fall inside the UV range; minX 2.3
		// gives startX 2 and maxX 5.5 gives endX 5, covering columns 2 to 4.
		int startX = (int) Math.ceil(minX - 0.5D);
		int endX = (int) Math.ceil(maxX - 0.5D);
		int startY = (int) Math.ceil(minY - 0.5D);
		int endY = (int) Math.ceil(maxY - 0.5D);
		// Transparency is tested only on the sprite's first unique frame.
		int frame = contents.getUniqueFrames().getInt(0);
		ArrayList<Projected> covered = new ArrayList<>(Math.max(0, endY - startY) * 4);
		for (int y = startY; y < endY; y++) {
			int rowStart = startX;
			int rowEnd = endX - 1;
			// The first and last opaque texel of each row bound the visible face;
			// transparent gaps between them are ignored.
			while (rowStart <= rowEnd && contents.isTransparent(frame, rowStart, y)) {
				rowStart++;
			}
			while (rowEnd > rowStart && contents.isTransparent(frame, rowEnd, y)) {
				rowEnd--;
			}
			if (rowStart <= rowEnd) {
				// Each opaque span adds the four corners of its texel strip, clipped to the UV
				// bounds; the points carry Vec3.ZERO because hull reads only x and y.
				double minimumX = Math.max(minX, rowStart);
				double maximumX = Math.min(maxX, rowEnd + 1.0D);
				double minimumY = Math.max(minY, y);
				double maximumY = Math.min(maxY, y + 1.0D);
				covered.add(new Projected(Vec3.ZERO, minimumX, minimumY, 1.0D));
				covered.add(new Projected(Vec3.ZERO, maximumX, minimumY, 1.0D));
				covered.add(new Projected(Vec3.ZERO, maximumX, maximumY, 1.0D));
				covered.add(new Projected(Vec3.ZERO, minimumX, maximumY, 1.0D));
			}
		}
		if (covered.isEmpty()) {
			return List.of();
		}

		// Positions 1 and 3 close the same two sides that were measured in UV from vertex 0, so
		// weights tx and ty along those sides map texel space back onto the quad.
		Vec3 origin = new Vec3(quad.position(0));
		Vec3 xAxis = new Vec3(quad.position(1)).subtract(origin);
		Vec3 yAxis = new Vec3(quad.position(3)).subtract(origin);
		List<Projected> textureOutline = hull(covered);
		return textureOutline.stream().map(point -> {
			double x = point.x() - u[0];
			double y = point.y() - v[0];
			// Cramer's rule solves x = tx*uEdge + ty*uOther and y = tx*vEdge + ty*vOther; with
			// uEdge = vOther = 16 and the other two 0, point (8, 4) gives tx 0.5 and ty 0.25.
			double tx = (x * vOther - y * uOther) / denominator;
			double ty = (uEdge * y - vEdge * x) / denominator;
			return origin.add(xAxis.scale(tx)).add(yAxis.scale(ty));
		}).toList();
	}

	/**
	 * Monotone chain: sorts the given list in place by x then y, builds the lower chain forward
	 * and the upper chain backward, then drops the last point, which repeats the first. Collinear
	 * and duplicate points are removed, and the result runs counter-clockwise in the x/y plane.
	 */
	private static List<Projected> hull(List<Projected> points) {
		points.sort(Comparator.comparingDouble(Projected::x).thenComparingDouble(Projected::y));
		ArrayList<Projected> hull = new ArrayList<>(points.size() * 2);
		for (Projected point : points) {
			append(hull, point, 0);
		}
		int lower = hull.size();
		for (int i = points.size() - 2; i >= 0; i--) {
			append(hull, points.get(i), lower - 1);
		}
		hull.removeLast();
		return hull;
	}

	/**
	 * Removes trailing points that don't make a strict left turn toward the new point; start
	 * shields the finished lower chain while the upper chain is built.
	 */
	private static void append(List<Projected> hull, Projected point, int start) {
		while (hull.size() > start + 1) {
			Projected before = hull.get(hull.size() - 2);
			Projected last = hull.getLast();
			double cross = (last.x() - before.x()) * (point.y() - before.y()) -
				(last.y() - before.y()) * (point.x() - before.x());
			if (cross > 1.0e-8D) {
				break;
			}
			hull.removeLast();
		}
		hull.add(point);
	}

	/**
	 * Turns the side direction (after - before) a quarter turn to (dy, -dx) and maps it back to
	 * 3D; for the counter-clockwise hull ring this points away from the interior.
	 */
	private static Vec3 outward(Projected before, Projected after, Vec3 horizontal, Vec3 vertical) {
		return horizontal.scale(after.y() - before.y()).add(vertical.scale(before.x() - after.x())).normalize();
	}

	/**
	 * Emits one quad per pair of consecutive edges, wrapping from the last edge to the first to
	 * close the ring; the texture coordinates carry along and outward, 0 inside and 1 outside.
	 */
	private static void drawBand(
		PoseStack.Pose pose,
		VertexConsumer consumer,
		List<Edge> edges,
		double thickness,
		double opacity
	) {
		int alpha = (int) (255.0D * opacity);
		int color = SoftGlow.tint(0xFFFFFF, alpha);
		for (int i = 0; i < edges.size(); i++) {
			Edge start = edges.get(i);
			Edge end = edges.get((i + 1) % edges.size());
			vertex(pose, consumer, start, 0.0D, thickness, color);
			vertex(pose, consumer, end, 0.0D, thickness, color);
			vertex(pose, consumer, end, 1.0D, thickness, color);
			vertex(pose, consumer, start, 1.0D, thickness, color);
		}
	}

	/**
	 * Splits each side into pieces in proportion to its change in along, 18 per blade height and
	 * at least one, so a change of 0.3 gives ceil(5.4) = 6 pieces and the flame wave is sampled
	 * finely.
	 */
	private static void drawFallback(
		PoseStack.Pose pose,
		VertexConsumer consumer,
		List<Edge> edges,
		Vec3 normal,
		double gameTime,
		double rimOpacity,
		double emissionOpacity,
		double emissionThickness
	) {
		int segments = 18;
		for (int i = 0; i < edges.size(); i++) {
			Edge start = edges.get(i);
			Edge end = edges.get((i + 1) % edges.size());
			int visibleSegments = Math.max(1, (int) Math.ceil(Math.abs(start.along() - end.along()) * segments));
			for (int part = 0; part < visibleSegments; part++) {
				Edge segmentStart = start.lerp(end, part / (double) visibleSegments);
				Edge segmentEnd = start.lerp(end, (part + 1) / (double) visibleSegments);
				// Four concentric bands from the inner edge out to the emission spread.
				fallbackBand(pose, consumer, segmentStart, segmentEnd, normal, gameTime, rimOpacity, emissionOpacity, emissionThickness, 0.0D, 0.22D);
				fallbackBand(pose, consumer, segmentStart, segmentEnd, normal, gameTime, rimOpacity, emissionOpacity, emissionThickness, 0.22D, 0.55D);
				fallbackBand(pose, consumer, segmentStart, segmentEnd, normal, gameTime, rimOpacity, emissionOpacity, emissionThickness, 0.55D, 1.0D);
				// The outermost band runs from the rim's edge out to emissionThickness.
				fallbackBand(pose, consumer, segmentStart, segmentEnd, normal, gameTime, rimOpacity, emissionOpacity, emissionThickness, 1.0D, emissionThickness);
			}
		}
	}

	private static void fallbackBand(
		PoseStack.Pose pose,
		VertexConsumer consumer,
		Edge start,
		Edge end,
		Vec3 normal,
		double gameTime,
		double rimOpacity,
		double emissionOpacity,
		double emissionThickness,
		double from,
		double to
	) {
		fallbackVertex(pose, consumer, start, normal, gameTime, rimOpacity, emissionOpacity, emissionThickness, from);
		fallbackVertex(pose, consumer, end, normal, gameTime, rimOpacity, emissionOpacity, emissionThickness, from);
		fallbackVertex(pose, consumer, end, normal, gameTime, rimOpacity, emissionOpacity, emissionThickness, to);
		fallbackVertex(pose, consumer, start, normal, gameTime, rimOpacity, emissionOpacity, emissionThickness, to);
	}

	/**
	 * Multiplying by thickness widens the band, so thickness 1.55 makes it 1.55 times the rim
	 * width while the texture coordinate still runs from 0 to 1.
	 */
	private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, Edge edge, double outward, double thickness, int color) {
		Vec3 point = edge.at(outward * thickness);
		consumer.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
			.setUv((float) edge.along(), (float) outward)
			.setColor(color);
	}

	/**
	 * flame is a wobbling wave between 0 and 1 over along and gameTime. colorPosition moves toward
	 * the first HEAT entries as outward grows, and low is capped at 2 so low + 1 stays in range:
	 * 2.7 mixes entries 2 and 3 at 0.7. entry fades in the bottom 6.5% of the blade.
	 */
	private static void fallbackVertex(PoseStack.Pose pose, VertexConsumer consumer, Edge edge, Vec3 normal, double gameTime, double rimOpacity, double emissionOpacity, double emissionThickness, double outward) {
		double flame = 0.5D + 0.5D * Math.sin(
			edge.along() * 29.0D - gameTime * 0.19D + 1.35D * Math.sin(edge.along() * 13.0D - gameTime * 0.12D)
		);
		double colorPosition = Math.clamp(2.46D * (1.0D - outward) + flame * 0.49D, 0.0D, 3.0D);
		int low = Math.min(2, (int) colorPosition);
		int color = HisouElectricStyle.mix(HEAT[low], HEAT[low + 1], colorPosition - low);
		double entry = ease(0.0D, 0.065D, edge.along());
		double rim = 1.0D - ease(0.34D + flame * 0.15D, 1.0D, outward);
		rim *= 0.28D + 0.40D * (1.0D - ease(0.0D, 0.33D, outward));
		double emission = 1.0D - ease(0.18D, emissionThickness, outward);
		emission *= 0.25D + 0.16D * flame;
		int alpha = (int) (255.0D * entry * (rimOpacity * rim * (0.83D + 0.17D * flame) + emissionOpacity * emission));
		Vec3 point = edge.at(outward);
		consumer.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
			.setColor(SoftGlow.tint(color, alpha))
			.setUv(0.5F, 0.5F)
			.setOverlay(OverlayTexture.NO_OVERLAY)
			.setLight(LightTexture.FULL_BRIGHT)
			.setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
	}

	/**
	 * Smoothstep: 0 at or below low, 1 at or above high, eased between; ease(0, 1, 0.25) =
	 * 0.15625.
	 */
	private static double ease(double low, double high, double value) {
		double t = Math.clamp((value - low) / (high - low), 0.0D, 1.0D);
		return t * t * (3.0D - 2.0D * t);
	}

	/**
	 * Both types share one pipeline setup with culling off and a less-or-equal depth test. RIM
	 * blends translucently, while EMISSION adds alpha-weighted colour and leaves the destination
	 * alpha unchanged.
	 */
	private static final class Material {
		private static final RenderType RIM = create("hisou_blade_rim", false, BlendFunction.TRANSLUCENT);
		private static final RenderType EMISSION = create(
			"hisou_blade_emission",
			true,
			new BlendFunction(SourceFactor.SRC_ALPHA, DestFactor.ONE, SourceFactor.ZERO, DestFactor.ONE)
		);

		private static RenderType create(String name, boolean emission, BlendFunction blend) {
			RenderPipeline.Builder pipeline = RenderPipeline.builder()
				.withLocation(SyrevelRelics.id("pipeline/" + name))
				.withVertexShader(Identifier.withDefaultNamespace("core/position_tex_color"))
				.withFragmentShader(SyrevelRelics.id("core/hisou_blade_rim"))
				.withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
				.withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
				.withUniform("Projection", UniformType.UNIFORM_BUFFER)
				.withUniform("Globals", UniformType.UNIFORM_BUFFER)
				.withCull(false)
				.withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
				.withColorTargetState(new ColorTargetState(blend));
			// The emission variant compiles the same fragment shader with this define added.
			if (emission) {
				pipeline.withShaderDefine("HISOU_BLADE_EMISSION");
			}
			RenderType cosmos = SupernovaRenderTypeInvoker.createCosmos(
				"syrevel_" + name,
				RenderSetup.builder(SupernovaPipelineInvoker.registerCosmos(pipeline.build())).createRenderSetup()
			);
			return WorldEffectTransparency.irisLayer(cosmos);
		}

	}

	/**
	 * Holds a point, its 2D coordinates and the factor that undoes its perspective scale;
	 * visibleFace uses x and y as texel coordinates with a ZERO point and a ratio of 1.
	 */
	private record Projected(Vec3 point, double x, double y, double depthRatio) {
	}

	/**
	 * Holds the inner start of a band vertex, an outward axis whose length is the rim width, and
	 * along, the normalised height that drives texture coordinates and fades.
	 */
	private record Edge(Vec3 point, Vec3 outward, double along) {
		Vec3 at(double distance) {
			return point.add(outward.scale(distance));
		}

		Edge lerp(Edge next, double t) {
			return new Edge(
				point.lerp(next.point, t),
				outward.lerp(next.outward, t),
				along + (next.along - along) * t
			);
		}
	}
}
