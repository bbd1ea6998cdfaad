// Stand-in for Minecraft's ARGB: not the game, only what syrevel-relics calls.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    public static int alpha(int color) {
        return color >>> 24;
    }

    /**
     * Private in this stub, while the game's ARGB makes red, green and blue public, so code
     * outside this class cannot read single channels here.
     */
    private static int red(int color) {
        return color >> 16 & 0xFF;
    }

    private static int green(int color) {
        return color >> 8 & 0xFF;
    }

    private static int blue(int color) {
        return color & 0xFF;
    }

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    public static int multiplyAlpha(int color, float factor) {
        return Math.clamp((int) (alpha(color) * factor), 0, 255) << 24 | color & 0xFFFFFF;
    }

    public static int scaleRGB(int color, float scale) {
        return color(alpha(color),
                Math.clamp((int) (red(color) * scale), 0, 255),
                Math.clamp((int) (green(color) * scale), 0, 255),
                Math.clamp((int) (blue(color) * scale), 0, 255));
    }

    public static int srgbLerp(float t, int from, int to) {
        return color(
                Math.clamp(Math.round(alpha(from) + t * (alpha(to) - alpha(from))), 0, 255),
                srgbChannel(t, red(from), red(to)),
                srgbChannel(t, green(from), green(to)),
                srgbChannel(t, blue(from), blue(to)));
    }

    private static int srgbChannel(float t, int from, int to) {
        double a = toLinear(from / 255.0), b = toLinear(to / 255.0);
        double linear = a + t * (b - a);
        return Math.clamp((int) Math.round(toSrgb(linear) * 255.0), 0, 255);
    }

    private static double toLinear(double c) {
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    private static double toSrgb(double c) {
        return c <= 0.0031308 ? c * 12.92 : 1.055 * Math.pow(c, 1.0 / 2.4) - 0.055;
    }
}
