/*
 * Runs each temple's bell ritual as a timeline keyed to a per-temple counter kept in
 * CelestialTempleState. During the first 128 ticks eight cloud crystals appear, the boss is
 * summoned at SUMMON_TICK, and the particle sphere grows until BURST_TICK and then bursts outward.
 * After END_TICK the counter is cleared. tick advances every active counter once per server tick
 * and calls emitSphere, which draws the effects for the current counter value.
 */
package com.syrevel.relics.worldgen;

import com.syrevel.relics.entity.CelestialPhantomEntity;
import com.syrevel.relics.entity.CloudCrystalEntity;
import com.syrevel.relics.entity.ModEntities;
import com.syrevel.relics.particle.DivinityParticles;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * The bell-to-boss ceremony: eight cloud crystals, a growing spherical
 * particle lattice, the boss summon and a final burst with a white flash.
 */
public final class CelestialBellRitual {
	/**
	 * The phases in ticks are the summon at 160, the burst at 256 and the end at 456.
	 */
	public static final int SUMMON_TICK = 160;
	public static final int BURST_TICK = SUMMON_TICK + 96;
	public static final int END_TICK = BURST_TICK + 200;

	private CelestialBellRitual() {
	}

	public static Vec3 center(BlockPos temple) {
		return Vec3.atCenterOf(temple).add(0, 13, 0);
	}

	/**
	 * This is a name-based UUID built from the temple key, so a temple always yields the same boss
	 * id. The summon uses it to find a boss that already exists, and each crystal is prepared with
	 * it.
	 */
	public static UUID bossId(String temple) {
		return UUID.nameUUIDFromBytes(
				("celestial_bell/" + temple).getBytes(StandardCharsets.UTF_8));
	}

	public static void tick(MinecraftServer server, ServerLevel world) {
		var state = CelestialTempleState.get(server);
		for (var entry : state.entries().entrySet()) {
			var b = entry.getValue();
			int tick = b.ritualTicks();
			// A negative counter means no ritual is running for this temple.
			if (tick < 0)
				continue;
			CelestialTempleBattle.dissolve(world, b, tick);
			Vec3 center = center(b.center());
			// Ticks 0, 16, …, 112 each place one crystal, eight in all. Their angles sit half a
			// step off the axes: 22.5°, 67.5°, and so on around the pillar circle.
			if (tick < 128 && tick % 16 == 0) {
				int i = tick / 16;
				double angle = (i + 0.5) * Math.PI / 4.0;
				int x = (int) Math.round(Math.cos(angle) * CelestialTempleBuilder.PILLAR_RADIUS);
				int z = (int) Math.round(Math.sin(angle) * CelestialTempleBuilder.PILLAR_RADIUS);
				// A crystal sits 3 to 7 blocks above the centre: floorMod gives 0–4, plus 1, plus
				// the 2 in the offset. For example, slot 2 with i = 1 gives 1 + (5 mod 5) = 1, so
				// it sits 3 blocks up.
				int height = 1 + Math.floorMod(b.slot() + i * 3, 5);
				var crystal = new CloudCrystalEntity(ModEntities.CLOUD_CRYSTAL, world);
				crystal.setPos(Vec3.atBottomCenterOf(b.center().offset(x, height + 2, z)));
				crystal.prepare(bossId(entry.getKey()), BlockPos.containing(center));
				world.addFreshEntity(crystal);
			}
			if (tick == SUMMON_TICK) {
				world.getChunk(b.center()); // load the temple chunk before looking up the boss
				// The boss is only spawned when no entity with its id is loaded, so an existing
				// boss is not duplicated.
				if (world.getEntity(bossId(entry.getKey())) == null) {
					var boss = new CelestialPhantomEntity(ModEntities.CELESTIAL_PHANTOM, world);
					boss.setUUID(bossId(entry.getKey()));
					boss.snapTo(center.x, center.y, center.z, 180.0f, 0.0f);
					boss.startEntrance();
					if (!world.addFreshEntity(boss))
						continue; // the tick is not advanced, so the summon is retried
				}
			}
			emitSphere(world, center, tick);
			// At END_TICK that tick is still processed, with emitSphere drawing nothing, and the
			// counter then becomes -1.
			state.ritualTick(entry.getKey(),
					tick >= END_TICK ? -1 : tick + 1);
		}
	}

	public static void emitSphere(ServerLevel world, Vec3 center, int tick) {
		if (tick == BURST_TICK) {
			world.playSound(null, center.x, center.y, center.z,
					SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.0f, 0.75f);
			world.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFE6F7FF),
					center.x, center.y, center.z, 1, 0, 0, 0, 0);
		}
		// Particles are drawn only on even ticks, and never at or after END_TICK.
		if ((tick % 2) != 0 || tick >= END_TICK)
			return;
		boolean burst = tick >= BURST_TICK;
		float progress = Math.min(1.0f, tick / (float) BURST_TICK);
		float buildup = Math.min(1.0f, tick / (float) SUMMON_TICK);
		// This is smoothstep easing. At tick 80, buildup is 0.5 and eased is 0.5, so the count is
		// 24 + 381 × 0.5 = 214.5, which rounds to 215.
		float eased = buildup * buildup * (3.0f - 2.0f * buildup);
		// peak is 405 points, reached from SUMMON_TICK on.
		int peak = 180 + Math.round(45.0f * 5.0f);
		// During the burst the count falls linearly: 750 at BURST_TICK, 375 sixteen ticks later,
		// and 0 from 32 ticks on. A zero count skips the loop, so the division by count is never
		// reached.
		int count = burst
				? ((tick - BURST_TICK < 32)
						? Math.round(750.0f * (1.0f - (tick - BURST_TICK) / 32.0f))
						: 0)
				: Math.round(24.0f + (peak - 24) * eased);
		// Before the burst the radius eases from 2 to 10 blocks by BURST_TICK. After it the radius
		// grows 0.24 blocks per tick, reaching 17.2 blocks 30 ticks in.
		double radius = burst
				? 10.0 + (tick - BURST_TICK) * 0.24
				: 2.0f + 8.0f * (progress * progress * (3.0f - 2.0f * progress));
		// Points spread over the sphere along a golden-angle spiral.
		for (int i = 0; i < count; i++) {
			double y = 1.0 - 2.0 * (i + 0.5) / count;
			double angle = i * 2.3999632297 + tick * 0.07;
			var direction = new Vec3(
					Math.sqrt(1.0 - y * y) * Math.cos(angle),
					y,
					Math.sqrt(1.0 - y * y) * Math.sin(angle));
			var pos = center.add(direction.scale(radius));
			// One roll of 0–19 sets both colours. Sparks are white for 0–14 and blue for 15–19;
			// clouds are gold for 0, white for 1–14 and blue for 15–19.
			int choice = world.getRandom().nextInt(20);
			var particle = choice < 15 ? DivinityParticles.RITUAL_SPARK_WHITE
					: DivinityParticles.RITUAL_SPARK_BLUE;
			// Clouds go on every 20th point and sparks on every 4th, so 405 points give 21 clouds
			// and 102 sparks.
			if (i % 20 == 0) {
				var cloud = choice == 0 ? DivinityParticles.RITUAL_GOLD
						: choice < 15 ? DivinityParticles.RITUAL_WHITE : DivinityParticles.RITUAL_BLUE;
				// With a count of zero, sendParticles takes the offset as the direction of motion
				// and the last argument as speed. The particles therefore move outward along the
				// sphere normal, slowly before the burst and fast during it.
				world.sendParticles(cloud, pos.x, pos.y, pos.z, 0,
						direction.x, direction.y, direction.z, burst ? 0.78 : 0.008);
			}
			if (i % 4 == 0) {
				world.sendParticles(particle, pos.x, pos.y, pos.z, 0,
						direction.x, direction.y, direction.z, burst ? 0.96 : 0.008);
			}
		}
		// The chime sounds every 40 ticks until the burst, and its pitch rises from 0.7 at tick 0
		// to 1.2625 at tick 240.
		if (!burst && tick % 40 == 0) {
			world.playSound(null, center.x, center.y, center.z,
					SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS,
					1.0f, 0.7f + progress * 0.6f);
		}
	}
}
