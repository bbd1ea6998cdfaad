package com.syrevel.relics.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.multiplayer.ClientLevel;

/** Shared clock for the pocket watch hands. */
public final class PocketWatchClock {

	public static final int DAY_TICKS = 24000;
	public static final int HOUR = 2;
	public static final int MINUTE = 24;
	private static Sample sample;
	private record Sample(ClientLevel level, long tick, boolean running) {}

	private PocketWatchClock() {}

	public static void initialize() {
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			ClientLevel level = client.level;
			if (level == null) { sample = null; return; }
			long tick = worldTick(level);
			// Running is true only when the world tick advanced by exactly one since the last
			// client tick in the same level. A pause or a time jump stops interpolation.
			sample = new Sample(level, tick,
					sample != null && sample.level() == level && tick - sample.tick() == 1L);
		});
	}

	/** Time of day in ticks, interpolated by the partial tick while the clock is advancing. */
	public static double time(ClientLevel level, float delta) {
		if (level == null) return 0;
		long tick = worldTick(level);
		if (sample == null || sample.level() != level || sample.tick() != tick || !sample.running()) {
			// floorMod keeps the result in 0..23999 even for negative ticks.
			return Math.floorMod(tick, DAY_TICKS);
		}
		// Interpolation lags one tick: tick 1000 with delta 0.25 gives 999.25. Just after the day
		// wraps, the value can dip below zero. angle() takes only the fractional turn, so it copes
		// with that.
		return Math.floorMod(tick, DAY_TICKS) - 1 + Math.clamp(delta, 0F, 1F);
	}

	private static long worldTick(ClientLevel level) {
		return level.dimensionType().defaultClock().isPresent()
				? level.getDefaultClockTime() : level.getOverworldClockTime();
	}

	/** Continuous angle for one revolution per {@code turnsPerDay} (here 12 hours or one hour). */
	public static float angle(double worldTime, int turnsPerDay) {
		// At worldTime 0 the offset gives 0.5 turns for the hour hand (6000 × 2 / 24000).
		double turns = (worldTime + 6_000D) * turnsPerDay / DAY_TICKS;
		return (float) (-Math.PI * 2D * (turns - Math.floor(turns)));
	}
}
