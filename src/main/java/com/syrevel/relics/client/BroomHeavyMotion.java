/*
 * Turns a heavy-swing age in ticks into a pose vector for the given charge level. sample first
 * maps real age to key time with clipTime, which reads the FOUR_TIME or LOW_TIME map. It then
 * interpolates each channel of FOUR_KEYS or KEYS between the two keys around that time. Both steps
 * use cubic Hermite segments whose tangents come from slope. After that, sample applies fixed
 * adjustments that depend on charge. The two time maps read BroomCombat during class
 * initialisation, so contact and release timing follow its contactTicks and slamRecoveryTicks.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.skill.BroomCombat;

/**
 * Keyframed heavy-swing pose curve. Sampling first remaps the age through a
 * charge-specific timing curve, then interpolates the pose keys with monotone
 * Hermite splines.
 */
public final class BroomHeavyMotion {

    /**
     * Key time of the strike. Both key tables have a row at 14, and the time maps send real
     * contact(charge) to this value.
     */
    public static final float CONTACT = 14.0f;
    /**
     * Last key time in both key tables. sample clamps the remapped time to this value, and the
     * time maps send end(charge) to it.
     */
    public static final float END = 28.0f;

    /**
     * Column 0 is the key time in ticks; the remaining columns are pose channels.
     */
    private static final float[][] KEYS = {
        {0f, 0f, -0.06f, 0f, 0.12f, 0f, -0.08f, 0f, -0.07f, 0.07f, 0f, 0f, 0f, 0f, 9f, -60f, 0f, 8f, 0f, 0f, 0.10f, 0f},
        {1f, -0.02f, -0.05f, 0f, -0.30f, -0.25f, -0.08f, 0.12f, -0.15f, 0.10f, 0f, 0f, 0f, 0f, 13f, -75f, 0f, 5f, 0.01f, 0.30f, 0.08f, -0.08f},
        {2f, -0.04f, -0.04f, 0f, -0.70f, -0.60f, -0.08f, 0.20f, -0.30f, 0.16f, 0f, 0f, 0f, 0f, 18f, -95f, 0f, 2f, 0.02f, 0.70f, 0.06f, -0.12f},
        {3f, -0.06f, -0.03f, 0f, -1.15f, -1.05f, -0.08f, 0.25f, -0.45f, 0.22f, 0f, 0f, 0f, 0f, 23f, -115f, 0f, 0f, 0.03f, 1.00f, 0.05f, -0.15f},
        {4f, -0.08f, -0.02f, 0f, -1.65f, -1.55f, -0.08f, 0.28f, -0.60f, 0.25f, 0f, 0f, 0f, 0f, 26f, -135f, 0f, 0f, 0.04f, 1.00f, 0.04f, -0.15f},
        {5f, -0.10f, 0f, 0f, -2.10f, -2.00f, -0.08f, 0.28f, -0.70f, 0.28f, 0f, 0f, 0f, 0f, 28f, -153f, 0f, 0f, 0.05f, 1.00f, 0.03f, -0.15f},
        {6f, -0.12f, 0f, 0f, -2.50f, -2.40f, -0.08f, 0.28f, -0.80f, 0.30f, 0f, 0f, 0f, 0f, 28f, -169f, 0f, 0f, 0.06f, 1.00f, 0.03f, -0.15f},
        {7f, -0.14f, 0f, 0f, -2.48f, -2.35f, -0.08f, 0.28f, -0.85f, 0.32f, 0f, 0f, 0f, 0f, 28f, -174f, 0f, -24f, 0.07f, 1.00f, 0.03f, -0.15f},
        {8f, -0.15f, 0f, 0f, -2.54f, -2.42f, -0.08f, 0.28f, -0.85f, 0.32f, 0f, 0f, 0f, 0f, 28f, -179f, 0f, -34f, 0.08f, 1.00f, 0.03f, -0.15f},
        {9f, -0.15f, 0f, 0f, -2.54f, -2.42f, -0.08f, 0.28f, -0.85f, 0.32f, 0f, 0f, 0f, 0f, 28f, -179f, 0f, -36f, 0.09f, 1.00f, 0.03f, -0.15f},
        {10f, -0.12f, 0.02f, 0f, -2.50f, -2.38f, -0.09f, 0.28f, -0.85f, 0.35f, 0f, 0f, 0f, 0.05f, 28f, -170f, 0f, -33f, 0.12f, 1.00f, 0.04f, -0.15f},
        {11f, -0.04f, 0.04f, 0f, -2.35f, -2.25f, -0.10f, 0.28f, -0.90f, 0.40f, 0f, 0f, 0f, 0.20f, 28f, -149f, 0f, -27f, 0.25f, 1.00f, 0.07f, -0.15f},
        {12f, 0.12f, 0.06f, 0f, -2.05f, -1.95f, -0.10f, 0.30f, -0.95f, 0.48f, 0f, 0f, 0f, 0.50f, 28f, -119f, 0f, -21f, 0.40f, 1.00f, 0.10f, -0.15f},
        {13f, 0.38f, 0.08f, 0f, -1.65f, -1.55f, -0.12f, 0.30f, -1.00f, 0.55f, 0f, 0f, 0f, 1.00f, 28f, -91f, 0f, -15f, 0.35f, 1.00f, 0.13f, -0.15f},
        {14f, 0.62f, 0.08f, 0f, -1.25f, -1.20f, -0.12f, 0.30f, -1.00f, 0.60f, 0f, 0f, 0f, 1.60f, 28f, -70f, 0f, -11f, 0.20f, 1.00f, 0.15f, -0.15f},
        {15f, 0.75f, 0.08f, 0f, -1.15f, -1.15f, -0.14f, 0.30f, -0.95f, 0.55f, 0f, 0f, 0f, 2.00f, 28f, -69f, 0f, -10f, -0.12f, 1.00f, 0.15f, -0.15f},
        {16f, 0.72f, 0.07f, 0f, -1.18f, -1.10f, -0.15f, 0.28f, -0.85f, 0.48f, 0f, 0f, 0f, 1.90f, 27.9f, -71f, 0f, -9f, -0.23f, 1.00f, 0.14f, -0.15f},
        {18f, 0.53f, 0.04f, 0f, -1.25f, -0.95f, -0.12f, 0.20f, -0.55f, 0.30f, 0f, 0f, 0f, 1.25f, 27.2f, -74f, 0f, -7f, 0.03f, 1.00f, 0.12f, -0.14f},
        {20f, 0.32f, 0.02f, 0f, -1.12f, -0.70f, -0.10f, 0.15f, -0.35f, 0.20f, 0f, 0f, 0f, 0.70f, 24f, -68f, 0f, 1f, 0.07f, 0.70f, 0.11f, -0.10f},
        {22f, 0.17f, -0.02f, 0f, -0.85f, -0.40f, -0.09f, 0.08f, -0.20f, 0.13f, 0f, 0f, 0f, 0.30f, 19f, -58f, 0f, 5f, -0.04f, 0.15f, 0.10f, -0.06f},
        {24f, 0.06f, -0.05f, 0f, -0.30f, -0.15f, -0.08f, 0.02f, -0.12f, 0.09f, 0f, 0f, 0f, 0.10f, 11f, -60f, 0f, 8f, 0f, 0f, 0.10f, -0.02f},
        {26f, 0.01f, -0.06f, 0f, 0.08f, -0.03f, -0.08f, 0f, -0.08f, 0.07f, 0f, 0f, 0f, 0f, 9.6f, -60f, 0f, 8f, 0f, 0f, 0.10f, 0f},
        {28f, 0f, -0.06f, 0f, 0.12f, 0f, -0.08f, 0f, -0.07f, 0.07f, 0f, 0f, 0f, 0f, 9f, -60f, 0f, 8f, 0f, 0f, 0.10f, 0f},};

    /**
     * Keys used at charge four and above, in the same column layout as {@link #KEYS}.
     */
    private static final float[][] FOUR_KEYS = {
        {0f, 0f, -.06f, 0f, .12f, 0f, -.08f, 0f, -.07f, .07f, 0f, 0f, 0f, 0f, 9f, -60f, 0f, 8f, 0f, 0f, .10f, 0f},
        {1f, -.03f, -.10f, 0f, -.35f, -.25f, -.12f, .15f, -.30f, .12f, -.04f, 0f, 0f, 0f, 16f, -22f, -2f, 4f, .03f, .35f, .12f, -.10f},
        {2f, -.08f, -.20f, -.04f, -.85f, -.70f, -.20f, .25f, -.90f, .25f, -.18f, -.04f, .08f, 0f, 25f, -5f, -4f, 0f, .06f, .80f, .18f, -.20f},
        {3f, -.14f, -.30f, -.06f, -1.25f, -.95f, -.25f, .28f, -1.65f, .15f, -.42f, -.10f, .20f, 0f, 28f, 1f, -6f, 0f, .10f, .80f, .23f, -.25f},
        {4f, -.18f, -.38f, -.08f, -1.45f, -.70f, -.28f, .22f, -2.35f, -.10f, -.80f, -.20f, .40f, 0f, 28f, 3f, -8f, 1f, .15f, .60f, .28f, -.35f},
        {5f, -.20f, -.40f, -.10f, -1.60f, -.40f, -.25f, .10f, -2.65f, -.50f, -1.20f, -.28f, .65f, 0f, 28f, 2f, -10f, 2f, .20f, .30f, .30f, -.55f},
        {6f, -.20f, -.35f, -.08f, -1.70f, -.25f, -.20f, -.05f, -2.20f, -1.15f, -1.55f, -.35f, .85f, 0f, 28f, 0f, -14f, 3f, .30f, .10f, .28f, -.70f},
        {7f, -.23f, -.30f, -.04f, -1.85f, -.40f, -.15f, -.10f, -1.40f, -1.60f, -1.65f, -.40f, .95f, 0f, 28f, 8f, -18f, 4f, .55f, .15f, .23f, -.65f},
        {8f, -.28f, -.22f, 0f, -2.00f, -.65f, -.10f, 0f, -.80f, -1.40f, -1.50f, -.40f, .85f, 0f, 28f, 20f, -20f, 6f, .80f, .30f, .20f, -.50f},
        {9f, -.32f, -.12f, .03f, -2.15f, -1.10f, -.08f, .12f, -.55f, -.90f, -1.20f, -.35f, .65f, 0f, 28f, 38f, -17f, 7f, 1.00f, .60f, .17f, -.30f},
        {10f, -.35f, 0f, .04f, -2.40f, -1.65f, -.07f, .22f, -.60f, -.30f, -.85f, -.28f, .40f, 0f, 28f, 65f, -12f, 6f, .95f, .90f, .15f, -.20f},
        {11f, -.35f, .10f, .04f, -2.65f, -2.20f, -.08f, .25f, -.65f, .10f, -.50f, -.18f, .20f, 0f, 28f, 110f, -6f, 3f, .80f, 1.00f, .13f, -.15f},
        {12f, -.25f, .15f, .05f, -2.80f, -2.45f, -.10f, .25f, -.70f, .35f, -.20f, -.08f, .07f, .10f, 28f, 180f, -2f, 1f, .65f, 1.00f, .13f, -.15f},
        {12.5f, -.08f, .17f, .06f, -2.65f, -2.30f, -.11f, .27f, -.80f, .45f, -.10f, -.03f, .02f, .40f, 28f, 225f, 0f, 0f, .80f, 1.00f, .14f, -.15f},
        {13f, .18f, .19f, .07f, -2.15f, -1.90f, -.12f, .30f, -.95f, .55f, -.04f, 0f, 0f, .90f, 28f, 261f, 0f, -12f, .55f, 1.00f, .15f, -.15f},
        {13.5f, .50f, .20f, .08f, -1.55f, -1.45f, -.12f, .30f, -1.10f, .60f, 0f, 0f, 0f, 1.50f, 28f, 278f, 0f, -14f, .45f, 1.00f, .15f, -.15f},
        {14f, .78f, .20f, .08f, -1.10f, -1.10f, -.12f, .30f, -1.20f, .65f, 0f, 0f, 0f, 2.10f, 28f, 292f, 0f, -13f, .30f, 1.00f, .15f, -.15f},
        {14.5f, .93f, .18f, .07f, -1.00f, -1.05f, -.14f, .30f, -1.20f, .60f, 0f, .02f, 0f, 2.50f, 28f, 294f, 0f, -12f, .05f, 1.00f, .15f, -.15f},
        {15f, .98f, .16f, .06f, -1.02f, -1.07f, -.14f, .30f, -1.15f, .55f, 0f, .02f, 0f, 2.60f, 28f, 293f, 0f, -11f, -.18f, 1.00f, .14f, -.15f},
        {16f, .90f, .14f, .04f, -1.10f, -1.10f, -.14f, .28f, -1.00f, .50f, 0f, .01f, 0f, 2.30f, 27.9f, 291f, 1f, -10f, -.20f, 1.00f, .14f, -.15f},
        {17f, .76f, .10f, .02f, -1.20f, -1.05f, -.13f, .25f, -.80f, .40f, 0f, 0f, 0f, 1.90f, 27.7f, 289f, 3f, -9f, .10f, 1.00f, .13f, -.15f},
        {18f, .60f, .07f, 0f, -1.25f, -.95f, -.12f, .20f, -.60f, .30f, 0f, 0f, 0f, 1.40f, 27.2f, 287f, 7f, -6f, .07f, 1.00f, .12f, -.14f},
        {20f, .35f, .02f, 0f, -1.12f, -.70f, -.10f, .15f, -.35f, .20f, 0f, 0f, 0f, .70f, 24f, 280f, 18f, 3f, 0f, .40f, .11f, -.10f},
        {22f, .17f, -.02f, 0f, -.85f, -.40f, -.09f, .08f, -.20f, .13f, 0f, 0f, 0f, .30f, 19f, 295f, 22f, 5f, 0f, .15f, .10f, -.06f},
        {24f, .06f, -.05f, 0f, -.30f, -.15f, -.08f, .02f, -.12f, .09f, 0f, 0f, 0f, .10f, 11f, 305f, 12f, 10f, 0f, 0f, .10f, -.02f},
        {26f, .01f, -.06f, 0f, .08f, -.03f, -.08f, 0f, -.08f, .07f, 0f, 0f, 0f, 0f, 9.6f, 302f, 4f, 9f, 0f, 0f, .10f, 0f},
        {28f, 0f, -.06f, 0f, .12f, 0f, -.08f, 0f, -.07f, .07f, 0f, 0f, 0f, 0f, 9f, 300f, 0f, 8f, 0f, 0f, .10f, 0f},};

    /**
     * Real tick of contact for a charge level, taken from BroomCombat. It is the real-age entry
     * that the time maps pair with CONTACT.
     */
    public static float contact(int charge) {
        return BroomCombat.contactTicks(charge);
    }

    /**
     * Real tick at which the swing ends: contact plus BroomCombat's slam recovery for the same
     * charge. The time maps pair it with END.
     */
    public static float end(int charge) {
        return contact(charge) + BroomCombat.slamRecoveryTicks(charge);
    }

    /** Maps real age (column 0) to key time (column 1) for charge four and above. */
    private static final float[][] FOUR_TIME = {
        {0f, 0f},
        {1.25f, 3f},
        {3.20f, 6f},
        {3.70f, 6.8f},
        {5.10f, 9f},
        {6.80f, 11f},
        {contact(4), CONTACT},
        {end(4), END}
    };
    /**
     * Used for charges below four, with the same layout as FOUR_TIME. For example, a real age of
     * 2.15 ticks reads key 7.
     */
    private static final float[][] LOW_TIME = {
        {0f, 0f}, {1.10f, 3f}, {2.15f, 7f}, {3.35f, 10f}, {contact(0), CONTACT}, {end(0), END}
    };

    /**
     * Returns key time for a real age, using the same Hermite form as sample over column 1 of the
     * chosen map. For example, with LOW_TIME at age 1.10 the search stops at k = 0, t becomes 1,
     * and the result is exactly 3.
     */
    private static float clipTime(float age, int charge) {
        float[][] map = charge >= 4 ? FOUR_TIME : LOW_TIME;
        // Ages before zero or past the final real-age entry hold the first or last pose rather
        // than extrapolating.
        age = Math.clamp(age, 0f, map[map.length - 1][0]);
        int k = 0;
        // A linear search for the segment whose right end is at or after age. The bound of length
        // - 2 keeps k + 1 a valid row, so an age on the last segment still interpolates.
        while (k < map.length - 2 && age > map[k + 1][0]) {
            k++;
        }
        // h is the segment's width in real ticks. It turns t into a 0..1 parameter and scales the
        // per-tick slopes into that parameter.
        float h = map[k + 1][0] - map[k][0];
        float t = (age - map[k][0]) / h;
        float t2 = t * t;
        float t3 = t2 * t;
        // These are the four cubic Hermite basis weights: the start value, the start tangent, the
        // end value and the end tangent.
        return (2f * t3 - 3f * t2 + 1f) * map[k][1]
                + (t3 - 2f * t2 + t) * h * slope(map, k, 1)
                + (-2f * t3 + 3f * t2) * map[k + 1][1]
                + (t3 - t2) * h * slope(map, k + 1, 1);
    }

    /** Number of keyframes in the base curve. */
    public static int keyCount() {
        // Counts rows of KEYS only. FOUR_KEYS has a different count and is not reflected here.
        return KEYS.length;
    }

    /**
     * Monotone (Fritsch-Carlson) tangent at interior key {@code k} over channel
     * {@code column}, so the Hermite curve never overshoots its neighbouring keys.
     * Endpoints and local extrema get a zero slope.
     */
    private static float slope(float[][] keys, int k, int column) {
        // The first and last keys have only one neighbour, so their tangents are flat and the
        // curve eases in and out.
        if (k == 0 || k == keys.length - 1) {
            return 0f;
        }
        float h0 = keys[k][0] - keys[k - 1][0];
        float h1 = keys[k + 1][0] - keys[k][0];
        float a = (keys[k][column] - keys[k - 1][column]) / h0;
        float b = (keys[k + 1][column] - keys[k][column]) / h1;
        // A zero or sign-changing difference means the key is a local peak or plateau. A zero
        // slope here keeps the curve from passing it.
        if (a * b <= 0f) {
            return 0f;
        }
        float w0 = 2f * h1 + h0;
        float w1 = h1 + 2f * h0;
        // This is a weighted harmonic mean of the two secant slopes. For KEYS column 1 at k = 1, a
        // = b = -0.02 and both weights are 3, so the result is 6 / (-150 - 150) = -0.02.
        return (w0 + w1) / (w0 / a + w1 / b);
    }

    /** The uncharged heavy-swing pose at {@code age} ticks. */
    public static float[] sample(float age) {
        // Charge 0 selects KEYS and LOW_TIME.
        return sample(age, 0);
    }

    /** Charge-specific heavy-swing pose at {@code age} ticks. */
    public static float[] sample(float age, int charge) {
        // From here on age is key time, not real ticks.
        age = clipTime(age, charge);
        float[][] keys = charge >= 4 ? FOUR_KEYS : KEYS;
        // Both key tables end at END, so this keeps the search below inside the table.
        age = Math.clamp(age, 0f, END);
        int k = 0;
        while (k < keys.length - 2 && age > keys[k + 1][0]) {
            k++;
        }
        float h = keys[k + 1][0] - keys[k][0];
        float t = (age - keys[k][0]) / h;
        float t2 = t * t;
        float t3 = t2 * t;
        // Slot 0 holds the key time, slots 1 to 21 hold the interpolated channels, and slot 22
        // holds the extra scale set below.
        float[] v = new float[23];
        // keys[0].length is 22, so j ends at 21 and slot 22 is left for the scale.
        for (int j = 1; j < keys[0].length; j++) {
            v[j] = (2f * t3 - 3f * t2 + 1f) * keys[k][j]
                    + (t3 - 2f * t2 + t) * h * slope(keys, k, j)
                    + (-2f * t3 + 3f * t2) * keys[k + 1][j]
                    + (t3 - t2) * h * slope(keys, k + 1, j);
        }
        // Callers get back the remapped key time, not the age they passed in.
        v[0] = age;
        // Soften channel 14 above 18.
        if (v[14] > 18f) {
            // A key value of 28 becomes 18 + 10 * 0.67 = 24.7.
            v[14] = 18f + (v[14] - 18f) * 0.67f;
        }

        // Extra scale channel; only high charge deviates from 1.
        v[22] = charge >= 4
                ? 1f + 0.80f * ease(age / 5f) * (1f - ease((age - 6f) / 1.65f))
                + 0.28f * ease((age - 11f) / 2f) * (1f - ease((age - 15f) / 5f))
                : 1f;

        // Blend in over the first three ticks and out over the last seven.
        float enter = ease(age / 3f);
        // Both blends use key time, so leave falls from 1 at 21 to 0 at END. For example,
        // ease((24.5 - 21) / 7) = ease(0.5) = 0.5.
        float leave = 1f - ease((age - 21f) / 7f);
        // At high charge channel 19 starts at 55 percent and reaches full strength by key time 11.
        if (charge >= 4) {
            v[19] *= 0.55f + 0.45f * ease((age - 8f) / 3f);
        }
        // This scales channel 19 by the enter/leave envelope: 0 at time 0 and at END, full through
        // the middle.
        v[19] *= enter * leave;
        // For charges below four, channel 17 fades out as channel 19 rises, and reaches zero where
        // channel 19 is 1.
        if (charge < 4) {
            v[17] *= 1f - v[19];
        }
        // A constant offset under the envelope plus a second bump that rises over key times 10 to
        // 13 and falls over 20 to 28.
        v[6] -= 0.20f * enter * leave
                + 0.25f * ease((age - 10f) / 3f) * (1f - ease((age - 20f) / 8f));
        // This offset is shaped by the same envelope, so channel 20 matches its table value at
        // both ends of the swing.
        v[20] -= 0.18f * enter * leave;
        // Channel 16 is scaled for every charge. It is all zero in KEYS, so only FOUR_KEYS poses
        // change.
        v[16] *= 0.45f;

        // Only charge exactly 2 is damped. Charges 1 and 3 use the unscaled KEYS values.
        if (charge == 2) {
            v[8] *= 0.85f;
            v[9] *= 0.85f;
            v[10] *= 0.8f;
            v[12] *= 0.8f;
            v[18] *= 0.8f;
        }
        return v;
    }

    /**
     * Smoothstep on an input clamped to 0..1. For example, ease(0.5) = 0.25 * 2 = 0.5, and inputs
     * outside the range give 0 or 1, which lets the shifted ramps above start and stop cleanly.
     */
    private static float ease(float x) {
        x = Math.clamp(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }
}
