/*
 * Builds a flat list of flat colored quads that draw a two-layer rotating square barrier with
 * sliding dashes, four particle streams and orbiting beads. create works through each layer and
 * places points through GoheiBarrierPattern with that layer's rotation at the given time. stroke
 * and rectangle turn segments and points into faces, and both pack colors with rgba. Each face
 * keeps its rotated depth, so parts with positive z are drawn brighter, and the final sort by z
 * orders the faces by depth.
 */
package com.syrevel.relics.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.joml.Quaterniond;
import org.joml.Vector3d;

final class GoheiTooltipBarrier {
    private static final double TAU = Math.PI * 2.0;

    private GoheiTooltipBarrier() {
    }

    static List<HakkeroTooltipRings.Face> create(double radius, double time, double reveal, boolean dark) {
        ArrayList<HakkeroTooltipRings.Face> faces = new ArrayList<>(1100);
        for (int layer = 0; layer < 2; layer++) {
            // The second layer is a smaller copy at 88% of the radius, with its own rotation and
            // motion offsets.
            double r = radius * (layer == 0 ? 1.0 : 0.88);
            Quaterniond rotation = GoheiBarrierPattern.rotation(layer, time);
            int blue = dark ? 0x9070DF : 0x727AFF;
            int violet = dark ? 0xC78FF3 : 0xAAA0FF;
            // Half side of a square whose corners sit at distance r from the center, e.g. r = 10
            // gives half ≈ 7.07.
            double half = r / Math.sqrt(2.0);
            double depth = r * 0.025;
            for (int edge = 0; edge < 4; edge++) {
                for (int rim = 0; rim < 2; rim++) {
                    // The outer rim is full size and pushed to -depth, and the inner rim is 95%
                    // size at +depth, so each edge shows a doubled outline (blue outside, violet
                    // inside).
                    double h = half * (rim == 0 ? 1.0 : 0.95);
                    Vector3d a = squarePoint(rotation, h, edge, 0, rim == 0 ? -depth : depth);
                    Vector3d b = squarePoint(rotation, h, edge, 1, rim == 0 ? -depth : depth);
                    stroke(faces, a, b, 0.90, rim == 0 ? blue : violet, reveal * 0.86);
                }
                for (int main = 0; main < 6; main++) {
                    // Six dashes per edge, a sixth apart, slide along the edge over time, and %
                    // 1.0 wraps them back to the start; e.g. main 3, time 10, layer 0 gives 0.5 +
                    // 0.55 = 1.05, which wraps to 0.05.
                    double fraction = (main / 6.0 + time * 0.055 + layer * 0.11) % 1.0;
                    Vector3d a = squarePoint(rotation, half * 0.974, edge, fraction - 0.012, 0);
                    Vector3d b = squarePoint(rotation, half * 0.974, edge, fraction + 0.012, 0);
                    stroke(faces, a, b, 0.70, violet, reveal * 0.68);
                }
            }
            Vector3d normal = rotation.transform(new Vector3d(0, 0, 1));
            for (int arm = 0; arm < 4; arm++) {
                for (int step = 0; step < 18; step++) {
                    double u = (step / 18.0 + time * 0.14 + layer * 0.07) % 1.0;
                    // ease(u*7) fades a particle in over the first seventh of its path and
                    // ease((1-u)*8) fades it out over the last eighth, so at u = 0.5 the envelope
                    // is just reveal.
                    double envelope = ease(u * 7.0) * ease((1.0 - u) * 8.0) * reveal;
                    if (envelope < 0.003) {
                        continue;
                    }
                    Vector3d center = streamPoint(rotation, r, arm, u, layer);
                    // The direction of travel comes from a finite difference along the stream
                    // path, and across lies in the layer's plane because it is perpendicular to
                    // both the normal and along.
                    Vector3d along = streamPoint(rotation, r, arm, u + 0.001, layer)
                            .sub(center).normalize();
                    Vector3d across = new Vector3d(normal).cross(along).normalize();
                    int color = (arm + layer) % 2 == 0
                            ? (dark ? 0xBB7CE9 : 0xF05B72)
                            : 0xFFF4F4;
                    double length = r * 0.024;
                    double width = r * 0.009;
                    // Opacity rises from 48% to 100% along the path and drops further when the
                    // particle sits at z <= 0.
                    double opacity = envelope * (0.48 + 0.52 * u) * (center.z > 0.0 ? 0.90 : 0.48);
                    // Three nested rectangles form a faint wide glow, the colored body and a small
                    // white core; rectangle drops any of them whose scaled alpha falls below 1.
                    rectangle(faces, center, along, across, length * 1.7, width * 2.4, color, opacity * 28.0);
                    rectangle(faces, center, along, across, length, width, color, opacity * 192.0);
                    rectangle(faces, center, along, across, length * 0.52, width * 0.32, 0xFFFFFF, opacity * 225.0);
                }
            }
            for (int bead = 0; bead < 8; bead++) {
                // Eight beads 45 degrees apart orbit in opposite directions on the two layers;
                // ripple keeps their radius between 0.69r and 0.83r, and z bobs twice per orbit.
                double angle = bead * TAU / 8.0 + time * (layer == 0 ? 0.10 : -0.12);
                double ripple = 0.76 + 0.07 * Math.sin(time * 0.6 + bead);
                Vector3d center = rotation.transform(new Vector3d(
                        Math.cos(angle) * r * ripple,
                        Math.sin(angle) * r * ripple,
                        r * 0.08 * Math.sin(angle * 2.0)));
                double a = reveal * (center.z > 0.0 ? 0.62 : 0.30);
                double size = r * 0.011;
                // Beads use fixed x and y axes rather than the layer rotation, so they always
                // appear as upright squares.
                rectangle(faces, center, new Vector3d(1, 0, 0), new Vector3d(0, 1, 0), size * 2.5, size * 2.5,
                        dark ? 0xBB8FEF : 0xF2B4D7, 30.0 * a);
                rectangle(faces, center, new Vector3d(1, 0, 0), new Vector3d(0, 1, 0), size, size,
                        0xFFFFFF, 190.0 * a);
            }
        }
        // Ascending z puts the lowest-z faces first in the list.
        faces.sort(Comparator.comparingDouble(HakkeroTooltipRings.Face::z));
        return faces;
    }

    private static double ease(double value) {
        // Smoothstep after clamping: 3v² - 2v³, so 0.25 gives 0.15625 and 0.5 gives 0.5.
        value = Math.clamp(value, 0.0, 1.0);
        return value * value * (3.0 - 2.0 * value);
    }

    private static Vector3d squarePoint(Quaterniond rotation, double half, int edge, double t, double z) {
        return GoheiBarrierPattern.squarePoint(rotation, half, edge, t, z);
    }

    private static Vector3d streamPoint(Quaterniond rotation, double radius, int arm, double u, int layer) {
        return GoheiBarrierPattern.streamPoint(rotation, radius, arm, u, layer);
    }

    private static void rectangle(List<HakkeroTooltipRings.Face> faces, Vector3d center,
            Vector3d along, Vector3d across, double length, double width, int rgb, double alpha) {
        // An alpha below 1 would truncate to 0 in rgba, so no face is added.
        if (alpha < 1.0) {
            return;
        }
        Vector3d a = new Vector3d(along).mul(length);
        Vector3d b = new Vector3d(across).mul(width);
        // length and width are half extents: the face starts at the corner center - a - b and
        // spans the edges 2a and 2b, using only x and y plus the center's z as depth.
        Vector3d origin = new Vector3d(center).sub(a).sub(b);
        faces.add(new HakkeroTooltipRings.Face(origin.x, origin.y,
                a.x * 2, a.y * 2, b.x * 2, b.y * 2, center.z, rgba(rgb, alpha)));
    }

    private static void stroke(List<HakkeroTooltipRings.Face> faces, Vector3d a, Vector3d b,
            double width, int rgb, double opacity) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double length = Math.hypot(dx, dy);
        // Very short segments are skipped, which also avoids dividing by a near-zero length below.
        if (length < 0.01) {
            return;
        }
        double z = (a.z + b.z) * 0.5;
        // The segment midpoint's depth decides front or back, and the back side keeps 48% of the
        // opacity.
        double visible = opacity * (z > 0.0 ? 1.0 : 0.48);
        // Three passes: wide halo, main line, thin bright core
        for (int layer = 0; layer < 3; layer++) {
            double w = width * (layer == 0 ? 3.8 : layer == 1 ? 1.0 : 0.28);
            // (sx, sy) is half the pass width, perpendicular to the segment, so the quad runs from
            // a - s along (dx, dy) with a cross edge of 2s.
            double sx = -dy / length * w * 0.5;
            double sy = dx / length * w * 0.5;
            faces.add(new HakkeroTooltipRings.Face(a.x - sx, a.y - sy, dx, dy, sx * 2, sy * 2,
                    z, rgba(layer == 2 ? 0xECEEFF : rgb,
                            (layer == 0 ? 26 : layer == 1 ? 180 : 210) * visible)));
        }
    }

    private static int rgba(int rgb, double alpha) {
        // Alpha is clamped to 0..255 and placed in the top byte, so rgb must fit in the low 24
        // bits; e.g. alpha 300 becomes 255.
        return (int) Math.clamp(alpha, 0, 255) << 24 | rgb;
    }
}
