/*
 * Provides the day-cycle arithmetic on a 24000-tick day: the night window, the expiry two nights
 * ahead, and the weighted variant pick.
 */
package com.syrevel.relics.skill;

public final class PhantomEyeRules {
	public static final int ATTEMPT_INTERVAL = 1000;
	public static final int ATTEMPTS_PER_ROUND = 4;
	public static final int TOTAL_WEIGHT = 50 + 40 + 20;
	public static final float SPAWN_CHANCE = 0.40f;

	private PhantomEyeRules() {}

	public static long expiresAt(long overworldClockTime) {
		long day = Math.floorDiv(overworldClockTime, 24000L);
		// From 23000 onward the day counts as the next one. For example, clock 23500 gives day 1,
		// so the effect expires at 3·24000+23000 = 95000.
		if (Math.floorMod(overworldClockTime, 24000L) >= 23000L) day++;
		// Lasts until tick 23000 (end of night) two days later.
		return (day + 2L) * 24000L + 23000L;
	}

	public static boolean night(long overworldClockTime) {
		long daytime = Math.floorMod(overworldClockTime, 24000L);
		return daytime >= 13000L && daytime < 23000L;
	}
	/**
	 * The comparison is strict, so the effect ends exactly at the expiry tick.
	 */
	public static boolean active(long overworldClockTime, long expiresAt) { return expiresAt > overworldClockTime; }
	public static int variant(int weightedRoll) { return weightedRoll < 50 ? 0 : weightedRoll < 90 ? 1 : 2; }
}
