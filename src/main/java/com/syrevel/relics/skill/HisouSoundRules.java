/*
 * Constants and curves for the scarlet cast's sounds. Playback is a state machine that turns the
 * phase packets built by HisouScarletCast.send (0 ignition, 1 firing refresh, 2 end, 3 charge)
 * into ATTACK, LOOP or END cues. It keys each cycle by the cast token, which is the cast's start
 * tick. Charge gain and pitch follow the same smoothstep as the charge visuals.
 */
package com.syrevel.relics.skill;

/** Cue and loop rules for Hisou's cast sounds. */
public final class HisouSoundRules {
    private HisouSoundRules() {
    }

    public static final int LOOP_START_TICK = 11;
    public static final int CROSSFADE_TICKS = 2;
    public static final int STOP_FADE_TICKS = 4;
    /**
     * Matches the 40-tick interval at which HisouScarletCast resends phase 1 while firing.
     */
    public static final int REFRESH_TICKS = 10 * 4;
    public static final int TIMEOUT_TICKS = 65;
    public static final int FISSURE_ENTRY_TICK = 2;
    public static final int CHARGE_REFRESH_TICKS = 8;
    public static final int CHARGE_RELEASE_TICKS = 3;

    public static float enter(double age) {
        // Linear fade-in from 0 to 1 over 2 ticks.
        return (float) Math.clamp(age / CROSSFADE_TICKS, 0.0, 1.0);
    }

    public static float leave(double age) {
        double x = Math.clamp(age / STOP_FADE_TICKS, 0.0, 1.0);
        // Smoothstep fade-out from 1 to 0 over 4 ticks.
        return (float) (1.0 - x * x * (3.0 - 2.0 * x));
    }

    public static float chargeProgress(int age) {
        return (float) HisouScarletRules.smooth(age / (double) HisouScarletRules.FIRE_TICK);
    }

    public static float chargeGain(int age) {
        double ramp = HisouScarletRules.smooth((age + 1) / 5.0);
        // The ramp fades the charge sound in over its first 5 ticks. At age 0 the gain is 0.24 *
        // smooth(0.2), about 0.025.
        return (float) ((0.24 + 0.76 * chargeProgress(age)) * ramp);
    }

    public static float chargePitch(int age) {
        // Pitch rises from 0.88 to 1.18 across the 26-tick charge.
        return 0.88F + 0.30F * chargeProgress(age);
    }

    public enum Cue {
        NONE,
        /** Starts the attack sound of a cast. */
        ATTACK,
        /** Starts the looping sound of a cast. */
        LOOP,
        /** Stops the sound of a firing cast. */
        END
    }

    private enum Stage {
        ENDED,
        CHARGING,
        FIRING
    }

    /**
     * Turns cast sound packets into cues. Each newer cast token starts a new cycle; packets for
     * older casts are ignored.
     */
    public static final class Playback {
        /**
         * Starts at Long.MIN_VALUE, so the first real token counts as newer.
         */
        private long cast = Long.MIN_VALUE;
        private Stage stage = Stage.ENDED;

        public long cast() {
            return cast;
        }

        public boolean active() {
            return stage == Stage.FIRING;
        }

        public boolean charging() {
            return stage == Stage.CHARGING;
        }

        public Cue receive(int phase, long token, int age) {
            // Rejects unknown phases, negative ages, older tokens, and charge packets at or past
            // FIRE_TICK.
            if (phase < 0
                    || phase > 3
                    || age < 0 || token < cast || (phase == 3
                    && age >= HisouScarletRules.FIRE_TICK)) return Cue.NONE;
            boolean fresh = token > cast;
            // A repeated token after the cycle ended is ignored, so a late refresh cannot restart
            // a finished cast.
            if (!fresh && stage == Stage.ENDED) return Cue.NONE;
            if (fresh) {
                cast = token;
                stage = Stage.ENDED;
            }
            if (phase == 3) {
                // Only a fresh token marks charging; a charge packet for the current cycle changes
                // nothing.
                if (fresh) stage = Stage.CHARGING;
                // Charge packets only mark the cycle as charging.
                return Cue.NONE;
            }
            if (phase == 2) {
                boolean stop = active();
                stage = Stage.ENDED;
                return stop ? Cue.END : Cue.NONE;
            }
            if (active()) return Cue.NONE;
            stage = Stage.FIRING;
            // Phase 0 before age 11 starts the attack sound. Anything else, such as a refresh
            // picked up by a receiver that missed ignition, starts straight on the loop.
            return phase != 1
                    && age < LOOP_START_TICK
                    ? Cue.ATTACK : Cue.LOOP;
        }
    }
}
