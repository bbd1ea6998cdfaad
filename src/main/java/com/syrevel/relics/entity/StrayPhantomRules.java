/*
 * Holds the stray phantom's tuning constants and pure helpers for its orbit velocity, rider rolls,
 * recovery delay, dive rule and damage. Rolls from the caller's random source are clamped into
 * range here.
 */
package com.syrevel.relics.entity;

import net.minecraft.world.Difficulty;
import net.minecraft.world.phys.Vec3;

public final class StrayPhantomRules {
    public static final double SPEED_MULTIPLIER = 1.3;
    public static final double SIZE_MULTIPLIER = 1.5;
    public static final double ORBIT_RADIUS = 5.0;
    public static final double ORBIT_SPEED_FACTOR = 0.6;
    public static final int EXPERIENCE = 45;

    private StrayPhantomRules() {}

    /**
     * Sums a tangent of 0.8 in the orbit direction, a radial pull of 0.8 per block of error from
     * radius 5 capped at 1.2, and a vertical pull capped at 0.6, then scales by 0.78. At radius 3
     * the pull is 1.6, capped to 1.2 outward. A zero radius uses +X.
     */
    public static Vec3 orbitVelocity(Vec3 offset, double height, int direction) {
        Vec3 radial = new Vec3(offset.x, 0.0, offset.z);
        double radius = radial.length();
        radial = radius < 1.0e-5 ? new Vec3(1.0, 0.0, 0.0) : radial.scale(1.0 / radius);
        double correction = Math.clamp((ORBIT_RADIUS - radius) * 0.8, -1.2, 1.2);
        return new Vec3(-radial.z, 0.0, radial.x).scale(direction * 0.8)
                .add(radial.scale(correction))
                .add(0.0, Math.clamp((height - offset.y) * 0.4, -0.6, 0.6), 0.0)
                .scale(0.78);
    }

    public static int bowPower(int roll) {
        return 4 + Math.clamp(roll, 0, 2);
    }

    public static float arrowDivergence(float vanilla) {
        // Returns a quarter of the given divergence.
        return vanilla * 0.25F;
    }

    public static boolean skeletonRider(int roll) {
        return roll < 80;
    }

    public static int recoveryTicks(int roll) {
        return 40 + Math.clamp(roll, 0, 20);
    }

    public static boolean canDive(boolean riderAlive, int recoveryTicks, boolean visible) {
        return !riderAlive && recoveryTicks == 0 && visible;
    }

    public static float damage(Difficulty difficulty) {
        return switch (difficulty) {
            // Peaceful deals no damage.
            case PEACEFUL -> 0.0F;
            case EASY -> 7.0F;
            case NORMAL -> 9.0F;
            case HARD -> 11.0F;
        };
    }
}
