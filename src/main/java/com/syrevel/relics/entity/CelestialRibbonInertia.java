/*
 * Simulates two chains of 12 damped spring segments that trail behind a turning body, one driven
 * by yaw changes and one by roll and pitch changes. tick advances the chains once per update from
 * the current angles, and sample interpolates each segment between its last two states for smooth
 * rendering.
 */
package com.syrevel.relics.entity;

import net.minecraft.util.Mth;

public final class CelestialRibbonInertia {
    public static final int SEGMENTS = 12;
    private final float[][] angle = new float[2][SEGMENTS];
    private final float[][] previous = new float[2][SEGMENTS];
    private final float[][] speed = new float[2][SEGMENTS];
    private float lastYaw, lastRoll, lastPitch;
    private boolean initialized;

    public void tick(float yaw, float roll, float pitch, boolean moving) {
        // Seeding on the first call makes the first deltas zero instead of a jump from zero.
        if (!initialized) { lastYaw = yaw; lastRoll = roll; lastPitch = pitch; initialized = true; }
        float dy = Mth.wrapDegrees(yaw - lastYaw);
        float dr = Mth.wrapDegrees(roll - lastRoll);
        float dp = Mth.wrapDegrees(pitch - lastPitch);
        lastYaw = yaw;
        lastRoll = roll;
        lastPitch = pitch;
        // Clamping bounds the kick from a sudden snap in orientation.
        dy = Math.clamp(dy, -8f, 8f);
        dr = Math.clamp(dr, -24f, 24f);
        dp = Math.clamp(dp, -8f, 8f);
        // Segments follow their parent's value from before this update, and sample interpolates
        // from this snapshot.
        for (int axis = 0; axis < 2; axis++) System.arraycopy(angle[axis], 0, previous[axis], 0, SEGMENTS);
        for (int axis = 0; axis < 2; axis++) for (int i = 0; i < SEGMENTS; i++) {
            float u = i / (float) (SEGMENTS - 1), parent = i == 0 ? 0f : previous[axis][i - 1];
            float impulse = moving ? (axis == 0 ? dy * 0.022f : dr * 0.012f + dp * 0.015f) : 0f;
            float stiffness = 0.16f - 0.055f * u;
            // Segment 0 springs back toward zero. Stiffness falls from 0.16 at the root to 0.105
            // at the tip while the impulse weight rises from 0.35 to 1, and 22% of speed is lost
            // each tick.
            speed[axis][i] = (speed[axis][i] + (parent - angle[axis][i]) * stiffness + impulse * (0.35f + 0.65f * u)) * 0.78f;
            float limit = axis == 0 ? 1.5f : 1.15f;
            angle[axis][i] = Math.clamp(angle[axis][i] + speed[axis][i], -limit, limit);
            // Hitting the limit halves speed, so segments do not stay pinned there.
            if (Math.abs(angle[axis][i]) >= limit) speed[axis][i] *= 0.5f;
        }
    }

    /**
     * delta 0 returns the previous angle and 1 the current one; axis 0 is the yaw chain.
     */
    public float sample(int axis, int segment, float delta) {
        return Mth.lerp(delta, previous[axis][segment], angle[axis][segment]);
    }
}
