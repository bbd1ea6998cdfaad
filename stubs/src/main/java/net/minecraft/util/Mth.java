// Stand-in for Minecraft's Mth: not the game, only what syrevel-relics calls.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float TWO_PI = (float) (Math.PI * 2.0);

    private Mth() {}

    /**
     * Exact Math.sin and Math.cos here, while the game reads both from a 65536-entry lookup table,
     * so results can differ slightly from the game's in the low digits.
     */
    public static float sin(double value) { return (float) Math.sin(value); }
    public static float cos(double value) { return (float) Math.cos(value); }
    public static float sqrt(float value) { return (float) Math.sqrt(value); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }

    public static int floor(float value) { return (int) Math.floor(value); }
    public static int floor(double value) { return (int) Math.floor(value); }
    public static int ceil(float value) { return (int) Math.ceil(value); }
    public static int ceil(double value) { return (int) Math.ceil(value); }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static long clamp(long value, long min, long max) { return Math.min(Math.max(value, min), max); }
    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    public static boolean equal(float a, float b) { return Math.abs(b - a) < 1.0E-5F; }
    public static boolean equal(double a, double b) { return Math.abs(b - a) < 1.0E-5F; }

    public static float square(float value) { return value * value; }
    public static double square(double value) { return value * value; }
    public static int square(int value) { return value * value; }

    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }

    public static double smoothstep(double x) { return x * x * (3.0 - 2.0 * x); }

    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    public static double wrapDegrees(double degrees) {
        double wrapped = degrees % 360.0;
        if (wrapped >= 180.0) wrapped -= 360.0;
        if (wrapped < -180.0) wrapped += 360.0;
        return wrapped;
    }

    public static int wrapDegrees(int degrees) {
        int wrapped = degrees % 360;
        if (wrapped >= 180) wrapped -= 360;
        if (wrapped < -180) wrapped += 360;
        return wrapped;
    }

    public static float degreesDifference(float from, float to) { return wrapDegrees(to - from); }

    public static float degreesDifferenceAbs(float from, float to) { return Math.abs(degreesDifference(from, to)); }

    /** Linear interpolation between angles along the shorter way round. */
    public static float rotLerp(float delta, float start, float end) { return start + delta * wrapDegrees(end - start); }

    /** Moves value toward target by at most step. */
    public static float approach(float value, float target, float step) {
        step = Math.abs(step);
        return value < target ? clamp(value + step, value, target) : clamp(value - step, target, value);
    }

    /** Moves an angle toward a target angle, the shorter way round, by at most step. */
    public static float approachDegrees(float value, float target, float step) {
        float difference = degreesDifference(value, target);
        return approach(value, value + difference, step);
    }
}
