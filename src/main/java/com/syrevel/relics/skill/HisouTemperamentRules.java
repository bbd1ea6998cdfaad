package com.syrevel.relics.skill;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Pure Temperament arithmetic, keeping overflow and cost testable without a world. */
public final class HisouTemperamentRules {
    public static final int UNITS_PER_POINT = 20;
    /**
     * All amounts are in units, 20 per point, so MAX is 2000 units.
     */
    public static final int MAX = 100 * UNITS_PER_POINT;
    public static final int MELEE_GAIN = 4 * UNITS_PER_POINT;
    public static final int KILL_GAIN = 15 * UNITS_PER_POINT;
    public static final int QI_COST = 3 * UNITS_PER_POINT;
    /**
     * Integer arithmetic: 2 × 20 / 5 = 8 units, 0.4 points per tick.
     */
    public static final int SLAM_COST_PER_TICK = 2 * UNITS_PER_POINT / 5;
    public static final int CREATIVE_REGEN_PER_TICK = 5 * UNITS_PER_POINT;
    public static final int FULL_FOOD_REGEN_PER_TICK = 2;

    public static int clamp(int amount) {
        return Math.clamp(amount, 0, MAX);
    }

    public static int gain(int amount, int reward) {
        // Adds in `long` to avoid overflow; a negative reward counts as 0.
        return Math.clamp((long) clamp(amount) + Math.max(0, reward), 0, MAX);
    }

    /// Non-negative remainder for an affordable action, or `-1` when it cannot be paid.
    public static int spend(int amount, int cost) {
        amount = clamp(amount);
        // A negative cost is refused, so spending can never add.
        return cost >= 0 && amount >= cost ? amount - cost : -1;
    }

    public static int filledPixels(double amount, int width) {
        // Example: 1000 units at width 80 fills 40 pixels; a negative width fills 0.
        return (int) Math.round(Math.clamp(amount, 0.0D, MAX) / MAX * Math.max(0, width));
    }

    /// Remembers each player's last credited tick, so a tick is credited at most once.
    public static final class MeleeCredits {
        private final Map<UUID, Long> ticks = new HashMap<>();

        public boolean record(UUID player, long tick) {
            // `put` returns the previous tick. The result is true on the first record and whenever
            // the tick differs from the last one.
            return !Long.valueOf(tick).equals(ticks.put(player, tick));
        }

        public void forget(UUID player) {
            ticks.remove(player);
        }

        public void clear() {
            ticks.clear();
        }
    }

    private HisouTemperamentRules() {
    }
}
