package com.syrevel.relics.skill;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Rules for Hisou Sword's sword-qi projectile. */
public final class HisouSwordQiRules {
    public static final int VARIANTS = 3;
    public static final int COOLDOWN_TICKS = 5;
    /**
     * 32 ticks. At SPEED 2.1 the 40-block range is reached after 20 steps (19 full steps plus a
     * final 0.1), well before the lifetime runs out.
     */
    public static final int MAX_LIFETIME = 4 * 8;
    public static final int LAUNCH_ARC_TICKS = 12;
    public static final float MODEL_DEPTH_SCALE = 0.2F;
    public static final float DAMAGE_PER_TICK = 5F;
    public static final double SPEED = 2.1;
    public static final double RANGE = 40.0;
    public static final double HALF_WIDTH = 16.0 / 16.0, HALF_HEIGHT = 24.0 / 16.0;
    public static final double HALF_DEPTH = 0.01600000023841858;
    /** Model yaw offset in degrees. */
    public static final double MODEL_YAW = 90D;

    private HisouSwordQiRules() {
    }

    /** Surviving distance can provide a smaller final step without overshooting the range. */
    public static double step(double traveled) {
        // Never negative. For example, 39.9 travelled gives a final step of 0.1.
        return Math.max(0.0, Math.min(SPEED, RANGE - traveled));
    }

    /** Lifetime or the range endpoint ends the projectile. */
    public static boolean expired(int age, double traveled) {
        return age >= MAX_LIFETIME || !Double.isFinite(traveled)
                || traveled >= 39.9999999;
    }

    /** Half-size of the world-space box enclosing the rotated projectile. */
    public record Extents(double x, double y, double z) {
    }

    public static Extents extents(double yawDegrees, double pitchDegrees, double rollDegrees) {
        double yaw = Math.toRadians(yawDegrees), pitch = Math.toRadians(pitchDegrees),
                roll = Math.toRadians(rollDegrees);
        double sy = Math.sin(yaw), cy = Math.cos(yaw), sp = Math.sin(pitch), cp = Math.cos(pitch),
                sr = Math.sin(roll), cr = Math.cos(roll);
        // Right, up and forward axes of the rotated projectile.
        double rx = cy * cr - sy * sp * sr, ry = cp * sr, rz = sy * cr + cy * sp * sr;
        double hx = -cy * sr - sy * sp * cr, hy = cp * cr, hz = -sy * sr + cy * sp * cr;
        double fx = -sy * cp, fy = -sp, fz = cy * cp;
        // Each world half-extent sums the absolute axis projections times their half-lengths. With
        // zero rotation this gives (0.016, 1.5, 1.0).
        return new Extents(
                Math.abs(fx) * HALF_WIDTH + Math.abs(hx) * HALF_HEIGHT + Math.abs(rx) * HALF_DEPTH,
                Math.abs(fy) * HALF_WIDTH + Math.abs(hy) * HALF_HEIGHT + Math.abs(ry) * HALF_DEPTH,
                Math.abs(fz) * HALF_WIDTH + Math.abs(hz) * HALF_HEIGHT + Math.abs(rz) * HALF_DEPTH);
    }

    /** Entities already struck by a projectile in the current server tick. */
    public static final class TickContacts {
        private final Set<UUID> struck = new HashSet<>();
        private long tick = Long.MIN_VALUE;

        /**
         * Must be called each tick before contains or record. Repeating it within the same tick
         * keeps the set.
         */
        public void beginTick(long tick) {
            // A new tick clears the previous tick's contacts.
            if (this.tick != tick) {
                struck.clear();
                this.tick = tick;
            }
        }

        public boolean contains(UUID id) {
            return struck.contains(id);
        }

        /**
         * Returns false if the entity was already recorded this tick.
         */
        public boolean record(UUID id) {
            return struck.add(id);
        }
    }

    /** Latest launch flash, fading out over LAUNCH_ARC_TICKS. */
    public static final class LaunchFlash {
        private long shot = Long.MIN_VALUE;
        private double received = Double.NaN;
        private boolean offhand;

        public void receive(long shot, double now, boolean offhand) {
            // Only a newer launch replaces the current flash.
            if (shot <= this.shot || !Double.isFinite(now)) return;
            this.shot = shot;
            received = now;
            this.offhand = offhand;
        }

        /**
         * A NaN receipt time or a now earlier than receipt gives 0. Otherwise it fades linearly,
         * for example to 0.5 six ticks after receipt.
         */
        public double opacity(double now) {
            double age = now - received;
            return Double.isFinite(age) && age >= 0
                    ? Math.max(0.0, 1.0 - age / LAUNCH_ARC_TICKS) : 0.0;
        }

        public boolean offhand() {
            return offhand;
        }

        public long seed() {
            return shot;
        }
    }
}
