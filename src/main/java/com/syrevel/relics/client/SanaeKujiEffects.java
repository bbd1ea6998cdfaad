/*
 * Keeps a client-side cache of seal fields and the bursts inside them, fed by server cues and
 * drawn each frame. Cues go through accept on the client thread and create, refresh, end or
 * decorate fields keyed by caster and start tick. A tick handler prunes fields and bursts that
 * have run out. The opaque-terrain hook turns live fields into shade volumes for
 * SanaeKujiTerrainShade. The submit hook draws each field, the sigil trailing its caster and the
 * nearest bursts. Both caches are cleared whenever the client level changes.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.network.SanaeKujiPayload;
import com.syrevel.relics.skill.SanaeKujiRules;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Client-only presentation cache for Nine Syllable Cuts seal fields. */
public final class SanaeKujiEffects {
	/**
	 * Insertion order matters: once the cap is reached, the oldest inserted field is the one
	 * evicted.
	 */
	private static final Map<Key, Field> FIELDS = new LinkedHashMap<>();
	private static final ArrayDeque<Burst> BURSTS = new ArrayDeque<>();
	/**
	 * The level the caches belong to; syncWorld compares against it so stale data from another
	 * level is never drawn.
	 */
	private static ClientLevel world;

	public static void initialize() {
		ClientPlayNetworking.registerGlobalReceiver(SanaeKujiPayload.ID,
				(payload, context) -> context.client().execute(() -> accept(context.client().level, payload)));
		// Leaving a server releases the terrain shade's GPU resources.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(SanaeKujiTerrainShade::close));
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			syncWorld(client.level);
			if (world == null) return;
			long now = world.getGameTime();
			// A field lasts until DISSOLVE_TICKS after endAt, which is its END tick or its FIELD
			// timeout, whichever applies.
			FIELDS.values().removeIf(field -> now >= field.endAt() + SanaeKujiRules.DISSOLVE_TICKS);
			BURSTS.removeIf(burst -> now >= burst.started + SanaeKujiRules.BURST_TICKS);
		});
		LevelRenderEvents.AFTER_OPAQUE_TERRAIN.register(context -> {
			Minecraft client = Minecraft.getInstance();
			if (world == null || client.level != world || FIELDS.isEmpty() || GoheiShaderCompat.isShadowPass()) return;
			CameraRenderState camera = context.levelState().cameraRenderState;
			if (camera.isPanoramicMode) return;
			// Adds the partial tick so sizes and fades move smoothly between game ticks.
			double now = world.getGameTime() + client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
			ArrayList<SanaeKujiTerrainShade.Volume> volumes = new ArrayList<>();
			for (Field field : FIELDS.values()) {
				double radius = field.radiusAt(now);
				if (radius < .08) continue;
				if (camera.cullFrustum != null && !camera.cullFrustum.isVisible(bounds(field.center, radius))) continue;
				// Ramps the shade in over 14 ticks: 7 ticks after the start, t is 0.5 and
				// smoothstep gives 0.5, so strength is .32. Before the end, fade stays 0 because
				// its input clamps to 0.
				double wake = Mth.smoothstep(Math.clamp((now - field.started) / 14., 0., 1.));
				double fade = Mth.smoothstep(Math.clamp((now - field.endAt()) / SanaeKujiRules.DISSOLVE_TICKS, 0., 1.));
				float strength = (float) (.64 * wake * (1. - fade));
				if (strength > .005f) {
					// The shade works in camera-relative coordinates.
					volumes.add(new SanaeKujiTerrainShade.Volume(field.center.subtract(camera.pos), (float) radius, strength));
				}
			}
			if (!volumes.isEmpty()) {
				SanaeKujiTerrainShade.afterOpaqueTerrain(client.getMainRenderTarget(), volumes);
			}
		});
		LevelRenderEvents.COLLECT_SUBMITS.register(context -> {
			Minecraft client = Minecraft.getInstance();
			if (world == null || client.level != world || FIELDS.isEmpty() || GoheiShaderCompat.isShadowPass()) return;
			CameraRenderState camera = context.levelState().cameraRenderState;
			if (camera.isPanoramicMode) return;
			float delta = client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
			double now = world.getGameTime() + delta;
			SubmitNodeCollector collector = context.submitNodeCollector();
			SoftGlow.Billboard view = SoftGlow.billboard(camera.orientation);
			// Fewer particles at lower particle settings, and twice as sparse again beyond 45
			// blocks.
			int particleStep = switch (client.options.particles().get()) {
				case ALL -> 1;
				case DECREASED -> 2;
				case MINIMAL -> 4;
			};

			for (Map.Entry<Key, Field> entry : FIELDS.entrySet()) {
				Field field = entry.getValue();
				long endAt = field.endAt();
				// ending is -1 while the field is active, otherwise the ticks since it ended; age
				// stops growing at the end.
				double ending = now < endAt ? -1. : now - endAt;
				double age = Math.min(now, endAt) - field.started;
				if (age <= 0. || ending >= SanaeKujiRules.DISSOLVE_TICKS) continue;
				double radius = field.radiusAt(now);
				double distance = camera.pos.distanceTo(field.center);
				if (distance <= radius + 72.
						&& (camera.cullFrustum == null || camera.cullFrustum.isVisible(bounds(field.center, radius + 2.7)))) {
					SanaeKujiGeometry.field(collector, pose(field.center, camera.pos), view,
							radius, age, ending, distance, distance > 45. ? particleStep * 2 : particleStep);
				}

				// While the caster is loaded, the seal follows their interpolated body yaw, 1.22
				// blocks behind them. Otherwise it stays where it was last placed.
				Entity entity = world.getEntity(entry.getKey().caster);
				if (entity instanceof Player caster && !caster.isRemoved()) {
					field.sealYaw = caster.getPreciseBodyRotation(delta);
					Vec3 back = Vec3.directionFromRotation(0f, field.sealYaw).scale(-1.22);
					field.sealCenter = caster.getPosition(delta).add(back).add(0., caster.getBbHeight() * .74
							+ SanaeKujiGeometry.sealVerticalOffset(age), 0.);
				}
				double sealDistance = camera.pos.distanceTo(field.sealCenter);
				if (sealDistance < 70. && (camera.cullFrustum == null
						|| camera.cullFrustum.isVisible(bounds(field.sealCenter, 3.42)))) {
					SanaeKujiGeometry.sigil(collector, pose(field.sealCenter, camera.pos), view,
							right(field.sealYaw), age, ending, sealDistance, particleStep);
				}
			}

			if (BURSTS.isEmpty()) return;
			ArrayList<Seen> seen = new ArrayList<>();
			for (Burst burst : BURSTS) {
				Field field = FIELDS.get(burst.field);
				// A burst is skipped if its field is gone, it has not started or has finished, or
				// its field ended more than 6 ticks ago.
				if (field == null || now < burst.started || now >= burst.started + SanaeKujiRules.BURST_TICKS || now >= field.endAt() + 6) continue;
				double distanceSqr = camera.pos.distanceToSqr(burst.center);
				double extent = SanaeKujiGeometry.BURST_EXTENT * burst.pitch;
				if (distanceSqr > 74. * 74.) continue;
				if (camera.cullFrustum != null && !camera.cullFrustum.isVisible(bounds(burst.center, extent))) continue;
				seen.add(new Seen(burst, distanceSqr));
			}
			// Nearest first, with the newer burst first on equal distance, so the 18-burst limit
			// keeps the closest ones.
			seen.sort(Comparator.comparingDouble(Seen::distanceSqr)
					.thenComparing(Comparator.<Seen>comparingLong(candidate -> candidate.burst.started).reversed()));
			for (int index = 0; index < Math.min(18, seen.size()); index++) {
				Seen visible = seen.get(index);
				Burst burst = visible.burst;
				// Bursts fade over 6 ticks after the field ends, and their age freezes at that
				// moment. With endAt 100, now 103 and started 95, opacity is 0.5 and age is 5.
				double sinceEnd = now - FIELDS.get(burst.field).endAt();
				double opacity = 1. - Math.clamp(sinceEnd / 6., 0., 1.);
				SanaeKujiGeometry.burst(collector, pose(burst.center, camera.pos), view,
						burst.right, burst.sweep, burst.pitch, sinceEnd > 0. ? now - sinceEnd - burst.started : now - burst.started,
						opacity, index < 7 && visible.distanceSqr < 31. * 31., particleStep);
			}
		});
	}

	/**
	 * Cues with non-finite values, a negative start or a tick before the start are dropped.
	 */
	private static void accept(ClientLevel level, SanaeKujiPayload cue) {
		syncWorld(level);
		if (world == null || !Double.isFinite(cue.origin().lengthSqr()) || !Float.isFinite(cue.yaw())
				|| !Float.isFinite(cue.size()) || cue.started() < 0 || cue.tick() < cue.started()) return;
		long now = world.getGameTime();
		// The key includes the start tick, so repeat casts by one caster stay separate fields.
		Key key = new Key(cue.caster(), cue.started());
		switch (cue.kind()) {
			case FIELD -> {
				// A new field at the cap evicts the oldest one; refreshing a field that is already
				// present never evicts.
				if (FIELDS.size() >= SanaeKujiTerrainShade.MAX_FIELDS && !FIELDS.containsKey(key)) FIELDS.remove(FIELDS.keySet().iterator().next());
				Field field = FIELDS.computeIfAbsent(key, ignored -> new Field(cue, now));
				// Each FIELD cue pushes the timeout forward; without cues the field ends on its
				// own.
				field.expires = now + SanaeKujiRules.FIELD_TIMEOUT_TICKS;
			}
			case END -> {
				Field field = FIELDS.get(key);
				// Only the first END counts, and it freezes the radius at the clamped size.
				if (field != null && field.ended < 0) {
					field.ended = now;
					field.endRadius = Math.clamp(cue.size(), 0., SanaeKujiRules.MAX_RADIUS);
				}
			}
			case BURST -> {
				Field field = FIELDS.get(key);
				// Bursts only attach to a live field, and only within the accepted size range.
				if (field == null || field.ended >= 0 || cue.size() < 1.33
						|| cue.size() > 3.3099999999999996) return;
				// At most 96 bursts are kept; the oldest is dropped first.
				if (BURSTS.size() >= 96) BURSTS.removeFirst();
				// Re-bases the server tick onto the local clock, kept within the last tick.
				long started = Math.clamp(field.started + cue.tick() - cue.started(), now - 1, now);
				Vec3 origin = cue.origin();
				SanaeKujiRules.Cross[] sweep = SanaeKujiRules.sweep(cue.tick(), cue.caster(), origin.x, origin.y, origin.z);
				BURSTS.addLast(new Burst(key, origin, right(cue.yaw()), sweep, cue.size(), started));
			}
		}
	}

	private static AABB bounds(Vec3 center, double extent) {
		return AABB.ofSize(center, extent * 2., extent * 2., extent * 2.);
	}

	private static PoseStack pose(Vec3 center, Vec3 camera) {
		PoseStack pose = new PoseStack();
		pose.translate(center.subtract(camera));
		return pose;
	}

	private static Vec3 right(float yaw) {
		double angle = Math.toRadians(yaw);
		return new Vec3(Math.cos(angle), 0., Math.sin(angle));
	}

	/**
	 * Also runs with a null level, which empties both caches.
	 */
	private static void syncWorld(ClientLevel next) {
		if (world == next) return;
		world = next;
		FIELDS.clear();
		BURSTS.clear();
	}

	private SanaeKujiEffects() {
	}

	/**
	 * caster is the entity id looked up with getEntity; start is the server tick the cast began.
	 */
	private record Key(int caster, long start) {
	}

	private record Burst(Key field, Vec3 center, Vec3 right, SanaeKujiRules.Cross[] sweep, double pitch, long started) {
	}

	private record Seen(Burst burst, double distanceSqr) {
	}

	private static final class Field {
		final Vec3 center;
		final long started;
		Vec3 sealCenter;
		float sealYaw;
		long expires;
		long ended = -1;
		double endRadius;

		Field(SanaeKujiPayload cue, long received) {
			center = cue.origin();
			// Maps the server start tick onto the local clock. Received at 1000, with cue tick 130
			// and start 100, started is 970.
			started = received - (cue.tick() - cue.started());
			expires = received + SanaeKujiRules.FIELD_TIMEOUT_TICKS;
			sealYaw = cue.yaw();
			// Placement before the caster is found: behind the field center by yaw, .45 up.
			sealCenter = center.add(Vec3.directionFromRotation(0f, sealYaw).scale(-1.22))
					.add(0., .45 + SanaeKujiGeometry.sealVerticalOffset(received - started), 0.);
		}

		long endAt() {
			return ended >= 0 ? ended : expires;
		}

		double radiusAt(double now) {
			// After END the radius stays fixed. Before it, age is capped at the timeout.
			return ended >= 0 ? endRadius
					: SanaeKujiRules.radius(Math.min(now, endAt()) - started);
		}
	}
}
