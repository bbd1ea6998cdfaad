/*
 * Time curves and geometry for the slam, all in ticks of age. They give the grip pose through
 * lift, slash, recover and release, a field that grows to RADIUS with a cylinder containment test,
 * and damage scaled by maximum health. They also give a camera impact that decays with time and
 * distance, and a crack pattern rebuilt identically from its seed. Negative releasedAge means the
 * slam is still held.
 */
package com.syrevel.relics.skill;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Timing, pose, field and crack rules for Hisou's slam. */
public final class HisouSlamRules {
    private HisouSlamRules() {
    }

    public static final int LIFT_TICKS = 4;
    public static final int CONTACT_TICK = 6;
    public static final int RELEASE_TICKS = 10;
    public static final int GROW_TICKS = 28;
    public static final int FADE_TICKS = 24;
    public static final double RADIUS = 12.0;
    public static final double FORWARD = 0.46875;
    public static final double MODEL_SCALE = 0.82;
    public static final double SHAKE_RADIUS = 28.0, SHAKE_GAIN = 1.5;
    public static final double DAMAGE_FLAT = 2.5, DAMAGE_MAX_HEALTH = 0.001;
    public static final double FIELD_HEIGHT = 4.5;
    public static final double PULL_HEIGHT = 12.0;
    public static final double PRIMARY_GRIP = -3.8;
    public static final double SECONDARY_GRIP = 0.8;

    /**
     * The same clamped smoothstep as HisouScarletRules.smooth.
     */
    public static double smooth(double value) {
        value = Math.clamp(value, 0.0, 1.0);
        return value * value * (3.0 - 2.0 * value);
    }

    public record Pose(float gripY, float gripZ, float angle, float weight) {
    }

    /** Returns the lift, slash and sink transform of the grip at the given age. */
    public static Pose pose(double age) {
        // Lift runs over ages 0 to 4. Slash is quadratic over 4 to 6. Recover smooths over 6 to 8,
        // its divisor reusing the 2-tick slash span.
        double lift = smooth(age / LIFT_TICKS);
        double slash = Math.pow(Math.clamp(
                (age - LIFT_TICKS) / (double) (CONTACT_TICK - LIFT_TICKS), 0.0, 1.0), 2.0);
        double recover = smooth((age - CONTACT_TICK) / (double) (CONTACT_TICK - LIFT_TICKS));

        // Age 0 gives gripY 6, gripZ -6 and angle -140. Age 6 gives -3, -8 and 0. Age 8 raises
        // gripY to 1.8.
        float gripY = (float) (6.0 - 13.0 * lift + 4.0 * slash + 4.8 * recover);
        float angle = (float) (-140.0 + 90.0 * lift + 50.0 * slash);
        float gripZ = (float) (-6.0 + 4.0 * lift - 6.0 * slash);
        float weight = (float) smooth(age / 3.0);
        return new Pose(gripY, gripZ, angle, weight);
    }

    public static Pose pose(double age, double releasedAge) {
        var held = pose(age);
        // Release blends every channel back toward the rest pose (6, -6, -140) over 10 ticks and
        // drives weight to 0; a negative releasedAge leaves the held pose unchanged.
        double release = releasedAge < 0.0 ? 0.0 : smooth(releasedAge / RELEASE_TICKS);
        return new Pose((float) (held.gripY + (6.0F - held.gripY) * release),
                (float) (held.gripZ + (-6.0F - held.gripZ) * release),
                (float) (held.angle + (-140.0F - held.angle) * release),
                (float) (held.weight * (1.0 - release)));
    }

    public static double radius(double age) {
        // Reaches 12 at age 28; age 14 gives 6.
        return RADIUS * Math.clamp(age / GROW_TICKS, 0.0, 1.0);
    }

    public static float damage(double maxHealth) {
        // A 20-health target takes 2.5 + 20 * 0.001 = 2.52. Negative or non-finite health counts
        // as 0.
        return (float) Math.min(Float.MAX_VALUE,
                DAMAGE_FLAT + (Double.isFinite(maxHealth) ? Math.max(0.0, maxHealth) : 0.0)
                        * DAMAGE_MAX_HEALTH);
    }

    /** Cylinder containment from 0.5 blocks below the centre up to FIELD_HEIGHT above it. */
    public static boolean inField(double age, double dx, double dz,
            double minY, double maxY) {
        double radius = radius(age);
        // dx, dz, minY and maxY are relative to the centre. The 1e-8 slack admits points exactly
        // on the rim. At age 0 the radius is 0, so nothing is inside.
        return age >= 0.0 && radius > 0.0
                && dx * dx + dz * dz <= radius * radius + 1e-8
                && minY <= FIELD_HEIGHT && maxY >= -0.5;
    }

    public static double opacity(double age, double releasedAge) {
        double lift = smooth(age / LIFT_TICKS);
        // Fades in with the lift and out over 24 ticks after release.
        double release = releasedAge < 0.0
                ? 1.0 : 1.0 - smooth(releasedAge / FADE_TICKS);
        return lift * release;
    }

    public record Impact(double pitch, double yaw, double roll, double vertical, double backward) {
    }

    public static Impact impact(double age, double horizontalDistance) {
        // Falloff is linear to 0 at 28 blocks, then raised to the 1.4 power. Amplitude decays to 0
        // over 12 ticks.
        double distance = Math.max(0.0, 1.0 - horizontalDistance / SHAKE_RADIUS);
        double amplitude = age < 0.0 || age >= 12.0 ? 0.0
                : SHAKE_GAIN * (1.0 - smooth(age / 12.0)) * Math.pow(distance, 1.4);
        // Each axis oscillates at its own frequency, and the backward push is a steady offset
        // scaled by amplitude.
        return new Impact(
                8.0 * Math.cos(age * 1.25) * amplitude,
                2.6 * Math.sin(age * 1.65 + 0.4) * amplitude,
                3.5 * Math.cos(age * 1.42 + 0.25) * amplitude,
                0.065 * Math.sin(age * 1.80 + 0.4) * amplitude,
                -0.075 * amplitude);
    }

    public static int color(int palette) {
        return switch (palette) {
            case 0 -> 0x238ccb; // blue
            case 1 -> 0xf87b2e; // orange
            default -> 0xf4faff; // pale white highlight
        };
    }

    public record Crack(double x0, double z0, double x1, double z1,
            double distance, double width, int seed, int palette, int path) {}

    /** Twelve jittered rays from the centre to the rim, each forking twice into short branches. */
    public static List<Crack> cracks(long seed) {
        // java.util.Random is deterministic, so one seed always rebuilds the same cracks.
        var random = new Random(seed);
        var result = new ArrayList<Crack>(240);
        for (int path = 0; path < 12; ++path) {
            double angle = Math.PI * 2.0 * path / 12.0
                    + (random.nextDouble() - 0.5) * 0.30;
            int segments = 16;
            double[] weights = new double[segments];
            double total = 0.0;
            for (int i = 0; i < segments; ++i) {
                // Weights of 0.65 to 1.15 are normalized by their total so that segment ends run
                // out to RADIUS. The last end is set to exactly RADIUS to avoid rounding short.
                weights[i] = 0.65 + random.nextDouble() * 0.50;
                total += weights[i];
            }
            // One fork falls on segment 3 to 6, the other on segment 9 to 12.
            int forkA = 3 + random.nextInt(4), forkB = 9 + random.nextInt(4);
            double x = 0.0, z = 0.0, along = 0.0, offset = 0.0;
            for (int i = 0; i < segments; ++i) {
                along += weights[i];
                double distance = i == segments - 1
                        ? RADIUS : RADIUS * along / total;
                // A random walk bends the ray, clamped to ±0.14 radians.
                offset = Math.clamp(offset + (random.nextDouble() - 0.5) * 0.060,
                        -0.14, 0.14);
                double jitter = (random.nextDouble() - 0.5) * 0.52;
                // The sideways jitter becomes an angle through atan2 with a distance floor of 1.2.
                // Near the centre the swing stays under atan(0.26 / 1.2), about 0.21 radians.
                double ray = angle + offset + Math.atan2(jitter, Math.max(1.2, distance));
                double nextX = Math.cos(ray) * distance;
                double nextZ = Math.sin(ray) * distance;
                // Cracks narrow toward the rim.
                double taper = 1.0 - 0.50 * Math.pow(i / (double) (segments - 1), 1.5);
                double width = (0.060 + random.nextDouble() * 0.060) * taper;
                result.add(new Crack(x, z, nextX, nextZ, distance,
                        width, random.nextInt(), path % 3, path * 3));
                if (i == forkA || i == forkB) {
                    // A branch leaves 0.60 to 1.10 radians to a random side of the ray.
                    double branch = angle + offset + (random.nextBoolean() ? 1 : -1)
                            * (0.60 + random.nextDouble() * 0.50);
                    branch(result, random, nextX, nextZ, branch,
                            (path + 1) % 3, path * 3 + (i == forkA ? 1 : 2), width * 0.64);
                }
                x = nextX; z = nextZ;
            }
        }
        return List.copyOf(result);
    }

    private static void branch(List<Crack> result, Random random,
            double x, double z, double angle, int palette, int path, double rootWidth) {
        // Up to four segments of 0.46 to 0.91 blocks, each turning by up to ±0.275 radians.
        for (int i = 0; i < 4; ++i) {
            angle += (random.nextDouble() - 0.5) * 0.55;
            double length = 0.46 + random.nextDouble() * 0.45;
            double nextX = x + Math.cos(angle) * length;
            double nextZ = z + Math.sin(angle) * length;
            double distance = Math.hypot(nextX, nextZ);
            // An endpoint past 11.88 is pulled back onto that circle and ends the branch, so
            // branches stay inside RADIUS 12.
            boolean terminal = distance > 11.88;
            if (terminal) {
                double fit = 11.88 / distance;
                nextX *= fit; nextZ *= fit; distance = 11.88;
            }
            // Stops on a segment shorter than 0.05, such as one clamped back to where it started.
            if (Math.hypot(nextX - x, nextZ - z) < 0.05) break;
            // Width drops 18% per segment from rootWidth, with ±15% noise.
            double width = rootWidth * (1.0 - i * 0.18) * (0.85 + random.nextDouble() * 0.30);
            result.add(new Crack(x, z, nextX, nextZ, distance,
                    width, random.nextInt(), palette, path));
            x = nextX; z = nextZ;
            if (terminal) break;
        }
    }
}
