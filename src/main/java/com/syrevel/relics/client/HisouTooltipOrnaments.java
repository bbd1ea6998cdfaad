/*
 * Generates, each time it is called, a flat list of colored faces for animated tooltip ornaments
 * from the panel size, the padding, the time and a reveal factor, centered on the origin. It has
 * three parts: seven rotating elliptical laser bands, an aura of strokes and short bolts that hug
 * a squarish outline just outside the panel, and twelve pulsing cross-shaped sparkles on a tilted
 * ellipse. Points are 3D; x and y shape each face, and the mean z becomes its depth, which
 * HisouTooltipMesh uses to split faces into back and front. Segments become faces through stroke,
 * which widens each one into layered parallelograms.
 */
package com.syrevel.relics.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Stateless generator of the animated ornament faces around the tooltip.
 */
final class HisouTooltipOrnaments {

    private static final double TAU = Math.PI * 2;

    private HisouTooltipOrnaments() {}

    static List<HisouTooltipMesh.Face> create(double width, double height, double padding, double time, double reveal) {
        ArrayList<HisouTooltipMesh.Face> faces = new ArrayList<>(2500);
        // Ornament size follows the padding, within limits.
        double scale = Math.clamp(padding / 32.0, 0.12, 1.0);
        double rx = width * 0.5 + padding * 0.58;
        double ry = height * 0.5 + padding * 0.58;
        double opacity = Math.clamp(reveal, 0.0, 1.0);
        // A reveal of zero or less returns the empty list before any ornament is built.
        if (opacity == 0) return faces;

        lasers(faces, rx, ry, scale, time, opacity);
        aura(faces, width * 0.5, height * 0.5, scale, time, opacity);
        sparkles(faces, rx, ry, scale, time, opacity);
        // Ascending z puts faces behind the panel first, so nearer faces are drawn over them.
        faces.sort(Comparator.comparingDouble(HisouTooltipMesh.Face::z));
        return faces;
    }

    private static void lasers(List<HisouTooltipMesh.Face> out, double rx, double ry, double scale, double time, double opacity) {
        // Each band is a unit circle turned by a time-varying quaternion; even bands run forward
        // and odd bands run backward. The trail spans 2.4 to 2.96 radians behind the head and is
        // split into 32 segments, and width and opacity grow toward the head. At u=1, the width is
        // 2.5 * scale at full opacity; at u=1/32, the opacity factor is only about 0.2.
        for (int band = 0; band < 7; band++) {
            var rotation = new Quaterniond().rotationXYZ(
                    0.22 + band * 0.31 + 0.16 * Math.sin(time * 0.12 + band),
                    0.25 + band * 0.17 + 0.2 * Math.cos(time * 0.1 + band * 0.7),
                    band * 0.87 + time * (band % 2 == 0 ? 0.15 : -0.11));
            double head = time * (band % 2 == 0 ? 0.37 : -0.43) + TAU * band / 7.0;
            double length = 2.4 + (band % 3) * 0.28;
            Vector3d previous = beamPoint(rotation, rx, ry, head - length);
            for (int i = 1; i <= 32; i++) {
                double u = i / 32.0;
                Vector3d current = beamPoint(rotation, rx, ry, head - length + u * length);
                double flow = 0.5 + 0.5 * Math.sin(u * 5.0 - time * 1.1 + band);
                int rgb = beamColor(band, flow);
                stroke(out, previous, current, (1.0 + u * 1.5) * scale, rgb, opacity * (0.2 + 0.8 * u * u), true);
                previous = current;
            }
        }
    }

    private static Vector3d beamPoint(Quaterniond rotation, double rx, double ry, double angle) {
        var point = rotation.transform(new Vector3d(Math.cos(angle), Math.sin(angle), 0));
        // The z is scaled by 0.85 of the smaller radius, so a tilted beam passes both in front of
        // the panel (z >= 0) and behind it.
        return point.mul(rx, ry, Math.min(rx, ry) * 0.85);
    }

    /**
     * Bands 0 to 2 keep red at 255 and the last band keeps blue at 255, while flow, in 0..1,
     * shifts the other channels; band 0 at flow 1 gives green 168 and blue 125, which is 0xFFA87D.
     */
    private static int beamColor(int band, double flow) {
        return switch (band % 4) {
            case 0 -> 0xFF0000 | ((int) (98 + 70 * flow) << 8) | (int) (70 + 55 * flow);
            case 1 -> 0xFF0000 | ((int) (176 + 55 * flow) << 8) | (int) (75 + 65 * flow);
            case 2 -> 0xFF0000 | ((int) (137 + 55 * flow) << 8) | (int) (122 + 48 * flow);
            default -> ((int) (169 + 50 * flow) << 16) | ((int) (216 + 24 * flow) << 8) | 0xFF;
        };
    }

    private static void aura(List<HisouTooltipMesh.Face> out, double hw, double hh, double scale, double time, double opacity) {
        for (int band = 0; band < 3; band++) {
            // Each of the three aura bands covers 0.28 of a loop in 26 segments. Its opacity,
            // sin(u * pi) * 0.52, fades at both ends, and its offset from the panel swings between
            // 4 and 6 times scale.
            double head = time * (band % 2 == 0 ? 0.11 : -0.085) + band / 3.0;
            Vector3d previous = edge(hw, hh, 5.0 * scale, head - 0.28);
            for (int i = 1; i <= 26; i++) {
                double u = i / 26.0;
                Vector3d current = edge(hw, hh, (5.0 + Math.sin(time + u * 5.0)) * scale, head - 0.28 + u * 0.28);
                stroke(out, previous, current, 1.65 * scale, band == 0 ? 0xD6EBFF : band == 1 ? 0xFFD6C4 : 0xFFE6AB,
                        opacity * Math.sin(u * Math.PI) * 0.52, false);
                previous = current;
            }
        }
        for (int bolt = 0; bolt < 10; bolt++) {
            // The phase repeats every 1.8 time units, and a bolt shows only in the first 23
            // percent of each cycle.
            double phase = fract(time / 1.8 + bolt * 0.183);
            if (phase >= 0.23) continue;
            double envelope = Math.sin(phase / 0.23 * Math.PI) * opacity;
            // The start moves by 0.031 of a loop on each new cycle, so each flash appears at a
            // slightly different place.
            double start = bolt / 10.0 + Math.floor(time / 1.8 + bolt * 0.183) * 0.031;
            Vector3d previous = edge(hw, hh, 5.0 * scale, start);
            for (int i = 1; i <= 6; i++) {
                // The last point has no jitter, so every bolt ends back on the outline.
                double jitter = i == 6 ? 0 : Math.sin(i * 12.7 + bolt * 3.1 + phase * 11.0) * 2.3;
                Vector3d current = edge(hw, hh, (5.0 + jitter) * scale, start + i * 0.01);
                stroke(out, previous, current, 0.78 * scale, 0xFF6B7C, envelope * 0.92, true);
                previous = current;
            }
        }
    }

    private static void sparkles(List<HisouTooltipMesh.Face> out, double rx, double ry, double scale, double time, double opacity) {
        var rotation = new Quaterniond().rotationXYZ(0.30, -0.16, time * 0.06);
        for (int i = 0; i < 12; i++) {
            // The fourth power sharpens each peak into a brief flash; values under 0.03 are
            // skipped entirely.
            double pulse = Math.pow(0.5 + 0.5 * Math.sin(time * 1.9 + i * 2.4), 4.0);
            if (pulse < 0.03) continue;
            Vector3d center = orbit(rotation, rx, ry, TAU * i / 12.0 + time * 0.045);
            double size = (1.5 + 2.0 * pulse) * scale;
            stroke(out, new Vector3d(center).add(-size, 0, 0), new Vector3d(center).add(size, 0, 0),
                    0.55 * scale, 0xFFE3BA, pulse * opacity * 0.85, true);
            stroke(out, new Vector3d(center).add(0, -size, 0), new Vector3d(center).add(0, size, 0),
                    0.55 * scale, 0xFFE3BA, pulse * opacity * 0.85, true);
        }
    }

    private static Vector3d orbit(Quaterniond rotation, double rx, double ry, double angle) {
        var p = rotation.transform(new Vector3d(Math.cos(angle), Math.sin(angle), 0));
        // The 0.48 depth factor keeps sparkles closer to the panel plane than the beams.
        return p.mul(rx, ry, Math.min(rx, ry) * 0.48);
    }

    private static Vector3d edge(double hw, double hh, double padding, double phase) {
        double angle = phase * TAU;
        double x = Math.cos(angle), y = Math.sin(angle);
        // The 0.34 exponent pushes the cosine and sine magnitudes toward 1, which squares off the
        // ellipse; at 45 degrees, 0.707 becomes about 0.889. The fixed z of 3 keeps the aura
        // always in front.
        return new Vector3d(Math.copySign(Math.pow(Math.abs(x), 0.34) * (hw + padding), x),
                Math.copySign(Math.pow(Math.abs(y), 0.34) * (hh + padding), y), 3.0);
    }

    private static void quad(List<HisouTooltipMesh.Face> out, Vector3d a, Vector3d b, Vector3d c, int rgb, double opacity) {
        double depth = (b.z + c.z) * 0.5;
        out.add(new HisouTooltipMesh.Face(a.x, a.y, b.x - a.x, b.y - a.y, c.x - a.x, c.y - a.y, depth, rgba(rgb, opacity)));
    }

    private static void stroke(List<HisouTooltipMesh.Face> out, Vector3d a, Vector3d b, double width, int core, double opacity, boolean whiteHot) {
        double dx = b.x - a.x, dy = b.y - a.y;
        double length = Math.hypot(dx, dy);
        // Segments shorter than 0.001 or fainter than 0.001 add no faces.
        if (length < 0.001 || opacity < 0.001) return;
        double depth = (a.z + b.z) * 0.5;
        double depthMul = depth < 0 ? 0.57 : 1.0; // dims strokes behind the plane.
        // The layers are a wide glow (3.6 times the width, alpha 42 times opacity), a core (1.0
        // times, alpha 216), and, for whiteHot strokes, a narrow near-white center (0.3 times,
        // alpha 238).
        for (int i = 0; i < (whiteHot ? 3 : 2); i++) {
            double w = width * (i == 0 ? 3.6 : i == 1 ? 1.0 : 0.3);
            // (nx, ny) is the half-width normal; the origin is offset by minus the normal and the
            // second edge is twice the normal, so each face is centered on the segment.
            double nx = -dy / length * w * 0.5;
            double ny = dx / length * w * 0.5;
            out.add(new HisouTooltipMesh.Face(a.x - nx, a.y - ny, dx, dy, nx * 2, ny * 2, depth,
                    rgba(i == 2 ? 0xFFF6E9 : core, (i == 0 ? 42 : i == 1 ? 216 : 238) * opacity * depthMul)));
        }
    }

    private static double fract(double x) { return x - Math.floor(x); }
    /**
     * The alpha is clamped to 0..255 and truncated into the top byte; a stroke behind the plane at
     * full opacity gets a core alpha of 216 * 0.57, or 123.
     */
    private static int rgba(int rgb, double alpha) { return (int) Math.clamp(alpha, 0, 255) << 24 | rgb; }
}
