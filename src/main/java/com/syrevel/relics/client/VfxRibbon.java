/*
 * Turns a polyline into a chain of Sections for camera-facing ribbons. forEachSpan first measures
 * the total length, then walks the points, accumulating arc distance, skipping points that sit
 * within MIN_SEGMENT of the last emitted section, and passing each consecutive pair of sections to
 * the Span callback. Each side vector is perpendicular to the local tangent and to the direction
 * toward the eye, and is flipped to stay on the previous side's half so the band does not twist.
 * Running smooth first roughly doubles the sample count, which the same walk then consumes.
 */
package com.syrevel.relics.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Deterministic sampling for smooth ribbons. The curve is subdivided on the
 * CPU and handed out as consecutive sections, ready to be emitted as ordinary
 * quads.
 */
public final class VfxRibbon {
    private static final double MIN_SEGMENT = 0.00001;

    /**
     * side is a unit vector, distance is the arc length from the first point, and progress is
     * distance / total length, clamped to 0..1.
     */
    public record Section(Vec3 center, Vec3 side, double distance, double progress) {
    }

    @FunctionalInterface
    public interface Span {
        void draw(Section start, Section end);
    }

    public static void forEachSpan(List<Vec3> points, Vec3 eye, Vec3 fallbackSide, Span draw) {
        if (points.size() < 2) {
            return;
        }
        double length = 0.0;
        for (int i = 1; i < points.size(); i++) {
            length += points.get(i - 1).distanceTo(points.get(i));
        }
        if (!Double.isFinite(length) || length < MIN_SEGMENT) {
            return;
        }

        double distance = 0.0;
        Section previous = null;
        Vec3 previousSide = fallbackSide.normalize();
        for (int i = 0; i < points.size(); i++) {
            Vec3 center = points.get(i);
            if (i > 0) {
                distance += center.distanceTo(points.get(i - 1));
            }
            // A skipped point still adds to distance, so the next emitted section's distance
            // includes the skipped stretch.
            if (previous != null && distance - previous.distance() < MIN_SEGMENT) {
                continue;
            }

            Vec3 tangent = tangent(points, i);
            // The side vanishes when the tangent points at the eye or the eye sits on the point;
            // the fallbacks project the previous side off the tangent, then cross the tangent with
            // a fixed axis.
            Vec3 side = tangent.cross(eye.subtract(center).normalize()).normalize();
            if (side.lengthSqr() == 0.0) {
                side = previousSide
                    .subtract(tangent.scale(previousSide.dot(tangent)))
                    .normalize();
                if (side.lengthSqr() == 0.0) {
                    // World Y is used unless the tangent is nearly vertical, in which case X
                    // avoids a near-zero cross product.
                    Vec3 up = Math.abs(tangent.y) < 0.9 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
                    side = tangent.cross(up).normalize();
                }
            }
            // Keeps consecutive sides within 90° of each other, which prevents a half-turn flip
            // between spans.
            if (side.dot(previousSide) < 0.0) {
                side = side.scale(-1.0);
            }

            Section section = new Section(center, side, distance, Math.clamp(distance / length, 0.0, 1.0));
            if (previous != null) {
                draw.draw(previous, section);
            }
            previousSide = side;
            previous = section;
        }
    }

    /**
     * Averages the unit directions to the nearest distinct point behind and ahead. At an endpoint
     * one of these is zero, so the other is returned; on a perfect reversal they cancel and after
     * is used.
     */
    private static Vec3 tangent(List<Vec3> points, int index) {
        Vec3 center = points.get(index);
        Vec3 before = Vec3.ZERO;
        Vec3 after = Vec3.ZERO;
        for (int i = index - 1; i >= 0 && before.lengthSqr() == 0.0; i--) {
            before = center.subtract(points.get(i)).normalize();
        }
        for (int i = index + 1; i < points.size() && after.lengthSqr() == 0.0; i++) {
            after = points.get(i).subtract(center).normalize();
        }
        Vec3 average = before.add(after).normalize();
        return average.lengthSqr() > 0.0 ? average : after;
    }

    /**
     * Inserts a bounded Catmull-Rom midpoint between each pair of samples,
     * clamping the neighbours at the endpoints.
     */
    public static List<Vec3> smooth(List<Vec3> points) {
        // Lists of fewer than 3 points come back as unmodified copies; otherwise n points become
        // 2n − 1.
        if (points.size() < 3) {
            return List.copyOf(points);
        }
        var result = new ArrayList<Vec3>(points.size() * 2 - 1);
        result.add(points.getFirst());
        for (int i = 1; i < points.size(); i++) {
            Vec3 a = points.get(Math.max(0, i - 2));
            Vec3 b = points.get(i - 1);
            Vec3 c = points.get(i);
            Vec3 d = points.get(Math.min(points.size() - 1, i + 1));
            Vec3 midpoint = b.lerp(c, 0.5);
            // Catmull-Rom at t = 0.5 is (−a + 9b + 9c − d)/16, which equals the midpoint plus (b +
            // c − a − d)/16; this line holds that offset.
            Vec3 bend = b.add(c).subtract(a.add(d)).scale(.0625);
            // The bend is capped at 24% of the b–c distance, so an inserted point stays close to
            // its segment even around sharp turns.
            double limit = .24 * b.distanceTo(c);
            double length = bend.length();
            result.add(midpoint.add(length > limit ? bend.scale(limit / length) : bend));
            result.add(c);
        }
        return List.copyOf(result);
    }

    private VfxRibbon() {
    }
}
