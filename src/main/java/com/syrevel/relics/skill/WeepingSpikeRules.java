/*
 * Gives the timing and size of each weeping spike part as a function of its phase. A part rises
 * over 4 phase units after its delay, holds, then sinks from phase 22 to 28. It can hit from phase
 * 4 to 24, no more than once every 5 units of time.
 */
package com.syrevel.relics.skill;

public final class WeepingSpikeRules {
    public static final int COST_HALVES = 20;
    public static final int COOLDOWN = 30;
    public static final int CLUSTERS = 10;
    public static final int STEP_DELAY = 2;
    public static final int DURATION = 28;
    public static final int HIT_INTERVAL = 5;
    public static final float CONTACT_WIDTH = 1.296f;
    public static final float CONTACT_HEIGHT = 2.208f;

    private WeepingSpikeRules() {
    }

    /** 1.2x the visible height. */
    public static float contactHeight(float phase) {
        return visibleHeight(phase) * 1.2f;
    }

    public static boolean active(int phase) {
        return phase >= 4 && phase <= 24;
    }

    public static float damage(float maxHealth) {
        return 5f + .01f * maxHealth;
    }

    public static float emergence(float phase) {
        return emergence(phase, 0);
    }

    public static float emergence(float phase, float delay) {
        float rise = Math.max(0, Math.min(1, (phase - delay) / 4)), fall = Math.max(0, Math.min(1, (phase - 22) / 6));
        // The rise is a cubic ease-out and the fall is a smoothstep. For example, phase 2 with no
        // delay gives rise 0.5, so emergence is 1 - 0.125 = 0.875.
        return (1 - (1 - rise) * (1 - rise) * (1 - rise)) * (1 - fall * fall * (3 - 2 * fall));
    }

    public static float visibleHeight(float phase) {
        // The full height is 1.84. The height stays 0 until emergence passes about 0.124.
        return Math.max(0, 1.84f - 2.1f * (1 - emergence(phase)));
    }

    /** The first eleven parts are staggered slightly; the rest follow one to three ticks later. */
    public static float partDelay(int index) {
        // For example, indexes 0, 1 and 2 give 0, 0.35 and 0.7, while indexes 11, 12, 13 and 14
        // give 1, 2, 3 and 1.
        return index < 11 ? (index % 3) * .35f : 1 + ((index - 11) % 3);
    }

    public static boolean canHit(long now, long last) {
        return now - last >= HIT_INTERVAL;
    }
}
