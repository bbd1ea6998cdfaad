/*
 * Tuning constants and pure decision helpers for the bomber. Cycle moves from BOMB to RELOAD after
 * each drop and back after 120 ticks, entering RAM on low health or when a drop happens with all 9
 * reloads used.
 */
package com.syrevel.relics.entity;

import net.minecraft.world.Difficulty;

public final class B2PhantomRules {
    public static final double SPEED_MULTIPLIER = 2.0D;
    public static final double SIZE_MULTIPLIER = 1.8D;
    public static final int EXPERIENCE = 40;
    public static final int MAX_RELOADS = 9;
    public static final int RELOAD_TICKS = 120;
    public static final int DROP_DELAY = 20;
    public static final double RELOAD_RADIUS = 14.0D;
    public static final double RELOAD_SPEED_FACTOR = 0.36D;

    public static boolean charged(boolean raining, boolean thundering, int percentileRoll) {
        // Rolls 0..99 against 50 in rain without thunder, else against 10; a roll of 49 in plain
        // rain is charged.
        int chance = raining && !thundering ? 50 : 10;
        return percentileRoll < chance;
    }

    /**
     * Squared horizontal distance up to 25 (5 blocks) and 4..12 blocks above the target.
     */
    public static boolean dropZone(double horizontalDistanceSquared, double heightAboveTarget) {
        return horizontalDistanceSquared <= 25.0D
                && heightAboveTarget >= 4.0D
                && heightAboveTarget <= 12.0D;
    }

    public static float damage(Difficulty difficulty) {
        return switch (difficulty) {
            case PEACEFUL -> 0.0F;
            case EASY -> 6.0F;
            case NORMAL -> 8.0F;
            case HARD -> 10.0F;
        };
    }

    public static int recoveryTicks(int randomPercent) {
        // Clamped so the result is always 40..60 ticks.
        return 40 + Math.clamp(randomPercent, 0, 20);
    }

    public enum Phase { BOMB, RELOAD, RAM }

    public static final class Cycle {
        public Phase phase = Phase.BOMB;
        public int reloads, reloadTicks, dropTicks;

        public void checkHealth(float health, float maxHealth) {
            if (health < maxHealth * 0.5F) {
                phase = Phase.RAM;
                dropTicks = 0;
            }
        }

        public boolean aim(boolean observerValid) {
            // Counts consecutive valid ticks; one invalid tick restarts the count.
            dropTicks = observerValid ? dropTicks + 1 : 0;
            return phase == Phase.BOMB && dropTicks >= DROP_DELAY;
        }

        public void payloadGone() {
            dropTicks = 0;
            reloadTicks = 0;
            // Reloads start at 0, so the initial bomb plus 9 reloads allows 10 drops before RAM.
            phase = reloads >= MAX_RELOADS ? Phase.RAM : Phase.RELOAD;
        }

        public boolean tickReload() {
            // Stays true every tick past 120 until reloaded() resets the counter.
            return phase == Phase.RELOAD && ++reloadTicks >= RELOAD_TICKS;
        }

        public void reloaded() {
            reloads++;
            reloadTicks = 0;
            dropTicks = 0;
            phase = Phase.BOMB;
        }
    }

    private B2PhantomRules() {}
}
