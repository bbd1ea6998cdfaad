/*
 * Static tuning and decision helpers for the charging phantom: when a dive may start, flight
 * speed, orbit size, recovery length, rider kind, ram damage, a search for a clear escape offset,
 * and a swept contact test. None of them keeps state, and randomness arrives as integers already
 * drawn by the caller, so each result depends only on its arguments.
 */
package com.syrevel.relics.entity;

import java.util.function.Predicate;

import net.minecraft.world.Difficulty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ChargingPhantomRules {
    /**
     * SPEED_MULTIPLIER scales the move control's desired velocity; SIZE_MULTIPLIER is the base of
     * the SCALE attribute.
     */
    public static final double SPEED_MULTIPLIER = 2.88D;
    public static final double SIZE_MULTIPLIER = 1.7D;
    public static final int EXPERIENCE = 120;

    private ChargingPhantomRules() {}

    /**
     * Needs no recovery left, sight and 60 orbit ticks, plus either half a lap (π radians of
     * travel) while at least 4 blocks above the target, or 200 orbit ticks as a fallback.
     */
    public static boolean readyToDive(int orbitTicks, int recoveryTicks, double orbitTravel,
            double altitudeAboveTarget, boolean lineOfSight) {
        return recoveryTicks == 0 && lineOfSight && orbitTicks >= 60
                && ((orbitTravel >= Math.PI && altitudeAboveTarget >= 4.0D) || orbitTicks >= 200);
    }

    public static float flightSpeed(boolean charging, int chargeTicks) {
        // Charging speed grows from 0.8 by 0.05 per tick up to 1.8 at 20 ticks, e.g. 1.3 after 10;
        // otherwise it is 0.48.
        return charging ? 0.8F + Math.min(1.0F, Math.max(0, chargeTicks) / 20.0F) : 0.48F;
    }

    public static double orbitRadius(int selector) {
        // Selector 0 to 6 yields 12.8 to 17.6 blocks.
        return (16 + selector) * 0.8D;
    }

    /**
     * Chooses the candidate most aligned with the blocked intention while preferring open space.
     * Returns null when no candidate offset is clear.
     */
    public static Vec3 escapeOffset(Vec3 egocentricTarget, Predicate<Vec3> clear) {
        Vec3 intent = egocentricTarget.normalize();
        Vec3 best = null;
        double bestScore = -Double.MAX_VALUE;
        // At radii 4, 2 and 1, candidates are eight compass directions, each tilted down, level or
        // up (45 degrees after normalizing), plus straight up and straight down.
        for (double distance : new double[] {4.0D, 2.0D, 1.0D}) {
            for (int vertical = -1; vertical <= 1; vertical++) {
                for (int step = 0; step < 8; step++) {
                    double angle = step * Math.PI / 4.0D;
                    Vec3 direction = new Vec3(Math.cos(angle), vertical, Math.sin(angle)).normalize();
                    Vec3 candidate = direction.scale(distance);
                    // Score is alignment plus 0.15 per block of distance plus 0.12 per unit of
                    // tilt, so a level move straight at the intent at radius 4 scores 1.6; the
                    // predicate runs only for a candidate that would beat the best so far.
                    double score = direction.dot(intent) + distance * 0.15D + vertical * 0.12D;
                    if (score > bestScore && clear.test(candidate)) {
                        best = candidate;
                        bestScore = score;
                    }
                }
            }
            for (int vertical : new int[] {1, -1}) {
                Vec3 candidate = new Vec3(0.0D, vertical * distance, 0.0D);
                double score = candidate.normalize().dot(intent) + distance * 0.15D + vertical * 0.12D;
                if (score > bestScore && clear.test(candidate)) {
                    best = candidate;
                    bestScore = score;
                }
            }
        }
        return best;
    }

    /**
     * Ram damage is treated as already difficulty scaled.
     */
    public static float damage(Difficulty difficulty) {
        return switch (difficulty) {
            case PEACEFUL -> 0.0F;
            case EASY -> 10.0F;
            case NORMAL -> 12.0F;
            case HARD -> 15.0F;
        };
    }

    public static int recoveryTicks(int randomOffset) {
        // Offsets 0 to 20 give 60 to 80 ticks.
        return 60 + randomOffset;
    }

    public static boolean zombieRider(int randomPercent) {
        return randomPercent < 60;
    }

    public static boolean touches(Vec3 previous, Vec3 current, AABB target,
            double hitboxWidth, double hitboxHeight) {
        // The target box grows by half the mob's size plus 0.2 on each side (1.2 for size 2), so
        // testing only centre points approximates box overlap; clip catches a segment that crosses
        // the box with both ends outside.
        AABB reach = target.inflate(hitboxWidth / 2.0D + 0.2D,
                hitboxHeight / 2.0D + 0.2D, hitboxWidth / 2.0D + 0.2D);
        return reach.contains(previous) || reach.contains(current) || reach.clip(previous, current).isPresent();
    }
}
