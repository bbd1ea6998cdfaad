/*
 * Builds and draws a fading ribbon trail behind a sword. path turns a history of positions into a
 * polyline that starts at the origin and is clipped to LENGTH. emit sweeps the blade's
 * cross-section (the root points) along that polyline, narrowing and fading it toward the far end,
 * and writes quads. glow draws soft SoftGlow ribbons over the roots and along the same path. taper
 * is the falloff shared by emit and glow, and color maps a variant index to the trail colour.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.SoftGlow;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

public final class HisouSwordQiTrail {
    public static final double LENGTH = 6.4;

    /**
     * Walks the samples from Vec3.ZERO and adds up the length. It stops at the first null, stops
     * at a non-finite step or one over 5.25, and skips samples under 0.001 from the last point.
     * The step that reaches LENGTH is cut short with a lerp, so the total is exactly LENGTH. For
     * example, at length 6.0 a 1.0 step adds from.lerp(sample, 0.4) and ends the walk. The
     * returned list cannot be modified.
     */
    public static List<Vec3> path(Vec3[] history) {
        var result = new ArrayList<Vec3>();
        result.add(Vec3.ZERO);
        double length = 0.0;
        for (Vec3 sample : history) {
            if (sample == null) break;
            Vec3 from = result.getLast();
            double step = from.distanceTo(sample);
            // A jump that is too long or NaN ends the trail at the previous point instead of
            // joining across the gap.
            if (!Double.isFinite(step) || step > 5.25) break;
            if (step < 0.001) continue;
            if (length + step >= LENGTH) {
                result.add(from.lerp(sample, (LENGTH - length) / step));
                break;
            }
            result.add(sample);
            length += step;
        }
        return List.copyOf(result);
    }

    /**
     * Gives 1 at fraction 0, about 0.354 at 0.5 and 0 at 1 or beyond. Negative fractions give
     * values above 1.
     */
    public static double taper(double fraction) {
        return Math.pow(Math.max(0.0, 1.0 - fraction), 1.5);
    }

    public static void emit(PoseStack.Pose pose, VertexConsumer out, List<Vec3> path,
            Vec3[] root, int variant) {
        emit(pose, out, path, root, variant, false);
    }

    public static void emit(PoseStack.Pose pose, VertexConsumer out, List<Vec3> path,
            Vec3[] root, int variant, boolean textured) {
        // The path needs at least two points and the root at least three, so there is at least one
        // segment and a middle point with points on both sides.
        if (path.size() < 2 || root.length < 3) return;
        // distance[i] holds the cumulative arc length up to point i, and distance[0] stays 0.
        var distance = new double[path.size()];
        double length = 0.0;
        for (int i = 1; i < path.size(); i++) {
            length += path.get(i).distanceTo(path.get(i - 1));
            distance[i] = length;
        }
        // A near-zero total would make every fraction below a division by almost nothing.
        if (length < 0.001) return;
        int rgb = color(variant);
        // The middle root point is the ribbon's centreline, and the other roots are offsets from
        // it.
        var middle = root[root.length / 2];
        var vertex = new Vec3[path.size()][root.length];
        var alpha = new int[path.size()][root.length];
        for (int i = 0; i < path.size(); i++) {
            double fraction = distance[i] / length;
            // Width falls from 1 to 0 along the trail; at fraction 0.5 it is about 0.574.
            double width = Math.pow(Math.max(0.0, 1.0 - fraction), 0.8);
            // The middle offset shrinks to 65% at the end, so the trail drifts toward the path
            // itself.
            var center = path.get(i).add(middle.scale(1.0 - fraction * 0.35));
            for (int face = 0; face < root.length; face++) {
                // Maps face indices onto -1..1; five roots give -1, -0.5, 0, 0.5, 1. The edge
                // faces get alpha 0 because 1 - around² is 0 there.
                double around = 2.0 * face / (root.length - 1) - 1.0;
                vertex[i][face] = center.add(root[face].subtract(middle).scale(width));
                // Alpha peaks at 130 on the centreline at the start of the trail.
                alpha[i][face] = (int) (130.0 * taper(fraction)
                        * Math.pow(Math.max(0.0, 1.0 - around * around), 0.35));
            }
        }
        for (int i = 1; i < path.size(); i++) {
            for (int face = 1; face < root.length; face++) {
                // Textured mode draws each quad once, in white at fixed alpha 204. u runs along
                // the trail and v runs across the blade.
                if (textured) {
                    float before = (float) (distance[i - 1] / length);
                    float after = (float) (distance[i] / length);
                    float from = (face - 1f) / (root.length - 1);
                    float to = (float) face / (root.length - 1);
                    vertex(pose, out, vertex[i - 1][face - 1], 0xFFFFFF, 204, before, from);
                    vertex(pose, out, vertex[i - 1][face], 0xFFFFFF, 204, before, to);
                    vertex(pose, out, vertex[i][face], 0xFFFFFF, 204, after, to);
                    vertex(pose, out, vertex[i][face - 1], 0xFFFFFF, 204, after, from);
                    continue;
                }
                // Untextured quads use the per-corner alpha and the variant colour, with UVs
                // pinned at 0.5.
                var quad = new Vec3[]{vertex[i - 1][face - 1], vertex[i - 1][face],
                        vertex[i][face], vertex[i][face - 1]};
                var quadAlpha = new int[]{alpha[i - 1][face - 1], alpha[i - 1][face],
                        alpha[i][face], alpha[i][face - 1]};
                // Emit both windings so the ribbon is visible from either side.
                for (int winding = 0; winding < 2; winding++) {
                    for (int corner = 0; corner < 4; corner++) {
                        // The second pass walks the corners in reverse, which flips the winding.
                        int order = winding == 0 ? corner : 3 - corner;
                        vertex(pose, out, quad[order], rgb, quadAlpha[order], 0.5f, 0.5f);
                    }
                }
            }
        }
    }

    /** Soft glow over the blade roots and along the trail. */
    static void glow(PoseStack.Pose pose, VertexConsumer out, List<Vec3> path,
            Vec3[] root, int variant, Vec3 flatten) {
        int rgb = color(variant);
        // Each blade ribbon spans two neighbouring roots, so the side direction carries over from
        // one step to the next.
        var lastDirection = bladeSide(root, 0, flatten);
        int start = SoftGlow.tint(rgb, 14);
        for (int face = 1; face < root.length; face++) {
            var direction = bladeSide(root, face, flatten);
            // Glow strength is 14 at the blade ends and rises to 92 where the sine peaks
            // mid-blade.
            int finish = SoftGlow.tint(rgb, (int) (14 + 78 * Math.sin(
                    Math.PI * face / (root.length - 1))));
            SoftGlow.ribbon(pose, out, root[face - 1], root[face],
                    lastDirection, direction, start, finish);
            lastDirection = direction;
            start = finish;
        }
        if (path.size() < 2) return;
        var middle = root[root.length / 2];
        // A single side direction, 0.64 long, is taken from the last path point crossed with
        // flatten and reused, rescaled, for the whole trail.
        var startDirection = path.getLast().cross(flatten).normalize().scale(0.64);
        var lastTrailDirection = startDirection;
        double walked = 0.0;
        var last = path.getFirst().add(middle);
        int color = SoftGlow.tint(rgb, 47);
        for (int i = 1; i < path.size(); i++) {
            walked += path.get(i).distanceTo(path.get(i - 1));
            double fraction = walked / LENGTH;
            // Multiplies the length-based taper by a linear falloff over the point index, so fade
            // reaches 0 at the last point.
            double fade = taper(fraction) * (1.0 - i / (double) (path.size() - 1));
            var center = path.get(i).add(middle.scale(0.65 + 0.35 * fade));
            // Trail width shrinks from 100% to 15% of startDirection as fade drops.
            var direction = startDirection.scale(0.15 + 0.85 * fade);
            var next = SoftGlow.tint(rgb, (int) (47 * fade));
            SoftGlow.ribbon(pose, out, last, center, lastTrailDirection, direction, color, next);
            last = center;
            lastTrailDirection = direction;
            color = next;
        }
    }

    /**
     * Estimates the blade direction at a root by differencing its neighbours, using one side at
     * the ends. It turns that sideways with flatten and scales it from 0.17 at the ends up to 0.42
     * mid-blade.
     */
    private static Vec3 bladeSide(Vec3[] root, int face, Vec3 flatten) {
        var along = root[Math.min(face + 1, root.length - 1)]
                .subtract(root[Math.max(face - 1, 0)]);
        var direction = along.cross(flatten).normalize();
        return direction.scale(0.17 + 0.25 * Math.sin(Math.PI * face / (root.length - 1)));
    }

    private static int color(int variant) {
        // Variants 0 and 1 have their own colours; any other value falls to the default.
        return switch (variant) {
            case 0 -> 0xFFD291;
            case 1 -> 0xC8EEFF;
            default -> 0xF4FCFF;
        };
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 p, int rgb,
            int alpha, float u, float v) {
        // Alpha is packed into the top byte above the RGB. The vertex uses full-bright light
        // 0xF000F0 and an upward normal.
        out.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor((alpha << 24) | rgb)
                .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0).setNormal(pose, 0, 1, 0);
    }

    private HisouSwordQiTrail() {
    }
}
