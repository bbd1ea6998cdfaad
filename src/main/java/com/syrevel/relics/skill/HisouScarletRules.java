/*
 * Pure functions of cast age in ticks for the scarlet skill: charge and flash curves, per-tick
 * cost, camera shake, recoil, wave travel, size, fade and pellet directions. Most curves pass
 * through smooth, a clamped smoothstep, so ages outside a curve's window saturate at 0 or 1. Age 0
 * is the fourth use tick in HisouScarletCast. Firing starts at FIRE_TICK and repeats every
 * INTERVAL ticks.
 */
package com.syrevel.relics.skill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Timing, cost and shape rules for Hisou's charged scarlet waves. */
public final class HisouScarletRules {
    public static final int CHARGE_TICKS = 22;
    public static final int FLASH_TICK = CHARGE_TICKS;
    public static final int FLASH_TICKS = 4;
    public static final int FIRE_TICK = 26;
    public static final int INTERVAL = 2, PELLETS = 7, TRAVEL_TICKS = 12;
    public static final int FADE_TICKS = 5, COST_PER_TICK = 10;
    public static final int LIFETIME = TRAVEL_TICKS + FADE_TICKS;
    public static final double RANGE = 20.0,
            MAX_RADIUS = 1.0, CENTER_RANGE = RANGE - MAX_RADIUS;
    private static final double SPREAD_DEGREES = 15.0;
    public static final float DAMAGE_PER_TICK = 3.0F;
    public static final double TIP = 1.98514375, ORB_RADIUS = 0.0747;
    public static final float GRIP = -1.285F;
    private static final int WINDUP_COST = 140;
    public static final int IMPACT_TICKS = 12;
    private static final double FLASH_LEAD = 1.5;

    public static double charge(double age) {
        return smooth(age / CHARGE_TICKS);
    }

    private static double flashProgress(double age) {
        // The window opens 1.5 ticks before CHARGE_TICKS and spans 5.5 ticks: progress is 0 at age
        // 20.5 and 1 at age 26, which is FIRE_TICK.
        return Math.clamp((age - CHARGE_TICKS + FLASH_LEAD) / (FLASH_TICKS + FLASH_LEAD),
                0.0, 1.0);
    }
    public static double flash(double age) {
        double progress = flashProgress(age);
        // The flash rises over the first 15% of progress and falls over the last 27%, so it is 0
        // at both ends.
        return smooth(progress / 0.15) * (1.0 - smooth((progress - 0.73) / 0.27));
    }
    public static double flashGrowth(double age) {
        // Eases out from 0.27 to 1.0 across the flash window.
        return 0.27 + 0.73 * (1.0 - Math.pow(1.0 - flashProgress(age), 4.0));
    }
    public static double flashSpin(double age) {
        return flashProgress(age) * Math.PI * 0.85;
    }

    public static boolean emit(int age) {
        return age >= FIRE_TICK && (age - FIRE_TICK) % INTERVAL == 0;
    }

    public static int tickCost(int age) {
        if (age >= FIRE_TICK) return COST_PER_TICK;
        // The difference of integer divisions spreads the 140 wind-up cost over ages 0 to 25 in
        // steps of 5 or 6, and the sum telescopes to exactly 140. For example, age 0 costs 5 - 0 =
        // 5, age 1 costs 10 - 5 = 5, and age 2 costs 16 - 10 = 6.
        return (age + 1) * WINDUP_COST / FIRE_TICK - age * WINDUP_COST / FIRE_TICK;
    }

    public static double shakeStrength(double age) {
        if (age < 0.0) return 0.0;
        double buildup = smooth(age / 7.0) * (0.48 + 0.52 * smooth(age / CHARGE_TICKS));
        // Builds over 7 ticks, grows further with charge, then drops to 18% over the INTERVAL
        // after FIRE_TICK.
        return buildup * (1.0 - 0.82 * smooth((age - FIRE_TICK) / (double) INTERVAL));
    }

    public static double ignitionStrength(double age) {
        return age < 0.0 ? 0.0 : 1.0 - smooth(age / IMPACT_TICKS);
    }

    public static Vec3 recoil(Vec3 velocity, float yaw) {
        double radians = Math.toRadians(yaw);
        // Adds 0.14 horizontally opposite to the facing (-sin, cos) used in directions, plus a
        // small lift.
        return velocity.add(Math.sin(radians) * 0.14, 0.024,
                -Math.cos(radians) * 0.14);
    }

    public static double distance(double age) {
        // Linear to 19 blocks over 12 ticks; age 6 gives 9.5.
        return CENTER_RANGE * Math.clamp(age / (double) TRAVEL_TICKS, 0.0, 1.0);
    }

    public static double radius(double travelledDistance) {
        // Grows from 0.30 at the muzzle to 1.0 at CENTER_RANGE.
        double magnitude = smooth(travelledDistance / CENTER_RANGE);
        return 0.30 + 0.70 * magnitude;
    }

    public static boolean expired(double age) {
        // Expires at age 17 (12 + 5), or at once for a non-finite age.
        return !Double.isFinite(age) || age >= LIFETIME;
    }

    public static double opacity(double age) {
        // Stays at 1 until age 12, then fades to 0 by age 17.
        return 1.0 - smooth((age - TRAVEL_TICKS) / (double) FADE_TICKS);
    }

    /**
     * Returns the forward pellet plus six pellets on a 15-degree cone around it, seven in total.
     */
    public static List<Vec3> directions(double yawDegrees, double pitchDegrees, int wave) {
        double yaw = Math.toRadians(yawDegrees), pitch = Math.toRadians(pitchDegrees);
        Vec3 forward = new Vec3(
                -Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 horizontal = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
        // horizontal is perpendicular to forward (their dot product is 0), so the normalized cross
        // product completes an orthonormal frame.
        Vec3 vertical = forward.cross(horizontal).normalize();
        var result = new ArrayList<Vec3>(PELLETS);
        result.add(forward);
        double angle = Math.toRadians(SPREAD_DEGREES);
        for (int pellet = 0; pellet < PELLETS - 1; ++pellet) {
            // A golden-angle rotation per wave makes consecutive pulses interleave.
            double rotation = wave * 2.399963229728653
                    + pellet * Math.PI * 2.0 / (PELLETS - 1);
            result.add(forward.scale(Math.cos(angle))
                    .add(horizontal.scale(Math.cos(rotation) * Math.sin(angle)))
                    .add(vertical.scale(Math.sin(rotation) * Math.sin(angle))).normalize());
        }
        return List.copyOf(result);
    }

    public static double smooth(double x) {
        x = Math.clamp(x, 0.0, 1.0);
        // Gives 3x² - 2x³, with zero slope at both ends; x = 0.5 gives 0.5.
        return x * x * (3.0 - 2.0 * x);
    }

    private HisouScarletRules() {
    }
}
