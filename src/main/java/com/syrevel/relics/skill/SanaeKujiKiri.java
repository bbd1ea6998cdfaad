/*
 * Runs one cast of a spherical field that grows around the point where the caster stood, charges
 * the caster every 20 ticks, and cuts eligible enemies inside it with bursts of strikes. tick does
 * the work once per game tick: it pays, rescans enemies on even ages, advances every live burst by
 * one strike, and then groups ready enemies into new bursts. A cooldown map shared by startBursts
 * and hit decides when an enemy may join a new burst. FIELD, BURST and END payloads go to the
 * enrolled viewers, and end sends the last one and clears the state.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.network.SanaeKujiPayload;
import com.syrevel.relics.sound.DivinitySounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SanaeKujiKiri {
	private static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(
		Registries.DAMAGE_TYPE, SyrevelRelics.id("sanae_kuji_kiri"));
	/**
	 * Players within this many blocks of the center are enrolled as viewers.
	 */
	private static final double VIEW_DISTANCE = 96.0D;
	/**
	 * New bursts per scan, further limited by the room left under MAX_ACTIVE_BURSTS.
	 */
	private static final int BURSTS_PER_SCAN = 3;

	private final ServerLevel level;
	/**
	 * Fixed at the caster's bounding-box center at cast time, so the field does not follow the
	 * player.
	 */
	private final Vec3 center;
	private final float yaw;
	private final float strikeDamage;
	private final long started;
	private final DamageSource source;
	/**
	 * Players that were sent the field cue. They leave the set only when removed or in another
	 * level, not when they move beyond VIEW_DISTANCE.
	 */
	private final Set<ServerPlayer> viewers = new HashSet<>();
	private final List<Burst> bursts = new ArrayList<>(SanaeKujiRules.MAX_ACTIVE_BURSTS);
	/**
	 * Entity id to the first game tick at which that entity may join a new burst; ids that are
	 * missing count as ready.
	 */
	private final Map<Integer, Long> nextBurst = new HashMap<>();
	/**
	 * Scans run on even ages only, so odd ticks reuse this list, and hit rechecks each entry.
	 */
	private List<LivingEntity> nearby = List.of();
	private long nextPayment;
	/**
	 * Starts below any game time, so the first call is never taken for a repeat.
	 */
	private long lastTick = Long.MIN_VALUE;

	/**
	 * The damage type must be registered, since both lookups throw otherwise. The first field cue
	 * goes out at age 0, which is also a refresh tick.
	 */
	SanaeKujiKiri(final ServerPlayer player, final float panelDamage) {
		this.level = player.level();
		this.center = player.getBoundingBox().getCenter();
		this.yaw = Mth.wrapDegrees(player.getYRot());
		this.strikeDamage = SanaeKujiRules.strikeDamage(panelDamage);
		this.started = this.level.getGameTime();
		// The first charge falls due 20 ticks after the cast, and each later one 20 ticks after
		// the last.
		this.nextPayment = this.started + 20L;
		final Holder.Reference<DamageType> damage = this.level.registryAccess()
			.lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DAMAGE);
		this.source = new DamageSource(damage, player);
		syncViewers(player, this.started);
	}

	public static Component label() {
		return Component.translatable("spell.syrevel-relics.sanae_kuji_kiri")
			.withStyle(style -> style.withColor(0xADEAFF)
				.withInsertion(SanaeKujiRules.NAME_STYLE));
	}

	/**
	 * Returns false only when a due payment fails.
	 */
	boolean tick(final ServerPlayer player) {
		final long now = this.level.getGameTime();
		// A second call in the same game tick does nothing and reports the field as still alive.
		if (now == this.lastTick) {
			return true;
		}
		this.lastTick = now;
		final long age = now - this.started;
		if (now >= this.nextPayment) {
			if (!SanaeGoheiCast.pay(player, SanaeKujiRules.COST_PER_SECOND)) {
				return false;
			}
			this.nextPayment += 20L;
		}
		// Viewers are synced every 10 ticks, but the full resend happens only on multiples of
		// FIELD_REFRESH_TICKS.
		if (age % 10L == 0L) {
			syncViewers(player, now);
		}
		if (age % 20L == 0L) {
			// Drops cooldowns that ran out more than 40 ticks ago.
			this.nextBurst.values().removeIf(readyAt -> readyAt < now - 40L);
		}

		final double radius = SanaeKujiRules.radius(age);
		final boolean scan = age % 2L == 0L;
		// The query box is the cube around the sphere, and focus trims it to the sphere.
		if (scan) {
			final double side = radius * 2.0D;
			this.nearby = this.level.getEntitiesOfClass(LivingEntity.class,
				AABB.ofSize(this.center, side, side, side),
				entity -> eligible(player, entity)
					&& focus(entity.getBoundingBox(), radius) != null);
		}

		for (final Burst burst : this.bursts) {
			// The strike index equals the ticks since the burst began: a burst started at tick 100
			// strikes index 0 there inside startBursts, then indexes 1 to 8 on ticks 101 to 108.
			final int strike = (int) (now - burst.start);
			if (strike < SanaeKujiRules.STRIKE_COUNT) {
				hit(player, burst, strike, radius);
			}
		}
		// This runs after the strike loop, so a burst aged 8 still lands index 8 before it is
		// removed.
		this.bursts.removeIf(burst -> now - burst.start >= 8L);
		if (scan) {
			// New bursts start after the strike loop because startBursts already strikes their
			// index 0; starting them earlier would strike them twice this tick.
			startBursts(player, now, radius);
		}
		return true;
	}

	void end(final ServerPlayer player) {
		final long now = this.level.getGameTime();
		broadcast(packet(player, SanaeKujiPayload.Kind.END, now, this.center,
			SanaeKujiRules.radius(now - this.started)));
		this.viewers.clear();
		this.bursts.clear();
		this.nearby = List.of();
	}

	/**
	 * Players are never targets, whatever SanaeFaith reports.
	 */
	private static boolean eligible(final ServerPlayer player,
		final LivingEntity entity) {
		return !(entity instanceof Player) && SanaeFaith.isEnemy(player, entity);
	}

	/**
	 * Clusters ready targets greedily. The first in sort order anchors a burst, and every ready
	 * target whose projected offset lies within 3.15 across, 3.05 up and 2.85 deep of the anchor
	 * joins it and is given a cooldown of now + 8. Each burst is centered on its group's projected
	 * bounds.
	 */
	private void startBursts(final ServerPlayer player, final long now,
		final double radius) {
		final int firstNew = this.bursts.size();
		int available = Math.min(BURSTS_PER_SCAN,
			SanaeKujiRules.MAX_ACTIVE_BURSTS - firstNew);
		if (available == 0 || this.nearby.isEmpty()) {
			return;
		}
		final ArrayList<Target> ready = new ArrayList<>();
		for (final LivingEntity entity : this.nearby) {
			if (this.nextBurst.getOrDefault(entity.getId(), Long.MIN_VALUE) <= now
				&& eligible(player, entity)) {
				final Vec3 point = focus(entity.getBoundingBox(), radius);
				if (point != null) {
					ready.add(new Target(entity, point));
				}
			}
		}
		// Never-targeted enemies (Long.MIN_VALUE) come first, then those whose cooldown ended
		// earliest, then the closest, with the entity id breaking ties.
		ready.sort(Comparator
			.comparingLong((Target target) -> this.nextBurst.getOrDefault(
				target.entity.getId(), Long.MIN_VALUE))
			.thenComparingDouble(target -> target.point.distanceToSqr(this.center))
			.thenComparingInt(target -> target.entity.getId()));

		while (available-- > 0 && !ready.isEmpty()) {
			final Vec3 anchorOffset = ready.getFirst().point.subtract(this.center);
			final Plane plane = Plane.facing(anchorOffset, this.yaw);
			final Vec3 anchor = plane.project(anchorOffset);
			double minX = anchor.x;
			double maxX = anchor.x;
			double minY = anchor.y;
			double maxY = anchor.y;
			double minZ = anchor.z;
			double maxZ = anchor.z;
			double largestBody = 0.0D;
			final long repeat = SanaeKujiRules.nextBurst(now);
			final Iterator<Target> iterator = ready.iterator();
			while (iterator.hasNext()) {
				final Target target = iterator.next();
				final Vec3 point = plane.project(target.point.subtract(this.center));
				// The anchor always falls inside its own window, so each pass removes at least one
				// target.
				if (Math.abs(point.x - anchor.x) <= 3.15D
					&& Math.abs(point.y - anchor.y) <= 3.05D
					&& Math.abs(point.z - anchor.z) <= 2.85D) {
					minX = Math.min(minX, point.x);
					maxX = Math.max(maxX, point.x);
					minY = Math.min(minY, point.y);
					maxY = Math.max(maxY, point.y);
					minZ = Math.min(minZ, point.z);
					maxZ = Math.max(maxZ, point.z);
					final AABB box = target.entity.getBoundingBox();
					largestBody = Math.max(largestBody,
						0.5D * Math.max(box.getYsize(), Math.max(
							box.getXsize(), box.getZsize())));
					this.nextBurst.put(target.entity.getId(), repeat);
					iterator.remove();
				}
			}

			// Converts the group's projected midpoint back to world space; y needs no axis because
			// the plane only turns horizontally.
			final Vec3 origin = this.center
				.add(plane.right.scale((minX + maxX) * 0.5D))
				.add(0.0D, (minY + maxY) * 0.5D, 0.0D)
				.add(plane.normal.scale((minZ + maxZ) * 0.5D));
			final double halfSpan = Math.max(maxX - minX, maxY - minY) * 0.5D;
			final float pitch = (float) SanaeKujiRules.pitch(halfSpan, largestBody);
			// A single target gives a depth of 0.66, which is raised to 1.
			final double depth = Math.min(SanaeKujiRules.MAX_DEPTH,
				Math.max(1.0D, (maxZ - minZ) * 0.5D + 0.66D));
			final SanaeKujiRules.Cross[] sweep = SanaeKujiRules.sweep(now, player.getId(),
				origin.x, origin.y, origin.z);
			this.bursts.add(new Burst(origin, plane, sweep, pitch, depth, now));
			broadcast(new SanaeKujiPayload(SanaeKujiPayload.Kind.BURST,
				player.getId(), this.started, now, origin, plane.yaw,
				pitch));
		}
		// Only bursts added in this call strike index 0 here.
		for (int i = firstNew; i < this.bursts.size(); i++) {
			hit(player, this.bursts.get(i), 0, radius);
		}
	}

	private void hit(final ServerPlayer player, final Burst burst,
		final int index, final double radius) {
		final SanaeKujiRules.Cross cross = burst.sweep[index];
		final Plane plane = burst.plane;
		// Cut sounds play on strikes 0, 3 and 6, at the rotated position of that strike's cross.
		if (index % 3 == 0) {
			final Vec3 origin = burst.center
				.add(plane.right.scale(cross.right() * burst.pitch))
				.add(0.0D, cross.up() * burst.pitch, 0.0D)
				.add(plane.normal.scale(cross.depth() * burst.pitch));
			final float accent = index == 0 ? 1.19F : 1.08F;
			// Louder on the first strike and quieter as more bursts run. Four bursts give 1.19 /
			// 1.48, about 0.80, and index 6 gets pitch 1.102.
			final float volume = accent / (1.0F + (this.bursts.size() - 1) * 0.16F);
			final float pitch = 0.94F + index * 0.027F;
			this.level.playSound(null, origin.x, origin.y, origin.z,
				DivinitySounds.SANAE_KUJI_CUT, SoundSource.PLAYERS, volume,
				pitch);
		}

		for (final LivingEntity enemy : this.nearby) {
			if (!eligible(player, enemy)) {
				continue;
			}
			final AABB box = enemy.getBoundingBox();
			final Vec3 delta = plane.project(box.getCenter().subtract(burst.center));
			final double halfX = box.getXsize() * 0.5D;
			final double halfZ = box.getZsize() * 0.5D;
			// Half-extent of the axis-aligned box along the rotated axis: a plane at yaw 0 gives
			// halfX, and one at yaw 90 gives halfZ.
			final double halfRight = Math.abs(plane.right.x) * halfX
				+ Math.abs(plane.right.z) * halfZ;
			final double halfDepth = Math.abs(plane.normal.x) * halfX
				+ Math.abs(plane.normal.z) * halfZ;
			if (SanaeKujiRules.contact(cross, burst.pitch, burst.depth,
				delta.x, delta.y, delta.z, halfRight, box.getYsize() * 0.5D,
				halfDepth)
				&& focus(box, radius) != null) {
				// Keeps the later of the existing cooldown and burst start + 8, so a struck enemy
				// is not picked for a new burst before then.
				this.nextBurst.merge(enemy.getId(),
					SanaeKujiRules.nextBurst(burst.start), Math::max);
				enemy.hurtServer(this.level, this.source, this.strikeDamage);
			}
		}
	}

	/**
	 * Example: with the center at the origin and radius 5, a box spanning x from 5 to 7 that spans
	 * the center's y and z has its middle at x 6, so the clamped point at x 5 is returned.
	 */
	private Vec3 focus(final AABB box, final double radius) {
		final Vec3 midpoint = box.getCenter();
		final double radiusSquared = radius * radius;
		if (midpoint.distanceToSqr(this.center) <= radiusSquared) {
			return midpoint;
		}
		final Vec3 edge = new Vec3(
			Math.clamp(this.center.x, box.minX, box.maxX),
			Math.clamp(this.center.y, box.minY, box.maxY),
			Math.clamp(this.center.z, box.minZ, box.maxZ));
		return edge.distanceToSqr(this.center) <= radiusSquared ? edge : null;
	}

	/**
	 * canSend is checked first, so players that cannot receive the payload are never enrolled. add
	 * runs before refresh is read, so a new player is enrolled even on a refresh tick.
	 */
	private void syncViewers(final ServerPlayer player, final long now) {
		this.viewers.removeIf(viewer -> viewer.isRemoved()
			|| viewer.level() != this.level);
		final SanaeKujiPayload cue = packet(player, SanaeKujiPayload.Kind.FIELD,
			now, this.center, 0.0D);
		final boolean refresh = (now - this.started)
			% SanaeKujiRules.FIELD_REFRESH_TICKS == 0L;
		for (final ServerPlayer viewer : PlayerLookup.around(this.level,
			this.center, VIEW_DISTANCE)) {
			if (ServerPlayNetworking.canSend(viewer, SanaeKujiPayload.ID)
				&& (this.viewers.add(viewer) || refresh)) {
				ServerPlayNetworking.send(viewer, cue);
			}
		}
	}

	private void broadcast(final SanaeKujiPayload payload) {
		for (final ServerPlayer viewer : this.viewers) {
			// Repeats the viewer checks because the set is pruned only every 10 ticks.
			if (!viewer.isRemoved() && viewer.level() == this.level
				&& ServerPlayNetworking.canSend(viewer, SanaeKujiPayload.ID)) {
				ServerPlayNetworking.send(viewer, payload);
			}
		}
	}

	/**
	 * Payloads from this helper carry the cast yaw and start tick, with size 0 for FIELD and the
	 * current radius for END.
	 */
	private SanaeKujiPayload packet(final ServerPlayer player,
		final SanaeKujiPayload.Kind kind, final long tick, final Vec3 origin,
		final double size) {
		return new SanaeKujiPayload(kind, player.getId(), this.started, tick,
			origin, this.yaw, (float) size);
	}

	private record Target(LivingEntity entity, Vec3 point) {
	}

	private record Burst(Vec3 center, Plane plane, SanaeKujiRules.Cross[] sweep, double pitch,
		double depth, long start) {
	}

	/**
	 * right and normal are horizontal unit vectors at right angles to each other, and normal
	 * points along the yaw's facing.
	 */
	private record Plane(Vec3 right, Vec3 normal, float yaw) {
		static Plane facing(final Vec3 offset, final float fallback) {
			// Offsets within 0.5 blocks horizontally use the cast yaw. Example: offset (0, 0, 5)
			// gives yaw 0, right (1, 0, 0) and normal (0, 0, 1).
			final float yaw = offset.horizontalDistanceSqr() < 0.25D
				? fallback
				: (float) Math.toDegrees(Math.atan2(-offset.x, offset.z));
			final double angle = Math.toRadians(yaw);
			final Vec3 right = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
			return new Plane(right, new Vec3(-right.z, 0.0D, right.x), yaw);
		}

		/**
		 * Keeps the height unchanged and measures across along right and depth along normal.
		 */
		Vec3 project(final Vec3 delta) {
			return new Vec3(delta.dot(this.right), delta.y, delta.dot(this.normal));
		}
	}
}
