/*
 * Holds the pure calculations and tuning constants for seeking spikes: orbit paths derived from a
 * UUID, homing turns, charge timing, hit bookkeeping, damage, wither time and aura particle
 * counts. All methods are static except those in HomingMotion and HitHistory, which keep state per
 * instance. HomingMotion carries angular velocity and speed from one advance call to the next, and
 * coast resets both values.
 */
package com.syrevel.relics.skill;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.joml.Vector3d;

/** Pure calculations for Seeking Spike behaviour. */
public final class SeekingSpikeRules {
    public static final int INTERVAL = 6;
    public static final int MAX_STORED = 40;
    public static final int MAX_HITS = 3;
    public static final int LIFETIME = 100;
    public static final double SEEK_RANGE = 96;
    public static final double CONTINUOUS_SPEED = 1.62;
    public static final double CHARGED_SPEED = .495;
    public static final double MODEL_LENGTH = 66.24;
    public static final double MODEL_SCALE_Y = .325;
    public static final double MUZZLE_DISTANCE = 1.05;
    public static final double TRAIL_LENGTH = 20.28;

    private SeekingSpikeRules() {
    }

    /**
     * Derives per-spike constants from the UUID's low 64 bits. Bits 8–15 set the speed to
     * 0.017–0.026, bit 0 sets the direction, bits 16–23 set a tilt from 0 to π/2, and bits 24–39
     * set a plane angle. The value (bits >>> 40) % 3 selects a mode, and mode 2 also makes the
     * plane precess. The phase starts at atan2(z, x), so the radius hypot(x, z) of the given
     * offset is kept.
     */
    public static Vector3d hoverOffset(java.util.UUID id, double x, double y, double z, double time) {
        long bits = id.getLeastSignificantBits();
        double speed = .017 + ((bits >>> 8) & 0xff) / 255.0 * .009;
        double direction = (bits & 1) == 0 ? 1 : -1;
        double phase = time * speed * direction + Math.atan2(z, x);
        double tilt = Math.acos(((bits >>> 16) & 0xff) / 255.0);
        double plane = ((bits >>> 24) & 0xffff) / 65535.0 * Math.PI * 2;
        int mode = (int) ((bits >>> 40) % 3);
        if (mode == 2)
            plane += time * .003 * direction;
        // Takes a point on a circle of this radius, tilts it out of the horizontal by tilt, then
        // turns it about the vertical by plane. A tilt of 0, when bits 16–23 are 255, gives a flat
        // circle at height y.
        double radius = Math.hypot(x, z);
        double cosPart = radius * Math.cos(phase), sinPart = radius * Math.sin(phase);
        double flat = sinPart * Math.cos(tilt);
        return new Vector3d(cosPart * Math.cos(plane) - flat * Math.sin(plane), y + sinPart * Math.sin(tilt),
                cosPart * Math.sin(plane) + flat * Math.cos(plane));
    }

    public static int lifetime(boolean charged) {
        return charged ? 240 : LIFETIME;
    }

    /** Each lock adds a fixed penalty on top of the squared distance. */
    public static double targetScore(int locks, double distanceSquared) {
        // 9217 is one more than 96 squared, and 96 is SEEK_RANGE. Within that range, one extra
        // lock therefore outweighs any difference in distance: one lock at distance 0 scores 9217,
        // while no locks at distance 96 scores 9216.
        return locks * 9217d + distanceSquared;
    }

    /** Rotates the current direction towards the desired one by at most maxAngle; returns a unit vector. */
    public static Vector3d steer(Vector3d current, Vector3d desired, double maxAngle) {
        Vector3d from = new Vector3d(current).normalize(), to = new Vector3d(desired).normalize();
        // The dot product is clamped so that rounding cannot push it outside [-1, 1] and make acos
        // return NaN.
        double angle = Math.acos(Math.max(-1, Math.min(1, from.dot(to))));
        if (angle <= maxAngle)
            return to;
        Vector3d axis = new Vector3d(from).cross(to);
        // When the vectors are parallel or opposite, their cross product is zero. A perpendicular
        // axis is then used instead, taken against world up unless from is nearly vertical.
        if (axis.lengthSquared() < 1e-10)
            axis.set(from).cross(Math.abs(from.y) < .9 ? new Vector3d(0, 1, 0) : new Vector3d(1, 0, 0));
        axis.normalize();
        return from.rotateAxis(maxAngle, axis.x, axis.y, axis.z).normalize();
    }

    /**
     * Stateful homing servo: turns rather than snaps, with more turn rate
     * at close range.
     */
    public static final class HomingMotion {
        private final Vector3d angularVelocity = new Vector3d();
        private double speed = CHARGED_SPEED;

        /**
         * Returns a new velocity and leaves the argument unchanged. The result always has length
         * equal to the updated speed.
         */
        public Vector3d advance(Vector3d velocity, Vector3d displacement, double dt) {
            if (displacement.lengthSquared() < 1e-10)
                return new Vector3d(velocity);
            Vector3d heading = new Vector3d(velocity);
            if (heading.lengthSquared() < 1e-10)
                heading.set(displacement);
            heading.normalize();
            double distance = displacement.length();
            Vector3d desired = new Vector3d(displacement).div(distance);
            double dot = Math.max(-1, Math.min(1, heading.dot(desired)));
            double angle = Math.acos(dot);
            Vector3d axis = new Vector3d(heading).cross(desired);
            // When the target is exactly ahead or behind, the previous angular velocity supplies
            // the axis, so the turn keeps its direction. An arbitrary perpendicular is the last
            // resort.
            if (axis.lengthSquared() < 1e-12)
                axis.set(angularVelocity);
            if (axis.lengthSquared() < 1e-12)
                axis.set(heading).cross(Math.abs(heading.y) < .9 ? new Vector3d(0, 1, 0) : new Vector3d(1, 0, 0));
            axis.normalize();
            // Turn rate per unit of dt: up to 80 degrees near the target, easing to 28 degrees far away.
            double rate = Math.toRadians(28 + 52 * Math.exp(-distance / 3));
            // The requested rate is capped at angle/dt, so a single step never asks to turn past
            // the target.
            Vector3d requested = axis.mul(Math.min(rate, angle / dt));
            // Framerate-independent rotational inertia gives curved pursuit, not snapping.
            angularVelocity.lerp(requested, 1 - Math.exp(-5 * dt));
            double turn = angularVelocity.length() * dt;
            if (turn > 1e-10) {
                Vector3d turnAxis = new Vector3d(angularVelocity).normalize();
                heading.rotateAxis(Math.min(angle, turn), turnAxis.x, turnAxis.y, turnAxis.z).normalize();
            }
            // Slow down when close and facing away, so the spike does not orbit the target.
            double corner = Math.min(1, distance / 4);
            double targetSpeed = CHARGED_SPEED
                    * (corner + (1 - corner) * (.25 + .75 * Math.max(0, dot)));
            speed += (targetSpeed - speed) * (1 - Math.exp(-4 * dt));
            return heading.mul(speed);
        }

        public void coast() {
            angularVelocity.zero();
            speed = CHARGED_SPEED;
        }
    }

    /**
     * Returns the spike interval in 1/25 of a game tick: 150 units (6 ticks)
     * at level 0, down to 30 units at level 10.
     */
    public static int chargeIntervalUnits(int level) {
        // Levels are clamped to the range 0–10. For example, level 3 gives 150 - 36 = 114 units.
        return 150 - 12 * Math.max(0, Math.min(10, level));
    }

    public static boolean shouldGenerate(int ticks, boolean charged, int stored) {
        // Returns true every INTERVAL ticks, starting at tick 6. In charged mode it stops once 40
        // spikes are stored.
        return ticks > 0 && ticks % INTERVAL == 0 && (!charged || stored < MAX_STORED);
    }

    /** Remembers up to MAX_HITS distinct targets a spike has hit. */
    public static final class HitHistory {
        private final Set<UUID> targets = new HashSet<>();

        public boolean contains(UUID id) {
            return targets.contains(id);
        }

        public boolean record(UUID id) {
            // Returns false when the history is full or the target is already recorded, so the set
            // never holds more than MAX_HITS targets.
            return targets.size() < MAX_HITS && targets.add(id);
        }

        public boolean exhausted() {
            return targets.size() >= MAX_HITS;
        }

        public String save() {
            return String.join(",", targets.stream().map(UUID::toString).toList());
        }

        /**
         * Blank and malformed entries are skipped. Only the first three valid distinct IDs are
         * kept, because loading goes through record.
         */
        public void load(String saved) {
            targets.clear();
            for (String id : saved.split(",")) {
                if (!id.isEmpty()) {
                    try {
                        record(UUID.fromString(id));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
    }

    public static float damage(float maxHealth, boolean charged) {
        return charged ? 6f : 4f;
    }

    public static int witherTicks(boolean charged) {
        // Charged spikes give 80 ticks and continuous spikes give 120.
        return charged ? 4 * 20 : 6 * 20;
    }

    public static int auraParticles(int stored) {
        // stored is clamped to 0–40 before dividing: 0 gives 2, 12 gives 3, and 40 gives 5.
        return 2 + Math.min(MAX_STORED, Math.max(0, stored)) / 12;
    }
}
