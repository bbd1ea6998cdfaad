/*
 * Draws fire along a fissure as two crossed sheets strung between two Samples, each split into
 * rows of quads. Each vertex only rises once the slam radius for the current age has passed that
 * sample. Its height and sway grow with the discharge front at its own radius. Color is blended
 * from start to end across the sheets, and alpha fades toward the top.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.skill.HisouSlamRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

/** Flames drawn as two crossed sheets between fissure samples, revealed as the slam radius grows. */
public final class HisouFissureFlames {
    /**
     * along places the sample on the fissure and drives the flutter and texture U; radius is
     * compared with the slam radius to reveal it.
     */
    public record Sample(Vec3 root, Vec3 side, double along, double radius) { }

    public static double height(double along, long seed, double age, double front) {
        double phase = HisouFissureGeometry.random(seed, 51) * Math.PI * 2.0;
        // The sine terms keep flutter between 0.70 and 1.00.
        double flutter = 0.85
                + 0.10 * Math.sin(along * 3.1 - age * 0.19 + phase)
                + 0.05 * Math.sin(along * 6.7 - age * 0.27 + phase);
        // Base height runs from 0.60 with no front to 2.45 at full front.
        return (0.60 + 1.85 * Math.clamp(front, 0.0, 1.0)) * flutter;
    }

    public static void emit(PoseStack.Pose pose, VertexConsumer out, Sample a, Sample b,
                            int color, long seed, double age, double opacity, int rows) {
        emit(pose, out, a, b, color, color, seed, age, opacity, rows);
    }

    public static void emit(PoseStack.Pose pose, VertexConsumer out, Sample a, Sample b,
                            int startColor, int endColor, long seed, double age, double opacity, int rows) {
        emit(pose, out, a, b, startColor, endColor, seed, age, opacity, rows, false);
    }

    /**
     * Emit both flame sheets as quads split into rows; when textured, the V coordinate
     * comes from the animated flame material instead of the row height.
     */
    static void emit(PoseStack.Pose pose, VertexConsumer out, Sample a, Sample b,
                            int startColor, int endColor, long seed, double age, double opacity, int rows,
                            boolean textured) {
        if (opacity <= 0.005) return;
        double radius = HisouSlamRules.radius(age);
        // Skipped only when both ends lie more than 0.08 beyond the current radius, so a segment
        // crossing the edge still draws.
        if (a.radius > radius + 0.08 && b.radius > radius + 0.08) return;
        for (int sheet = 0; sheet < 2; sheet++) {
            for (int row = 0; row < rows; row++) {
                // Each quad runs a-lo, b-lo, b-hi, a-hi for a consistent winding; rows of zero
                // emits nothing.
                double lo = (double) row / rows;
                double hi = (double)(row + 1) / rows;
                vertex(pose, out, a, lo, sheet, startColor, seed, age, radius, opacity, textured);
                vertex(pose, out, b, lo, sheet, endColor, seed, age, radius, opacity, textured);
                vertex(pose, out, b, hi, sheet, endColor, seed, age, radius, opacity, textured);
                vertex(pose, out, a, hi, sheet, startColor, seed, age, radius, opacity, textured);
            }
        }
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer out, Sample point, double v,
                               int sheet, int color, long seed, double age, double radius, double opacity, boolean textured) {
        // The argument is 0 when the sample is 0.08 past the radius and 1 once it is 0.22 inside
        // it, so flames grow in just behind the edge.
        double reveal = HisouSlamRules.smooth((radius - point.radius + 0.08) / 0.30);
        double front = HisouFissureDischarges.front(point.radius, age);
        double height = height(point.along, seed, age, front) * reveal;
        double phase = HisouFissureGeometry.random(seed, 52) * Math.PI * 2.0;
        // Sheet 0 bulges one way and sheet 1 the other, 0.025 apart at the base. The second term
        // is a sway that is zero at the base and grows toward the top.
        double lateral = (sheet == 0 ? 1 : -1) * (0.025 + (0.11 + 0.18 * front) * Math.sin(v * Math.PI))
                + (0.06 + 0.14 * front) * v
                * Math.sin(point.along * 3.2 - age * 0.16 + phase + sheet * 0.8);
        Vec3 p = point.root.add(point.side.scale(lateral)).add(0.0, height * v, 0.0);
        // At the top, v=1 loses 18% of the alpha, and the result is clamped to 0–1 before scaling
        // to a byte.
        int alpha = (int)(Math.clamp(opacity * reveal * (0.72 + 0.18 * front)
                * (1.0 - v * 0.18), 0.0, 1.0) * 255.0);
        out.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor((alpha<<24)|color)
                .setUv((float)(point.along * 0.55 + phase + sheet * 0.73), textured
                ? HisouFlameMaterial.frameV(v, age) : (float) v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0, 1, 0);
    }

    private HisouFissureFlames() { }
}
