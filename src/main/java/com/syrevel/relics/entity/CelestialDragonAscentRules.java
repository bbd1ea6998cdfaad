/*
 * Computes the Dragon Ascent timing from a phase and a tick count, turned into one clock. The
 * clock runs through charge (0–24), dash (24–48) and recovery (48–66). Pose blends, glow strength
 * and flash timings are all read off that clock. Every blend goes through a clamped smoothstep, so
 * values hold at 0 or 1 outside their windows.
 */
package com.syrevel.relics.entity;

/** Authored timing for the Dragon Ascent routine. */
public final class CelestialDragonAscentRules {
    public static final int RETREAT_TICKS = 28;
    public static final int CHARGE_TICKS = 24;
    public static final int DASH_TICKS = 24;
    public static final int RECOVERY_TICKS = 18;
    public static final int DASH_END = CHARGE_TICKS + DASH_TICKS;
    public static final int VISUAL_END = DASH_END + RECOVERY_TICKS;
    public static final double RETREAT_DISTANCE = 24.0D;
    public static final double DASH_DISTANCE = 133.0D;
    /**
     * 133 / 24 gives about 5.54 distance units per tick, so the dash covers DASH_DISTANCE in
     * exactly DASH_TICKS.
     */
    public static final double DASH_SPEED = DASH_DISTANCE / DASH_TICKS;
    static final double CONTACT_PADDING = 3.0D;

    public record Pose(float charge, float dash) {}

    private CelestialDragonAscentRules() {}

    static float contactDamage(float maxHealth) { return 35.0F + maxHealth * 0.10F; }

    /**
     * Phase 0 yields -1, before every window. Phase 2 counts from 0, phase 3 starts at 24, and any
     * other phase, including 1, starts at 48. For example, phase 3 at tick 5 gives clock 29.
     */
    public static int clock(int phase, int ticks) {
        return phase == 0 ? -1 :
            phase == 2 ? ticks :
            phase == 3 ? CHARGE_TICKS + ticks :
            DASH_END + ticks;
    }

    public static Pose pose(float clock) {
        // Charge rises over the 24 charge ticks and then collapses within 3 ticks once the dash
        // begins. For example, clock 12 gives ease(0.5) = 0.5 times 1, which is 0.5.
        float charge = ease(clock / CHARGE_TICKS) * (1.0F - ease((clock - CHARGE_TICKS) / 3.0F));
        // Dash snaps in over 2 ticks after charge ends, holds through the dash, then fades across
        // the 18 recovery ticks.
        float dash = ease((clock - CHARGE_TICKS) / 2.0F) * (1.0F - ease((clock - DASH_END) / (float)RECOVERY_TICKS));
        return new Pose(charge, dash);
    }

    public static float strength(float clock) {
        float build = Math.clamp(clock / CHARGE_TICKS, 0.0F, 1.0F);
        // Unlike charge, the build-up here is linear rather than eased, and it only fades during
        // recovery.
        return build * (1.0F - ease((clock - DASH_END) / (float)RECOVERY_TICKS));
    }

    /**
     * Index 5 is the exception: it starts at clock 10 and lasts 14 ticks. Other indices start 2
     * ticks apart and live 10 ticks.
     */
    public static float flashStart(int index) { return index == 5 ? 10.0F : index * 2.0F; }
    public static float flashLife(int index) { return index == 5 ? 14.0F : 10.0F; }

    public static double flashGrowth(double age) { return ease((float)(age / 3.0D)); }

    /** Zero before birth and once the flash's life has ended. */
    public static double flashOpacity(double age, int index) {
        double life = flashLife(index);
        // Opacity fades in over the first tick of age and out over the last 3. For example, with
        // life 10 and age 8.5: min(1, 8.5) × min(1, 0.5) = 0.5.
        return age < 0.0D || age >= life ? 0.0D : Math.min(1.0D, age) * Math.min(1.0D, (life - age) / 3.0D);
    }

    /** Tip-to-tail opening rotation. */
    public static double flashAngle(double age) { return 0.115D * age + 0.0045D * age * age; }

    private static float ease(float value) {
        // Smoothstep, 3t² − 2t³, clamped so that inputs outside 0..1 give flat 0 or 1.
        float t = Math.clamp(value, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }
}
