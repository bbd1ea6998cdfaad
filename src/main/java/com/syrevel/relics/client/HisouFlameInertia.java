/*
 * Turns the motion of three blade points into lag offsets that trail behind that motion, with a
 * slow wind sway added. Each sample() call estimates each point's velocity from its change since
 * the previous accepted call and smooths it with an exponential filter. It then sets a target lag
 * opposite to that velocity and moves the current lag toward the target with a damped spring
 * solved in closed form. Jumps, long gaps or a sharp change in blade length reset all state, and
 * the first call always resets because lastTime starts as NaN.
 */
package com.syrevel.relics.client;

import net.minecraft.world.phys.Vec3;

/**
 * Damped spring model that lets the base, middle and tip of a blade trail behind
 * its movement, with a small wind sway on top.
 */
public final class HisouFlameInertia {
    /** Largest lag offset any point may reach. */
    public static final double MAX_LAG = 0.95;

    /**
     * Natural angular frequency of the spring, per unit of dt.
     */
    private static final double OMEGA = 30.0;

    /**
     * Damping rate, 0.72 of OMEGA or 21.6, which keeps the spring underdamped so the lag
     * overshoots slightly.
     */
    private static final double DECAY = OMEGA * 0.72;

    /**
     * Damped oscillation frequency, sqrt(900 - 466.56) ≈ 20.82; it is real only because DECAY is
     * below OMEGA.
     */
    private static final double FREQUENCY = Math.sqrt(OMEGA * OMEGA - DECAY * DECAY);

    /** Lag offsets at the base, middle and tip of a blade. */
    public record Bend(Vec3 base, Vec3 middle, Vec3 tip) {
        public static final Bend ZERO = new Bend(Vec3.ZERO, Vec3.ZERO, Vec3.ZERO);

        /** Smoothly interpolated offset at a fraction along the blade. */
        public Vec3 at(double along) {
            // Maps along to 0..2, blending base to middle on the first half and middle to tip on
            // the second, each with a smoothstep curve; along 0.75 gives t 1.5, which becomes 0.5
            // after the shift, landing halfway between middle and tip.
            double t = Math.clamp(along, 0, 1) * 2;
            Vec3 v = t < 1 ? base : middle;
            Vec3 w = t < 1 ? middle : tip;
            t = t < 1 ? t : t - 1;
            t = t * t * (3 - 2 * t);
            return v.scale(1 - t).add(w.scale(t));
        }
    }

    /**
     * Positions from the last accepted call; reset fills them before any read, since the NaN
     * lastTime forces a reset first.
     */
    private final Vec3[] previous = new Vec3[3];
    private final Vec3[] velocity = {Vec3.ZERO, Vec3.ZERO, Vec3.ZERO};
    private final Vec3[] lag = {Vec3.ZERO, Vec3.ZERO, Vec3.ZERO};
    private final Vec3[] springVelocity = {Vec3.ZERO, Vec3.ZERO, Vec3.ZERO};
    private double lastTime = Double.NaN;
    private Bend result = Bend.ZERO;

    /** Advances to the exact current animation time. Repeated calls do not move it again. */
    public Bend sample(double time, Vec3 base, Vec3 middle, Vec3 tip) {
        if (!Double.isFinite(time) || !finite(base) || !finite(middle) || !finite(tip)) return result;
        // Equal or older times return the cached result, so several calls in one frame advance the
        // spring only once.
        if (time <= lastTime) return result;
        double dt = (time - lastTime) / 20;
        // Resets on a step over 0.25 (5 time units), a base move over 3 or a tip move over 4 in
        // one step, or a sharp change in blade length; smoothing across such jumps would fling the
        // lag.
        if (!Double.isFinite(lastTime)
                || dt <= 0 || dt > 0.25 || base.distanceToSqr(previous[0]) > 9
                || tip.distanceToSqr(previous[2]) > 16 || scaleChanged(base, tip)) {
            reset(time, base, middle, tip);
            return result;
        }

        Vec3[] now = {base, middle, tip};
        // Filter weight is 1 - e^(-dt/0.035); a step of dt 0.05 gives about 0.76, so most of the
        // new velocity is taken at once.
        double weight = -Math.expm1(-dt / 0.035);
        double t = time / 20;
        Vec3 wind = new Vec3(
                0.024 * Math.sin(t * 1.4) + 0.014 * Math.sin(t * 2.9 + 0.7),
                0.007 * Math.sin(t * 2.1),
                0.021 * Math.cos(t * 1.1 + 0.3) + 0.012 * Math.sin(t * 2.6));
        for (int i = 0; i < 3; ++i) {
            Vec3 observed = now[i].subtract(previous[i]).scale(1 / dt);
            observed = limit(observed, 45);
            velocity[i] = velocity[i].scale(1 - weight).add(observed.scale(weight));
            // The target leans against the velocity: moving at 10 per unit of dt gives a lag of
            // 0.85 backwards, capped at MAX_LAG.
            Vec3 target = limit(velocity[i].scale(-0.085).add(wind), MAX_LAG);

            // Exact solution of the damped spring over dt for the error from the target, so large
            // steps stay stable; springVelocity is updated from the old error and carries over
            // even as the target moves.
            Vec3 error = lag[i].subtract(target);
            double decay = Math.exp(-DECAY * dt);
            double cos = Math.cos(FREQUENCY * dt);
            double sin = Math.sin(FREQUENCY * dt);
            Vec3 nextError = error.scale(cos)
                    .add(springVelocity[i].add(error.scale(DECAY)).scale(sin / FREQUENCY))
                    .scale(decay);
            springVelocity[i] = springVelocity[i].scale(cos)
                    .subtract(springVelocity[i].scale(DECAY).add(error.scale(OMEGA * OMEGA)).scale(sin / FREQUENCY))
                    .scale(decay);
            lag[i] = limit(target.add(nextError), MAX_LAG);
            previous[i] = now[i];
        }
        lastTime = time;
        return result = new Bend(lag[0], lag[1], lag[2]);
    }

    /** Scales a lag offset by the square of the height along the blade; nothing at or below the grip. */
    public static Vec3 displacement(Vec3 lag, double height) {
        // Quadratic falloff along the blade: height 0.5 gets a quarter of the lag, and heights
        // above 1 get the full lag.
        if (height <= 0) return Vec3.ZERO;
        double v = Math.clamp(height, 0, 1);
        return lag.scale(v * v);
    }

    private boolean scaleChanged(Vec3 base, Vec3 tip) {
        double before = previous[2].distanceToSqr(previous[0]),
                now = tip.distanceToSqr(base);
        // Compares squared lengths, so 0.64 and 1.56 mean the blade shrank below 80% or grew past
        // about 125% of its last length; a near-zero length also counts.
        return now < 1.0e-8 || now < before * 0.64 || now > before * 1.56;
    }

    private void reset(double time, Vec3 base, Vec3 middle, Vec3 tip) {
        previous[0] = base;
        previous[1] = middle;
        previous[2] = tip;
        for (int i = 0; i < 3; ++i) lag[i] = velocity[i] = springVelocity[i] = Vec3.ZERO;
        lastTime = time;
        result = Bend.ZERO;
    }

    private static boolean finite(Vec3 v) {
        return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
    }

    private static Vec3 limit(Vec3 v, double maximum) {
        double sq = v.lengthSqr();
        // Shortens v to the given length while keeping its direction; shorter vectors pass through
        // unchanged.
        return sq > maximum * maximum ? v.scale(maximum / Math.sqrt(sq)) : v;
    }
}
