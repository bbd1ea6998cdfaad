/*
 * Keeps looping elytra-flight sounds attached to nearby barrage projectiles. Each client tick
 * picks the two closest active swords and the two closest meteors within 40 blocks. It starts a
 * sound for each newly picked projectile. It stops and forgets sounds whose projectile left the
 * selection or whose sound has ended.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.entity.CelestialBarrageEntity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** Plays flight sounds for the two nearest sword and the two nearest meteor projectiles. */
public final class CelestialProjectileSounds
{
	/**
	 * Holds the sounds currently playing, keyed by entity id; only tick adds or removes entries.
	 */
	private static final Map<Integer, FlightSound> ACTIVE = new HashMap<>();
	public static void initialize() { ClientTickEvents.END_CLIENT_TICK.register(CelestialProjectileSounds::tick); }

	private static final class FlightSound extends AbstractTickableSoundInstance
	{
		private final CelestialBarrageEntity entity; private int ticks;
		/**
		 * Starts almost silent at the projectile's position; swords play at a higher pitch than
		 * meteors.
		 */
		FlightSound(CelestialBarrageEntity e) { super(SoundEvents.ELYTRA_FLYING, SoundSource.HOSTILE, SoundInstance.createUnseededRandom()); entity = e; looping = true; delay = 0; volume = 0.01F; pitch = e.kind() == CelestialBarrageEntity.SWORD ? 1.15F : 0.85F; updatePosition(); }
		private void updatePosition() { x = entity.getX(); y = entity.getY(); z = entity.getZ(); }
		/**
		 * Volume rises by 0.025 per tick to a 0.20 cap after 8 ticks. The sound stops itself once
		 * its projectile is removed or goes back to waiting.
		 */
		@Override public void tick() { if (entity.isRemoved() || entity.waiting() > 0) stop(); else { updatePosition(); volume = Math.min(0.20F, (++ticks) * 0.025F); } }
	}

	private static void tick(Minecraft client)
	{
		// With no world or player, every tracked sound is stopped so none linger after leaving a
		// world.
		if (client.level == null || client.player == null) { ACTIVE.values().forEach(client.getSoundManager()::stop); ACTIVE.clear(); return; }
		List<CelestialBarrageEntity> candidates = client.level.getEntitiesOfClass(CelestialBarrageEntity.class, client.player.getBoundingBox().inflate(40.0), candidate -> !candidate.isRemoved() && candidate.waiting() == 0 && (candidate.kind() == CelestialBarrageEntity.SWORD || candidate.kind() == CelestialBarrageEntity.METEOR));
		// Sorting nearest first lets the loop below take the closest of each kind just by
		// counting.
		candidates.sort(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(client.player)));
		HashSet<Integer> selected = new HashSet<>(); int swords = 0, meteors = 0;
		// The post-increment counters admit only the first two of each kind. A projectile already
		// playing keeps its existing sound rather than restarting it.
		for (CelestialBarrageEntity e : candidates) { if ((e.kind() == CelestialBarrageEntity.SWORD ? swords++ < 2 : meteors++ < 2)) { selected.add(e.getId()); if (!ACTIVE.containsKey(e.getId())) { FlightSound sound = new FlightSound(e); ACTIVE.put(e.getId(), sound); client.getSoundManager().play(sound); } } }
		// An entry stays only while it is still selected and its sound hasn't stopped. Everything
		// else is stopped and removed.
		ACTIVE.entrySet().removeIf(entry -> { if (selected.contains(entry.getKey()) && !entry.getValue().isStopped()) return false; client.getSoundManager().stop(entry.getValue()); return true; });
	}
}
