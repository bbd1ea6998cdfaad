/*
 * Turns each broom ripple packet into a spreading field of ground-hugging shards around a point.
 * The packet handler stores a Wave holding three rings of teeth that are rolled once. Each
 * extraction pass ages the waves, drops expired or distant ones, and turns every live ring into
 * Plates snapped to the terrain, then publishes them as an immutable snapshot. The submit pass
 * reads only that snapshot and queues the plate geometry, a short flash halo and optional
 * soft-glow strokes. WAVES and world are changed by the packet task, the disconnect task and the
 * extraction hook, while frame alone carries data to the submit pass.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.entity.CelestialSigil;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.network.BroomRipplePayload;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Client-side shock rings spawned by broom ripple packets. */
public final class BroomRipples {
	/**
	 * Timing is in game ticks: each of the three rings lives RING_LIFE ticks and starts RING_DELAY
	 * after the one before, so the last ring ends at 2 × 1.4 + 12 = 14.8 ticks, which is LIFE.
	 */
	private static final double RING_LIFE = 12.0;
	private static final double RING_DELAY = 1.4;
	private static final double LIFE = 14.8;
	private static final int FLASH_EDGE_COLOR = 0xd8dcdf;
	/**
	 * Live waves in arrival order; the packet handler caps the list at 24 by dropping the oldest.
	 */
	private static final List<Wave> WAVES = new ArrayList<>();
	/**
	 * Replaced as a whole by each extraction and read as a single reference per submit pass, so
	 * the pass never works on a list that is still being built.
	 */
	private static volatile List<Visible> frame = List.of();
	/**
	 * Level the stored waves belong to; when it differs from the client's level the waves are
	 * cleared, so shards never carry over to another world.
	 */
	private static ClientLevel world;

	private BroomRipples() {}

	public static void initialize() {
		// The handler body runs through execute on the client thread rather than on the network
		// thread.
		ClientPlayNetworking.registerGlobalReceiver(BroomRipplePayload.ID, (payload, context) -> context.client().execute(() -> {
			ClientLevel level = context.client().level;
			if (level == null) return;
			if (world != level) {
				WAVES.clear();
				world = level;
			}
			if (WAVES.size() >= 24) WAVES.removeFirst();
			Vec3 center = new Vec3(payload.x(), payload.y(), payload.z());
			// Clamping charge to 0..4 bounds the ring radius and the tooth counts.
			int charge = Math.clamp(payload.charge(), 0, 4);
			long time = level.getGameTime();
			BroomEffectLights.flash(level, center.add(0.0, 0.26, 0.0));
			// The teeth are rolled once here; only their placement on the ground is recomputed
			// each frame.
			WAVES.add(new Wave(
					center,
					time,
					charge,
					List.of(
							teeth(center, time, charge, 0),
							teeth(center, time, charge, 1),
							teeth(center, time, charge, 2)
					),
					new HashMap<>()
			));
		}));
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
			WAVES.clear();
			frame = List.of();
			world = null;
		}));
		LevelRenderEvents.END_EXTRACTION.register(context -> {
			Minecraft client = Minecraft.getInstance();
			// This also catches a level change between packets: stale waves are cleared and world
			// is rebound.
			if (client.level == null || world != client.level || client.player == null) {
				WAVES.clear();
				frame = List.of();
				world = client.level;
				return;
			}
			// Adding the partial tick to the game time makes the rings grow smoothly between
			// ticks.
			double now = world.getGameTime() + client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
			WAVES.removeIf(wave -> now - wave.started > LIFE);
			Vec3 camera = client.gameRenderer.getMainCamera().position();
			List<Visible> visible = new ArrayList<>();
			for (Wave wave : WAVES) {
				// Skips waves more than 64 blocks from the camera (64² = 4096).
				if (wave.center.distanceToSqr(camera) > 4096.0) continue;
				double age = Math.max(0.0, now - wave.started);
				visible.add(new Visible(wave.center, age, plates(client, wave, age)));
			}
			frame = List.copyOf(visible);
		});
		LevelRenderEvents.COLLECT_SUBMITS.register(context -> {
			List<Visible> snapshot = frame;
			// Nothing is drawn in a shadow pass reported by the shader compat check.
			if (snapshot.isEmpty() || GoheiShaderCompat.isShadowPass()) return;
			CameraRenderState camera = context.levelState().cameraRenderState;
			SoftGlow.Billboard billboard = SoftGlow.billboard(camera.orientation);
			boolean softGlow = SoftGlow.enabled();
			SubmitNodeCollector queue = context.submitNodeCollector();
			for (Visible wave : snapshot) {
				PoseStack pose = new PoseStack();
				// Plates hold offsets from the wave centre, so translating by the centre minus the
				// camera position puts them in camera space.
				pose.translate(wave.center.subtract(camera.pos));
				queue.submitCustomGeometry(
						pose,
						EffectRenderLayers.translucent(CelestialSigil.WHITE),
						(p, out) -> {
							for (Plate plate : wave.plates) draw(p, out, plate);
						}
				);
				// Without soft glow, a billboard halo flashes for 6 ticks with alpha 86·fade²; at
				// age 3, fade is 0.5 and the alpha is 21.
				if (!softGlow && wave.age < 6.0) {
					double fade = 1.0 - wave.age / 6.0;
					int tint = SoftGlow.tint(FLASH_EDGE_COLOR, (int) (86.0 * fade * fade));
					queue.order(1).submitCustomGeometry(
							pose,
							BroomEffectSprites.layer(),
							(p, out) -> BroomEffectSprites.quad(
									p,
									out,
									new Vec3(0.0, 0.24, 0.0),
									billboard.right().scale(1.55),
									billboard.up().scale(1.18),
									tint,
									BroomEffectSprites.Tile.HALO
							)
					);
				}
				if (softGlow) queue.order(1).submitCustomGeometry(
						pose,
						SoftGlow.layer(),
						(p, out) -> {
							if (wave.age < 6.0) {
								double fade = 1.0 - wave.age / 6.0;
								billboard.halo(
										p,
										out,
										new Vec3(0.0, 0.24, 0.0),
										1.55,
										1.18,
										FLASH_EDGE_COLOR,
										(int) (74.0 * fade * fade)
								);
							}
							// Strokes only every third plate, at one twelfth of its alpha, which
							// is at most 223 / 12 = 18.
							for (int i = 0; i < wave.plates.size(); i += 3) {
								Plate plate = wave.plates.get(i);
								SoftGlow.stroke(
										p,
										out,
										plate.outerLeft,
										plate.outerRight,
										new Vec3(0.0, 1.0, 0.0),
										0.13,
										plate.violet ? 0xcec8d3 : 0xc8cdd3,
										plate.alpha / 12
								);
							}
						}
				);
			}
		});
	}

	/**
	 * The seed comes from game time, block position and ring index, so identical packet data
	 * always gives identical teeth. The tooth count is 47 + 4·charge − 6·ring: charge 4 on ring 0
	 * gives 63, and charge 0 on ring 2 gives 35.
	 */
	private static List<Tooth> teeth(Vec3 center, long time, int charge, int ring) {
		Random rng = new Random(
				time * 0x4307L + BlockPos.containing(center).asLong() + ring * 0xacffL
		);
		int count = 47 + charge * 4 - ring * 6;
		double step = Math.PI * 2.0 / count;
		List<Tooth> teeth = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			// About 15% of the slots stay empty, which breaks the ring up.
			if (rng.nextDouble() < 0.15) continue;
			double angle = (i + (rng.nextDouble() - 0.5) * 0.31) * step;
			// Reach falls in 0.22..2.0 and is skewed short by the 1.8 exponent.
			double reach = 0.22 + Math.pow(rng.nextDouble(), 1.8) * 1.78;
			teeth.add(new Tooth(
					angle,
					step * (0.30 + rng.nextDouble() * 0.33),
					reach,
					step * (rng.nextDouble() - 0.5) * 0.85,
					0.38 + rng.nextDouble() * 0.72,
					0.05 + rng.nextDouble() * 0.29
			));
		}
		return List.copyOf(teeth);
	}

	private static List<Plate> plates(Minecraft client, Wave wave, double age) {
		ArrayList<Plate> plates = new ArrayList<>();
		for (int ring = 0; ring < wave.rings.size(); ring++) {
			double t = (age - ring * RING_DELAY) / RING_LIFE;
			// A ring produces nothing before its delay has passed or after its life is over.
			if (t < 0.0 || t >= 1.0) continue;
			// The radius eases out toward its maximum. At t = 1, charge 0 on ring 0 gives 0.42 +
			// 3.18 = 3.6 and charge 4 gives 0.42 + 10.78 = 11.2; each later ring is 13% smaller.
			double radius = 0.42 + (3.18 + wave.charge * 1.90)
					* (1.0 - ring * 0.13)
					* (1.0 - Math.pow(1.0 - t, 1.65));
			// Stretch swells the teeth to a peak near t = 0.38 and falls back to 0.36 once t·1.3
			// reaches 1.
			double stretch = (0.36 + 0.64 * Math.sin(Math.PI * Math.min(1.0, t * 1.3))) * (1.0 + wave.charge * 0.11);
			double height = 1.0 - 0.66 * t;
			double fade = Math.clamp((t - 0.36) / 0.64, 0.0, 1.0);
			// A smoothstep fade starting at t = 0.36 takes alpha from 0xdf (223) down to 0 at t =
			// 1.
			int alpha = (int) (0xdf * (1.0 - fade * fade * (3.0 - 2.0 * fade)));
			for (Tooth tooth : wave.rings.get(ring)) {
				double a = tooth.angle;
				double s = tooth.span;
				double l = tooth.reach * stretch;
				Vec3 inLeft = point(client, wave, a - s * 0.78, Math.max(0.12, radius - tooth.root * 0.72), 0.057);
				Vec3 outLeft = point(client, wave, a - s, radius + l * 0.22, 0.064);
				Vec3 tip = point(client, wave, a + tooth.bend, radius + l, 0.060 + tooth.height * height);
				Vec3 outRight = point(client, wave, a + s * 0.74, radius + l * 0.38, 0.076);
				Vec3 inRight = point(client, wave, a + s * 0.62, Math.max(0.10, radius - tooth.root * 0.58), 0.061);
				Vec3 root = point(client, wave, a - tooth.bend * 0.5, Math.max(0.08, radius - tooth.root * 0.9), 0.045);
				// A tooth is dropped if any of its six corners has no floor.
				if (inLeft != null && outLeft != null && tip != null && outRight != null && inRight != null && root != null) {
					plates.add(new Plate(inLeft, outLeft, tip, outRight, inRight, root, ring == 2, alpha));
				}
			}
		}
		return plates;
	}

	/** Places a point on the ground below the ring; floor heights are cached per wave on a half-block grid. */
	private static Vec3 point(Minecraft client, Wave wave, double angle, double radius, double height) {
		double x = Math.cos(angle) * radius;
		double z = Math.sin(angle) * radius;
		double wx = wave.center.x + x;
		double wz = wave.center.z + z;
		// Doubling before flooring keys the cache on half-block cells, and the cell centre is
		// sampled, so nearby corners share one floor height.
		int bx = (int) Math.floor(wx * 2.0);
		int bz = (int) Math.floor(wz * 2.0);
		long key = BlockPos.asLong(bx, 0, bz);
		double floor = wave.terrain.computeIfAbsent(key, ignored -> {
			double sx = (bx + 0.5) * 0.5;
			double sz = (bz + 0.5) * 0.5;
			Vec3 top = new Vec3(sx, wave.center.y + 1.45, sz);
			// NaN is cached like any other height, so a failed cell is not queried again for this
			// wave.
			if (!client.level.hasChunkAt(BlockPos.containing(top))) return Double.NaN;
			// Casts straight down from 1.45 above the centre to 2.35 below it, ignoring fluids.
			BlockHitResult hit = client.level.clip(new ClipContext(
					top,
					top.add(0.0, -3.8, 0.0),
					ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE,
					client.player
			));
			return hit.getType() == HitResult.Type.BLOCK && !hit.isInside() ? hit.getLocation().y : Double.NaN;
		});
		// The result is relative to the wave centre and sits height above the floor, or null when
		// no floor was found.
		return Double.isFinite(floor) ? new Vec3(x, height + floor - wave.center.y, z) : null;
	}

	/** One blocky shock tooth, drawn as four upward-facing triangles fanned from the inner left corner. */
	private static void draw(PoseStack.Pose pose, VertexConsumer out, Plate p) {
		int a = p.alpha;
		// Ridge shade marks the tip and outer edge, face shade the middle, and base shade the
		// inner edge; the root corner is also the faintest, at a / 3.
		int base = p.violet ? 0x7b7583 : 0x757b84;
		int face = p.violet ? 0xc4beca : 0xbec3c9;
		int ridge = p.violet ? 0xeeeaf0 : 0xeef0f1;
		faceUp(pose, out, p.innerLeft, p.outerLeft, p.tip, face, ridge, ridge, a * 4 / 5, a, a * 4 / 5);
		faceUp(pose, out, p.innerLeft, p.tip, p.outerRight, face, ridge, face, a, a * 4 / 5, a);
		faceUp(pose, out, p.innerLeft, p.outerRight, p.innerRight, face, face, base, a, a, a * 5 / 6);
		faceUp(pose, out, p.innerLeft, p.innerRight, p.root, face, face, base, a * 4 / 5, a * 4 / 5, a / 3);
	}

	private static void faceUp(
			PoseStack.Pose pose, VertexConsumer out,
			Vec3 a, Vec3 b, Vec3 c, int ca, int cb, int cc, int aa, int ab, int ac
	) {
		// This is the y component of (b − a) × (c − a); when it is negative, b and c are swapped
		// along with their colours and alphas, so all triangles share one winding as seen from
		// above.
		double up = (b.z - a.z) * (c.x - a.x) - (b.x - a.x) * (c.z - a.z);
		if (up < 0.0) tri(pose, out, a, c, b, ca, cc, cb, aa, ac, ab);
		else tri(pose, out, a, b, c, ca, cb, cc, aa, ab, ac);
	}

	private static void tri(
			PoseStack.Pose pose, VertexConsumer out,
			Vec3 a, Vec3 b, Vec3 c, int ca, int cb, int cc, int aa, int ab, int ac
	) {
		// Each triangle is written as four vertices with c repeated, forming a quad whose last
		// edge has zero length.
		vertex(pose, out, a, ca, aa, 0f, 0f);
		vertex(pose, out, b, cb, ab, 1f, 0f);
		vertex(pose, out, c, cc, ac, 1f, 1f);
		vertex(pose, out, c, cc, ac, 1f, 1f);
	}

	private static void vertex(
			PoseStack.Pose pose, VertexConsumer out, Vec3 point, int color, int alpha, float u, float v
	) {
		// Alpha is packed above the RGB colour, and full-bright light with an upward normal keeps
		// the shards from being shaded by world light.
		out.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
				.setColor((alpha << 24) | color)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(LightTexture.FULL_BRIGHT)
				.setNormal(pose, 0f, 1f, 0f);
	}

	private record Tooth(double angle, double span, double reach, double bend, double root, double height) {}

	/**
	 * started is the game tick the packet arrived; terrain caches floor heights per half-block
	 * cell for the life of the wave and is filled lazily during extraction.
	 */
	private record Wave(
			Vec3 center,
			double started,
			int charge,
			List<List<Tooth>> rings,
			Map<Long, Double> terrain
	) {}

	private record Plate(
			Vec3 innerLeft,
			Vec3 outerLeft,
			Vec3 tip,
			Vec3 outerRight,
			Vec3 innerRight,
			Vec3 root,
			boolean violet,
			int alpha
	) {}

	private record Visible(Vec3 center, double age, List<Plate> plates) {}
}
