/*
 * Shows client-side visual bursts around entities named by incoming hit packets. The packet
 * receiver records or refreshes one hit per entity id in a map that only ever runs on the client
 * thread. Once per frame, the extraction pass expires old hits and snapshots the rest into an
 * immutable list of frames. The submit pass reads that list and queues billboard geometry drawn by
 * draw, plus an optional soft glow. Both render passes first call reset, so all state is cleared
 * whenever the client level changes.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.entity.CelestialSigil;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.network.HakkeroHitPayload;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class HakkeroHitEffects {
	/**
	 * Keyed by entity id, in insertion order. Putting an existing key again leaves its position
	 * unchanged, so a refreshed target can still be evicted first.
	 */
	private static final Map<Integer, Hit> hits = new LinkedHashMap<>();
	/**
	 * Replaced as a whole list each extraction, so the submit pass never sees a half-built frame.
	 */
	private static List<Frame> frame = List.of();
	private static ClientLevel world;
	private static final int[] COLORS = {0xFFFFFF, 0xFFF4CE, 0xFFBD60, 0xA9F5FF, 0xE9B9FF, 0xFFBDE9};

	private record Hit(HakkeroHitPayload data, long refreshed) {}

	/**
	 * Compares by identity. Leaving a world, or going from null to a level, drops every hit from
	 * the previous level.
	 */
	private static void reset(ClientLevel level) {
		if (world != level) {
			world = level;
			hits.clear();
			frame = List.of();
		}
	}

	public static void initialize() {
		// The handler body is posted through execute, so the map is only touched on the client
		// thread.
		ClientPlayNetworking.registerGlobalReceiver(HakkeroHitPayload.ID, (packet, context) -> context.client().execute(() -> {
			reset(context.client().level);
			if (world == null) return;
			// At most 24 tracked hits; a new target evicts the oldest inserted one.
			if (!hits.containsKey(packet.entity()) && hits.size() >= 24)
				hits.remove(hits.keySet().iterator().next());
			// The refresh time is the game tick, not the partial tick; the fade below is measured
			// from this value.
			hits.put(packet.entity(), new Hit(packet, world.getGameTime()));
		}));
		LevelRenderEvents.END_EXTRACTION.register((LevelRenderEvents.EndExtraction) ctx -> {
			var mc = Minecraft.getInstance();
			reset(mc.level);
			if (world == null)
				return;
			// Adding the partial tick lets age and fade move smoothly between ticks.
			var delta = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
			double now = world.getGameTime() + delta;
			// Drop hits that have not been refreshed for more than 9 ticks.
			hits.values().removeIf(value -> now - value.refreshed > 9);
			var next = new ArrayList<Frame>();
			for (var value : hits.values()) {
				var data = value.data;
				// While the entity is loaded, the burst follows its interpolated mid-height.
				// Otherwise it stays at the coordinates sent in the packet.
				var entity = world.getEntity(data.entity());
				var pos = entity != null
						? entity.getPosition(delta).add(0, entity.getBbHeight() * 0.5, 0)
						: new Vec3(data.x(), data.y(), data.z());
				// Fully opaque for 3 ticks, then linear down to 0 at 9 ticks. For example, 6 ticks
				// old gives 1 - 3/6 = 0.5.
				double fade = 1 - Math.clamp((now - value.refreshed - 3.0) / 6.0, 0, 1);
				// The entity id becomes the random seed, so the same target always gets the same
				// layout.
				next.add(new Frame(pos, data.entity(), now, fade,
						Math.clamp(data.width(), 0.3, 4), Math.clamp(data.height(), 0.4, 5)));
			}
			frame = List.copyOf(next);
		});
		LevelRenderEvents.COLLECT_SUBMITS.register((LevelRenderEvents.CollectSubmits) ctx -> {
			// Skipped during a shadow-map pass, so the effect casts no shadows.
			if (frame.isEmpty() || GoheiShaderCompat.isShadowPass()) return;
			var camera = ctx.levelState().cameraRenderState.pos;
			var orientation = new Quaternionf(ctx.levelState().cameraRenderState.orientation);
			// Right and up are the camera's screen axes in world space; draw builds camera-facing
			// shapes from them.
			var right = orientation.transform(new Vector3f(1, 0, 0));
			var up = orientation.transform(new Vector3f(0, 1, 0));
			var cameraRight = new Vec3(right.x, right.y, right.z);
			var cameraUp = new Vec3(up.x, up.y, up.z);
			for (var hit : frame) {
				double distance = camera.distanceTo(hit.pos);
				if (distance > 80)
					continue;
				// Level of detail scales every particle count. At 30 blocks away, detail is 0.55,
				// so 240 sand grains become 132.
				double detail = distance > 40 ? 0.30 : distance > 20 ? 0.55 : 1;
				var pose = new PoseStack();
				pose.translate(hit.pos.subtract(camera));
				ctx.submitNodeCollector().submitCustomGeometry(pose, EffectRenderLayers.translucent(CelestialSigil.WHITE),
						(last, b) -> draw(last, HakkeroEffects.castLight(b, 1), hit, cameraRight, cameraUp, detail));
				if (SoftGlow.enabled() && distance < 40) {
					// Points along the view normal, sized by the hit width.
					var light = cameraRight.cross(cameraUp).scale(hit.width * 0.55 + 0.04);
					ctx.submitNodeCollector().order(1).submitCustomGeometry(pose, SoftGlow.layer(),
							(last, b) -> SoftGlow.halo(last, b, light,
									cameraRight.scale(0.35 + hit.width * 0.7), cameraUp.scale(0.25 + hit.height * 0.65),
									0xFFD998, (int)(92 * hit.fade * detail * 0.88F)));
				}
			}
		});
	}

	private record Frame(Vec3 pos, int seed, double age, double fade, double width, double height) {}

	private static void draw(PoseStack.Pose p, VertexConsumer b, Frame hit,
			Vec3 right, Vec3 up, double detail) {
		var normal = right.cross(up);
		// Area scale of the hitbox. A 0.6 by 1.8 box gives sqrt(1.08 / 1.08) = 1, so topology and
		// density are both 1.
		var longAxis = Math.sqrt(hit.width * hit.height / 1.08);
		double topology = Math.clamp(Math.pow(longAxis, 0.45), 0.75, 1.65);
		double density = Math.clamp(Math.pow(longAxis, 0.55), 0.70, 1.80);
		// 2160 values equals 5 draws for each of the 432 grains at density 1.80 and full detail.
		// The same seed each frame keeps every grain's identity stable.
		var sparkRoot = HakkeroRandomCache.sequence(hit.seed * 7_919L, 2_160);
		// Sand grains drifting outward from the hitbox.
		for (int i = 0; i < (int)(240 * density * detail); i++) {
			// Each grain cycles outward about every 11.8 ticks (1 / 0.085), with its own phase
			// offset.
			double wave = (hit.age * 0.085 + sparkRoot.nextDouble()) % 1;
			double a = sparkRoot.nextDouble() * Math.PI * 2;
			double radius = hit.width * 0.5 + 0.04 + wave * (0.25 + sparkRoot.nextDouble() * 0.65);
			var position = new Vec3(Math.cos(a) * radius,
					(sparkRoot.nextDouble() - 0.5) * hit.height + wave * 0.24,
					Math.sin(a) * radius);
			// The sine makes a grain fade in at the start of its cycle and out at the end.
			int alpha = (int)(250 * hit.fade * Math.sin(Math.PI * wave));
			BroomAura.drawSand(p, b, position,
					(0.0035 + sparkRoot.nextDouble() * 0.0055) * Math.sqrt(topology),
					COLORS[i % COLORS.length], alpha, normal);
		}
		for (int i = 0; i < (int)(17 * density * detail); i++) {
			// Each spark arc lives 4 ticks, staggered 0.7 ticks apart. The cycle index wave
			// reseeds the arc, so every cycle picks a new path.
			double local = (hit.age + i * 0.7) / 4;
			long wave = (long)Math.floor(local);
			double life = local - wave;
			var random = HakkeroRandomCache.sequence(hit.seed * 104_729L + i * 31L + wave * 97L, 64);
			double a = random.nextDouble() * Math.PI * 2;
			double top = (random.nextDouble() - 0.5) * hit.height;
			var first = new Vec3(Math.cos(a) * hit.width * 0.58, top, Math.sin(a) * hit.width * 0.58);
			int alpha = (int)(255 * hit.fade * Math.sin(Math.PI * life));
			int color = i % 3 == 0 ? 0xFF982D : 0xFFDB72;
			double drift = (random.nextDouble() >= 0.5 ? 1 : -1)
					* (0.8 + random.nextDouble() * 0.5) * topology;
			for (int step = 1; step <= 8; step++) {
				// 8 steps of 0.25 radians sweep a 2-radian arc around the hitbox, jittered at each
				// point.
				double arc = a + step * 0.25;
				double rise = Math.sin(Math.PI * step / 8) * 0.2 * topology;
				var next = new Vec3(Math.cos(arc) * (hit.width * 0.6 + rise) + (random.nextDouble() - 0.5) * 0.18 * topology,
						top + drift * step / 8 + (random.nextDouble() - 0.5) * 0.24 * topology,
						Math.sin(arc) * (hit.width * 0.6 + rise) + (random.nextDouble() - 0.5) * 0.18 * topology);
				HakkeroEffects.sparkLine(p, b, first, next, normal,
						0.0035 * Math.sqrt(topology), color, alpha);
				first = next;
			}
		}
		for (int i = 0; i < (int)(13 * density * detail); i++) {
			// Diamonds live 7 ticks each. As life grows they move outward and shrink, with width,
			// length and alpha all scaled by 1 - life.
			double local = (hit.age + i * 1.31) / 7;
			long wave = (long)Math.floor(local);
			double life = local - wave;
			var random = HakkeroRandomCache.sequence(hit.seed * 8_191L + i * 101L + wave * 997L, 8);
			double a = random.nextDouble() * Math.PI * 2;
			// Outward and sideways lie in the camera plane, so each diamond faces the viewer.
			var outward = right.scale(Math.cos(a)).add(up.scale(Math.sin(a)));
			var sideways = right.scale(-Math.sin(a)).add(up.scale(Math.cos(a)));
			var center = outward.scale(hit.width * 0.4 + life * 1.15 * topology)
					.add(0, (random.nextDouble() - 0.5) * hit.height * 0.65, 0);
			double length = (0.30 + random.nextDouble() * 0.60) * topology * (1 - life);
			int alpha = (int)(245 * hit.fade * (1 - life));
			HakkeroEffects.diamond(p, b, center, sideways, outward, 0.04 * topology * (1 - life),
					length, COLORS[(i + 1) % COLORS.length], alpha);
			// A thinner white core at 80% length is drawn over the colored diamond.
			HakkeroEffects.diamond(p, b, center, sideways, outward,
					0.013 * topology * (1 - life), length * 0.80, 0xFFFFFF, alpha);
		}
	}
}
