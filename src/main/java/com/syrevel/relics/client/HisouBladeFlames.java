/*
 * Queues the blade's flame effects each time the item is rendered, skipping null snapshots and
 * shadow passes. It always queues launch arcs and scarlet effects, then either the revised glow or
 * its own flame meshes. In hand and third-person views near the holder, one HisouFlameInertia per
 * holder id and display context turns world-space anchor samples into blade-local bend vectors.
 * These live in an access-ordered map capped at 128 entries and cleared when the client level
 * changes. Without shader packs the flames are a core tube plus three folded sheets, with them
 * silhouette edge flames. A soft glow ribbon is optionally queued at order 1.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Flame geometry and glow drawn along the Hisou blade, bent by the holder's motion. */
public final class HisouBladeFlames {
	/**
	 * Local y of the flame span's bottom; every flame point interpolates between BASE and TOP
	 * around the blade centre x = z = 0.5.
	 */
	private static final double BASE = 0.2375;
	/**
	 * Half extents of the blade cross-section, used only by the edge flames: 0.45 / 8 = 0.05625
	 * wide and 0.09 / 8 = 0.01125 deep.
	 */
	private static final double BLADE_HALF_WIDTH = 0.45 / 8.0;
	private static final double BLADE_HALF_DEPTH = 0.09 / 8.0;
	private static final double TOP = 1.98125;

	/**
	 * Per-render input; time drives every animation phase and revised switches to the
	 * HisouRevisedBladeGlow path.
	 */
	public record Snapshot(LivingEntity holder, ItemDisplayContext display, double time,
			boolean revised) {
	}

	public interface Access {
		void hisou$flames(Snapshot snapshot);
	}

	public static void submit(Snapshot snapshot, PoseStack pose, SubmitNodeCollector queue,
			ItemStackRenderState.LayerRenderState layer) {
		if (snapshot == null || GoheiShaderCompat.isShadowPass())
			return;
		HisouLaunchArcs.submit(snapshot, pose, queue);
		var minecraft = Minecraft.getInstance();
		// Inertia is keyed by entity id, so entries from a previous level would otherwise be
		// matched to unrelated entities in the new one.
		if (world.get() != minecraft.level) {
			world = new WeakReference<>(minecraft.level);
			MOTIONS.clear();
		}
		var local = new Matrix4f(pose.last().pose());
		var shaders = GoheiShaderCompat.isShaderPackActive();
		var hand = snapshot.display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
				|| snapshot.display == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
		// With shader packs in first person, the camera rotation and model-view stack are folded
		// into local so inverse and anchor work in the same camera-relative frame as the other
		// views.
		if (hand && shaders)
			local = new Matrix4f().rotation(minecraft.gameRenderer.getMainCamera().rotation())
					.mul(RenderSystem.getModelViewStack()).mul(local);
		// Maps camera-relative directions back into blade space; it converts the up vector, bend
		// samples, eye position and glow normal.
		var inverse = new Matrix4f(local).invert();
		HisouScarletEffects.submit(snapshot, pose, queue, inverse);
		if (snapshot.revised) {
			HisouRevisedBladeGlow.submit(pose, queue, layer.prepareQuadList(), inverse, snapshot.display, shaders,
					snapshot.time);
			return;
		}
		var third = snapshot.display == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
				|| snapshot.display == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
		var vertical = new Vector3f(0, 1, 0);
		// GUI and FIXED keep blade +y as up; other views turn world up into blade space so flames
		// rise against gravity however the blade is held.
		if (snapshot.display != ItemDisplayContext.GUI && snapshot.display != ItemDisplayContext.FIXED)
			inverse.transformDirection(vertical).normalize();
		var up = new Vec3(vertical.x, vertical.y, vertical.z);
		var bend = HisouFlameInertia.Bend.ZERO;
		if ((hand || third) && snapshot.holder != null && snapshot.holder.level() == minecraft.level) {
			var eye = minecraft.gameRenderer.getMainCamera().position();
			var base = anchor(local, eye, BASE);
			var middle = anchor(local, eye, (BASE + TOP) / 2);
			var tip = anchor(local, eye, TOP);
			var partial = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
			// 36 is 6 squared, so inertia runs only when the blade base is within six blocks of
			// the holder's interpolated position; otherwise bend stays zero.
			if (base.distanceToSqr(snapshot.holder.getPosition(partial)) < 36) {
				var motion = MOTIONS.computeIfAbsent(new Key(snapshot.holder.getId(), snapshot.display),
						key -> new HisouFlameInertia());
				// The map is access-ordered, so the first key is the least recently used; the key
				// just touched by computeIfAbsent is last and is never the one evicted.
				if (MOTIONS.size() > 128)
					MOTIONS.remove(MOTIONS.keySet().iterator().next());
				var world = motion.sample(snapshot.time, base, middle, tip);
				bend = new HisouFlameInertia.Bend(local(inverse, world.base()), local(inverse, world.middle()),
						local(inverse, world.tip()));
			}
		}
		// Effectively final copy of bend so the lambdas below can capture it.
		var curve = bend;
		if (shaders) {
			// The eye sits at the origin of the camera-relative frame, so transforming the origin
			// gives the eye's position in blade space.
			Vector3f eyePosition = inverse.transformPosition(new Vector3f());
			Vec3 eyeLocal = new Vec3(eyePosition.x, eyePosition.y, eyePosition.z);
			queue.submitCustomGeometry(pose, HisouFlameMaterial.layer(false, true),
					(entry, source) -> drawEdgeFlames(entry, source, snapshot.time, up, curve, eyeLocal));
		} else {
			queue.submitCustomGeometry(pose, HisouFlameMaterial.layer(false, false),
					(entry, source) -> draw(entry, source, snapshot, up, curve));
		}
		if (SoftGlow.enabled()) {
			var flat = snapshot.display == ItemDisplayContext.GUI || snapshot.display == ItemDisplayContext.FIXED;
			// Flat views face the glow along +z; otherwise the camera billboard normal is brought
			// into blade space.
			var normal = flat ? new Vec3(0, 0, 1)
					: local(inverse, SoftGlow.billboard(minecraft.gameRenderer.getMainCamera().rotation())
							.normal()).normalize();
			// Queued at order 1, separate from the flame geometry submitted at the default order.
			queue.order(1).submitCustomGeometry(pose, SoftGlow.layer(),
					(entry, source) -> glow(entry, source, snapshot.time, up, curve, normal, flat));
		}
	}

	/** Additive glow ribbon running up the blade, widest at its middle. */
	private static void glow(PoseStack.Pose pose, VertexConsumer consumer, double time, Vec3 up,
			HisouFlameInertia.Bend bend, Vec3 normal, boolean ui) {
		// Ribbon width runs along the axis perpendicular to both blade +y and the facing normal.
		Vec3 side = new Vec3(0, 1, 0).cross(normal).normalize();
		// The ribbon starts at the base with half-width 0.1 and zero alpha, matching rise = 0 at
		// the ends.
		Vec3 previous = new Vec3(0.5, BASE, 0.5);
		Vec3 previousSide = side.scale(0.1);
		int previousColor = SoftGlow.tint(0xffab54, 0);
		// Twelve segments; rise = sin(nπ) peaks at n = 0.5, giving half-width 0.1 + 0.30 = 0.40
		// (0.24 in UI) and alpha 0x7d there.
		for (int step = 1; step <= 12; step++) {
			double n = step / 12.0;
			double rise = Math.sin(n * Math.PI);
			Vec3 point = new Vec3(0.5, BASE + n * (TOP - BASE), 0.5).add(up.scale(0.1 * rise))
					.add(HisouFlameInertia.displacement(bend.at(n), 0.26 * rise));
			Vec3 halfSide = side.scale(0.1 + rise * (ui ? 0.14 : 0.30));
			int alpha = (int) (0x7d * rise);
			// The phase falls with n, so the orange-to-gold band travels along the blade as time
			// advances.
			int color = HisouElectricStyle.mix(0xff5928, 0xffc060, 0.5 + 0.5 * Math.sin(time * 0.20 - n * 6.0));
			int tint = SoftGlow.tint(color, alpha);
			SoftGlow.ribbon(pose, consumer, previous, point, previousSide, halfSide, previousColor, tint);
			previous = point;
			previousSide = halfSide;
			previousColor = tint;
		}
	}

	/**
	 * Adds the transformed blade point to the camera position, giving an absolute world position
	 * comparable with the holder's position.
	 */
	private static Vec3 anchor(Matrix4f local, Vec3 eye, double y) {
		var point = local.transformPosition(new Vector3f(0.5f, (float) y, 0.5f));
		return eye.add(point.x, point.y, point.z);
	}

	/**
	 * Direction transform only, so translation is ignored; the inputs are displacements, not
	 * positions.
	 */
	private static Vec3 local(Matrix4f inverse, Vec3 vector) {
		var point = inverse.transformDirection(new Vector3f((float) vector.x, (float) vector.y, (float) vector.z));
		return new Vec3(point.x, point.y, point.z);
	}

	/**
	 * Each quad is emitted as four vertices in loop order.
	 */
	private static void draw(PoseStack.Pose pose, VertexConsumer consumer, Snapshot snapshot, Vec3 up,
			HisouFlameInertia.Bend bend) {
		var ui = snapshot.display == ItemDisplayContext.GUI;
		// Core tube: 28 segments by 12 sides, 18 segments in GUI.
		int segments = ui ? 18 : 28, sides = 12;
		for (int segment = 0; segment < segments; segment++)
			for (int side = 0; side < sides; side++) {
				double v0 = segment / (double) segments, v1 = (segment + 1) / (double) segments;
				double a0 = Math.PI * 2 * side / sides, a1 = Math.PI * 2 * (side + 1) / sides;
				core(pose, consumer, v0, a0, snapshot.time);
				core(pose, consumer, v1, a0, snapshot.time);
				core(pose, consumer, v1, a1, snapshot.time);
				core(pose, consumer, v0, a1, snapshot.time);
			}
		int layers = ui ? 6 : 9;
		// Bend is sampled once per segment boundary and reused by all sheets and layers.
		var samples = new Vec3[segments + 1];
		for (int segment = 0; segment <= segments; segment++)
			samples[segment] = bend.at(segment / (double) segments);
		for (int sheet = 0; sheet < 3; sheet++)
			for (int segment = 0; segment < segments; segment++)
				for (int layer = 0; layer < layers; layer++) {
					double v0 = segment / (double) segments, v1 = (segment + 1) / (double) segments;
					double w0 = layer / (double) layers, w1 = (layer + 1) / (double) layers;
					double height = ui ? 0.55 : 1;
					var b0 = samples[segment];
					var b1 = samples[segment + 1];
					fold(pose, consumer, v0, w0, sheet, snapshot.time, up, height, b0);
					fold(pose, consumer, v1, w0, sheet, snapshot.time, up, height, b1);
					fold(pose, consumer, v1, w1, sheet, snapshot.time, up, height, b1);
					fold(pose, consumer, v0, w1, sheet, snapshot.time, up, height, b0);
				}
	}

	/**
	 * Elliptical cross-section; at n = 0.5, rise = 1 gives x radius 0.087, z radius 0.037 (before
	 * the ±10% sear ripple) and alpha 0x2b. pow 0.35 keeps it thick until close to both ends.
	 */
	private static void core(PoseStack.Pose pose, VertexConsumer consumer, double n, double angle, double time) {
		double rise = Math.pow(Math.max(0, Math.sin(n * Math.PI)), 0.35);
		double sear = 1 + 0.10 * Math.sin(n * 16 - angle * 2 - time * 0.18);
		var point = new Vec3(0.5 + Math.cos(angle) * (0.062 + 0.025 * rise) * sear,
				BASE + n * (TOP - BASE),
				0.5 + Math.sin(angle) * (0.019 + 0.018 * rise) * sear);
		vertex(pose, consumer, point, (int) (0x2b * rise), n, -1);
	}

	private static void fold(PoseStack.Pose pose, VertexConsumer consumer, double n, double width, int sheet,
			double time, Vec3 up, double height, Vec3 bend) {
		// Sheets start at 0, 2π/3 and 4π/3, spreading three folds around the blade.
		double offset = Math.PI * 2 * sheet / 3;
		double fold = offset + width * 0.8 * Math.sin(n * 9.0 - time * 0.11 + width * 4.0 + offset);
		double radius = 0.46 + 0.15 * Math.sin(n * 9.0 - time * 0.15 + offset)
				+ 0.10 * Math.sin(n * 17.0 - time * 0.21 + offset * 0.7);
		// width 0 lies on the blade surface; width 1 is pushed out along up by radius × height
		// (radius about 0.46 ± 0.25) plus the full bend displacement.
		double spread = (0.08 + 0.17 * Math.sin(width * Math.PI)) * width;
		double licking = 0.04 * Math.sin(n * 10 + width * 8 - time * 0.14 + offset)
				* Math.sin(width * Math.PI);
		var point = new Vec3(0.5 + Math.cos(fold) * (0.060 + spread), BASE + n * (TOP - BASE) + licking,
				0.5 + Math.sin(fold) * (0.021 + spread * 0.75))
						.add(up.scale(width * radius * height)).add(HisouFlameInertia.displacement(bend, width));
		double rise = Math.pow(Math.max(0, Math.sin(n * Math.PI)), 0.30);
		// u is shifted by 0.73 per sheet so the three sheets do not sample identical texture.
		vertex(pose, consumer, point, (int) (0xb0 * rise), n + sheet * 0.73, width);
	}

	/** Flames along both silhouette edges of the blade as seen from the eye, used with shader packs. */
	static void drawEdgeFlames(PoseStack.Pose pose, VertexConsumer consumer, double time, Vec3 up,
			HisouFlameInertia.Bend bend, Vec3 eyeLocal) {
		// Horizontal direction from blade centre to eye; within 0.09 the eye is nearly above or
		// below the blade and no silhouette direction exists, so nothing is drawn.
		var horizontal = new Vec3(eyeLocal.x - 0.5, 0, eyeLocal.z - 0.5);
		double eyeDistance = horizontal.length();
		if (eyeDistance < 0.09)
			return;
		var outward = horizontal.scale(1 / eyeDistance);
		// outward rotated 90° in the xz plane: the blade's apparent sideways axis as seen from the
		// eye.
		var blade = new Vec3(outward.z, 0, -outward.x);
		int segments = 24, layers = 5;
		double sizeX = BLADE_HALF_WIDTH;
		double depth = BLADE_HALF_DEPTH;
		for (int side : new int[] { -1, 1 }) {
			var direction = blade.scale(side);
			double silhouette = 0;
			// Each of the four cross-section corners is projected onto the side direction and
			// scaled by eyeDistance / (eyeDistance − depth toward the eye) for perspective; the
			// largest value is the visible edge, plus a 0.008 margin.
			for (int x : new int[] { -1, 1 })
				for (int z : new int[] { -1, 1 }) {
					var corner = new Vec3(sizeX * x, 0, depth * z);
					silhouette = Math.max(silhouette, corner.dot(direction) * eyeDistance
							/ (eyeDistance - corner.dot(outward)));
				}
			silhouette += 0.008;
			for (int segment = 0; segment < segments; segment++) {
				double v0 = segment / (double) segments;
				double v1 = (segment + 1) / (double) segments;
				var b0 = bend.at(v0);
				var b1 = bend.at(v1);
				for (int layer = 0; layer < layers; layer++) {
					double w0 = layer / (double) layers;
					double w1 = (layer + 1) / (double) layers;
					edgeVertex(pose, consumer, v0, w0, side, time, direction, silhouette, up, b0);
					edgeVertex(pose, consumer, v1, w0, side, time, direction, silhouette, up, b1);
					edgeVertex(pose, consumer, v1, w1, side, time, direction, silhouette, up, b1);
					edgeVertex(pose, consumer, v0, w1, side, time, direction, silhouette, up, b0);
				}
			}
		}
	}

	private static void edgeVertex(PoseStack.Pose pose, VertexConsumer consumer, double v, double h, int side,
			double time, Vec3 direction, double silhouette, Vec3 up, Vec3 bend) {
		double phase = v * 15.0 - time * 0.29 + side * 1.8;
		double envelope = Math.pow(Math.sin(Math.PI * v), 0.55);
		double width = 0.13 + 0.07 * up.dot(direction) + 0.045 * Math.sin(phase) + 0.12 * bend.dot(direction);
		// Width mixes base size, up and bend alignment with the side, and a ripple, then is
		// clamped to 0.05–0.28.
		width = Math.clamp(width, 0.05, 0.28);
		// envelope is zero at v = 0 and v = 1, so flames collapse onto the silhouette at both
		// ends.
		double outward = silhouette + h * width * envelope;
		double rise = (BASE + v * (TOP - BASE))
				+ h * envelope * (0.055 * up.y + 0.060 * Math.sin(phase + 0.8) + 0.20 * h * bend.y);
		var point = new Vec3(0.5 + direction.x * outward, rise, 0.5 + direction.z * outward);
		vertex(pose, consumer, point, (int) (0x98 * envelope), v * 1.4 + side * 0.275,
				HisouFlameMaterial.frameV(h, time));
	}

	/**
	 * Vertices are white with alpha in the top byte, full-bright and unoverlaid, with a fixed +y
	 * normal.
	 */
	private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, Vec3 point, int alpha, double u,
			double v) {
		consumer.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
				.setColor((alpha << 24) | 0xffffff).setUv((float) u, (float) v).setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(LightTexture.FULL_BRIGHT).setNormal(pose, 0, 1, 0);
	}

	private HisouBladeFlames() {
	}

	/**
	 * Display context is part of the key, so first- and third-person views of one holder keep
	 * separate inertia.
	 */
	private record Key(int holder, ItemDisplayContext display) {
	}

	private static final Map<Key, HisouFlameInertia> MOTIONS = new LinkedHashMap<>(32, 0.75f, true);
	/**
	 * Last seen client level, held weakly; starts empty, so the first level seen triggers a clear.
	 */
	private static WeakReference<Object> world = new WeakReference<>(null);
}
