/*
 * Emits full-bright glow geometry into a vertex consumer: radially fading disks, tapered rays,
 * flat rings and layered pellet heads, each laid out in the plane spanned by caller-supplied right
 * and up vectors. Unit-circle tables are built once and chosen by side count. Every vertex passes
 * through one helper that packs a clamped alpha over an RGB color and pins UV, overlay, light and
 * normal. All shapes are written four vertices at a time, and a repeated center vertex turns a
 * quad into a triangle.
 */
package com.syrevel.relics.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

/** Shared additive light geometry: disks, rays, rings and pellet heads. */
public final class HisouScarletLight {
    private record Circle(double[] x, double[] y) {
    }
    /**
     * Entry sides lands on angle 2π, which repeats entry 0 up to rounding, so segment loops can
     * read i + 1 without wrapping; with 16 sides, entry 4 is (0, 1).
     */
    private static Circle circle(int sides) {
        var x = new double[sides + 1];
        var y = new double[x.length];
        for (int i = 0; i <= sides; i++) {
            var angle = 2.0 * Math.PI * i / sides;
            x[i] = Math.cos(angle);
            y[i] = Math.sin(angle);
        }
        return new Circle(x, y);
    }
    private static final int SIDES = 16;
    private static final Circle GAS = circle(SIDES);
    private static final Circle FAR_GAS = circle(12);
    private static final Circle HALO = circle(48);
    private static final Circle FLASH_RING = circle(64);
    /**
     * Any count other than 64 or 48 gets the 16-sided table, so asking for 12 or 32 sides yields
     * 16; the 12-sided table is reached only through pelletHead.
     */
    private static Circle circleFor(int sides) {
        return sides == 64 ? FLASH_RING : sides == 48 ? HALO : GAS;
    }
    /**
     * Draws a layered glowing pellet head whose rim is clipped to a 20-block sphere around the
     * view origin.
     */
    static void pelletHead(PoseStack.Pose pose, VertexConsumer buffer, Vec3 center, Vec3 right,
            Vec3 up, double radius, double phase, double opacity, boolean near) {
        var rim = near ? GAS : FAR_GAS;
        final var r = 20.0;
        // Each rim depth is capped where its rim direction d leaves the 20-block sphere around the
        // origin. Solving |c + t·d|² = 400 gives t = sqrt((c·d)² + 400 − |c|²) − c·d, taking right
        // and up as unit and perpendicular. For center (0, 0, 10) and d along x, t = sqrt(300) ≈
        // 17.3.
        double remaining = r * r - center.lengthSqr();
        double centerRight = center.dot(right);
        double centerUp = center.dot(up);
        int sides = rim.x.length - 1;
        // Gives three swell cycles around the rim at ±5.5%, so radius 1 yields depths from 0.945
        // to 1.055 before clipping.
        double swellPhase = Math.PI * 6.0 / sides;
        var depths = new double[sides + 1];
        for (int i = 0; i < sides; i++) {
            double unclipped = radius * (1.0 + 0.055 * Math.sin(swellPhase * i + phase));
            double centerAlong = centerRight * rim.x[i] + centerUp * rim.y[i];
            depths[i] = Math.min(unclipped, Math.sqrt(centerAlong * centerAlong + remaining) - centerAlong);
        }
        // Lets the last segment's next index read the first depth.
        depths[sides] = depths[0];
        // At opacity 0.5 the band alphas become 127, 123 and 101; the outer edge is always alpha
        // 0, so the head fades out at its rim.
        int whiteAlpha = (int) (255 * opacity);
        int lilacAlpha = (int) (246 * opacity);
        int pinkAlpha = (int) (203 * opacity);
        for (int i = 0; i < sides; i++) {
            // Read four at a time, the twelve vertices per segment are three quads: a center wedge
            // with the center repeated, the band from 0.43 to 0.78 of the depth, and the band from
            // 0.78 to full depth.
            int next = i + 1;

            vertex(pose, buffer, center.x, center.y, center.z, 0xFFF1D7, whiteAlpha);
            rimVertex(pose, buffer, center, right, up, rim, i, depths[i] * 0.43, 0xFFAB86,
                    lilacAlpha);
            rimVertex(pose, buffer, center, right, up, rim, next, depths[next] * 0.43, 0xFFAB86,
                    lilacAlpha);

            vertex(pose, buffer, center.x, center.y, center.z, 0xFFF1D7, whiteAlpha);
            rimVertex(pose, buffer, center, right, up, rim, i, depths[i] * 0.43, 0xFFAB86,
                    lilacAlpha);
            rimVertex(pose, buffer, center, right, up, rim, i, depths[i] * 0.78, 0xF63546,
                    pinkAlpha);
            rimVertex(pose, buffer, center, right, up, rim, next, depths[next] * 0.78, 0xF63546,
                    pinkAlpha);
            rimVertex(pose, buffer, center, right, up, rim, next, depths[next] * 0.43, 0xFFAB86,
                    lilacAlpha);

            rimVertex(pose, buffer, center, right, up, rim, i, depths[i] * 0.78, 0xF63546,
                    pinkAlpha);
            rimVertex(pose, buffer, center, right, up, rim, i, depths[i], 0xA50030, 0);
            rimVertex(pose, buffer, center, right, up, rim, next, depths[next], 0xA50030, 0);
            rimVertex(pose, buffer, center, right, up, rim, next, depths[next] * 0.78, 0xF63546,
                    pinkAlpha);
        }
    }
    private static void rimVertex(PoseStack.Pose pose, VertexConsumer buffer, Vec3 center,
            Vec3 right, Vec3 up, Circle rim, int angle, double depth, int color, int alpha) {
        var x = depth * rim.x[angle];
        var y = depth * rim.y[angle];
        vertex(pose, buffer, center.x + right.x * x + up.x * y,
                center.y + right.y * x + up.y * y, center.z + right.z * x + up.z * y, color,
                alpha);
    }
    public static void disk(PoseStack.Pose pose, VertexConsumer out, Vec3 center, Vec3 right, Vec3 up,
            double radius, int color, int alpha, double seed, boolean wobble) {
        disk(pose, out, center, right, up, radius, color, alpha, seed, wobble, SIDES);
    }
    public static void disk(PoseStack.Pose pose, VertexConsumer out, Vec3 center, Vec3 right, Vec3 up,
            double radius, int color, int alpha, double seed, boolean wobble, int preferredSides) {
        var edge = circleFor(preferredSides);
        var circleX = edge.x;
        var circleY = edge.y;
        int sides = circleX.length - 1;
        for (int i = 0; i < sides; i++) {
            // a and b are this wedge's two edge radii, taken from one formula so that neighboring
            // wedges meet on a shared edge. Wobble swings ±7% over three cycles phased by seed, so
            // radius 2 ranges from 1.86 to 2.14.
            double a = radius * (wobble ? 1.0 + .07 * Math.sin(Math.PI * 6.0 * i / sides + seed) : 1.0);
            double b = radius * (wobble ? 1.0 + .07 * Math.sin(Math.PI * 6.0 * (i + 1) / sides + seed)
                    : 1.0);
            // Writing the center twice makes the quad a triangle; full alpha at the center and
            // zero at the rim give a radial fade.
            vertex(pose, out, center.x, center.y, center.z, color, alpha);
            vertex(pose, out,
                    center.x + (right.x * circleX[i] + up.x * circleY[i]) * a,
                    center.y + (right.y * circleX[i] + up.y * circleY[i]) * a,
                    center.z + (right.z * circleX[i] + up.z * circleY[i]) * a,
                    color, 0);
            vertex(pose, out,
                    center.x + (right.x * circleX[i + 1] + up.x * circleY[i + 1]) * b,
                    center.y + (right.y * circleX[i + 1] + up.y * circleY[i + 1]) * b,
                    center.z + (right.z * circleX[i + 1] + up.z * circleY[i + 1]) * b,
                    color, 0);
            vertex(pose, out, center.x, center.y, center.z, color, alpha);
        }
    }
    /**
     * Draws a diamond in perimeter order: tips at ±length along axis with alpha 0, and corners at
     * ±width along side with the given alpha. Length 2 and width 0.1 make a streak 4 long and 0.2
     * wide that fades toward both tips.
     */
    public static void ray(PoseStack.Pose pose, VertexConsumer out, Vec3 center, Vec3 axis, Vec3 side,
            double length, double width, int color, int alpha) {
        vertex(pose, out, center.x - axis.x * length, center.y - axis.y * length, center.z - axis.z * length,
                color, 0);
        vertex(pose, out, center.x + side.x * width, center.y + side.y * width, center.z + side.z * width,
                color, alpha);
        vertex(pose, out, center.x + axis.x * length, center.y + axis.y * length, center.z + axis.z * length,
                color, 0);
        vertex(pose, out, center.x - side.x * width, center.y - side.y * width, center.z - side.z * width,
                color, alpha);
    }
    public static void ring(PoseStack.Pose pose, VertexConsumer out, Vec3 center, Vec3 right, Vec3 up,
            double radius, double width, int color, int alpha) {
        ring(pose, out, center, right, up, radius, width, color, alpha, SIDES);
    }
    public static void ring(PoseStack.Pose pose, VertexConsumer out, Vec3 center, Vec3 right, Vec3 up,
            double radius, double width, int color, int alpha, int preferredSides) {
        var circle = circleFor(preferredSides);
        var circleX = circle.x;
        var circleY = circle.y;
        int sides = circleX.length - 1;
        // Emits one quad per segment, ordered inner i, inner i + 1, outer i + 1, outer i; width is
        // a half-width, so radius 1 with width 0.1 gives a uniform band from 0.9 to 1.1.
        for (int i = 0; i < sides; i++) for (int edge = 0; edge < 4; edge++) {
            int index = i + ((edge == 1 || edge == 2) ? 1 : 0);
            double r = radius + (edge < 2 ? -width : width);
            vertex(pose, out, center.x + (right.x * circleX[index] + up.x * circleY[index]) * r,
                    center.y + (right.y * circleX[index] + up.y * circleY[index]) * r,
                    center.z + (right.z * circleX[index] + up.z * circleY[index]) * r, color,
                    alpha);
        }
    }
    private static void vertex(PoseStack.Pose pose, VertexConsumer out, double x, double y, double z,
            int color, int alpha) {
        // Alpha is clamped to 0..255 and ORed into the top byte, so color must carry only RGB in
        // its low 24 bits; alpha 300 becomes 255.
        out.addVertex(pose, (float) x, (float) y, (float) z).setColor((Math.clamp(alpha, 0, 255) << 24) | color)
                .setUv(.5f, .5f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0, 0, 1);
    }
    private HisouScarletLight() {
    }
}
