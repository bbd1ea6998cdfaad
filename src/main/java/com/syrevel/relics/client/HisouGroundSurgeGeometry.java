/*
 * Lays out two ground-surge lanes that run 11.65 forward from the origin along a yaw and bow out
 * sideways on opposite sides, and gives the brightness of pulses moving along them. path() samples
 * 65 points, each storing its arc length so far and its distance from the origin. flow() turns an
 * arc length and an age into pulse brightness.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.skill.HisouSlamRules;

import java.util.ArrayList;
import java.util.List;

/** Curved ground-surge lanes and the pulses that travel along them. */
public final class HisouGroundSurgeGeometry {
    public record Point(double x, double z, double along, double radius) {
    }

    public static List<Point> path(double yaw, int lane) {
        // Forward unit vector for the yaw; (cos, sin) is perpendicular to it and carries the
        // sideways bow.
        double angle = Math.toRadians(yaw), fx = -Math.sin(angle), fz = Math.cos(angle);
        ArrayList<Point> result = new ArrayList<>();
        double along = 0, oldX = 0, oldZ = 0;
        for (int i = 0; i <= 64; ++i) {
            // The sideways offset is a half-sine peaking at 2.8 mid-lane; lane 0 bows one way and
            // any other lane the other.
            double t = i / 64.0, forward = 11.65 * t,
                    side = (lane == 0 ? -1 : 1) * 2.8 * Math.sin(Math.PI * t),
                    x = fx * forward + Math.cos(angle) * side,
                    z = fz * forward + Math.sin(angle) * side;
            along += Math.hypot(x - oldX, z - oldZ);
            oldX = x;
            oldZ = z;
            result.add(new Point(x, z, along, Math.hypot(x, z)));
        }
        return List.copyOf(result);
    }

    /** Brightness of two pulses travelling along the lane, repeating every 24 ticks. */
    public static double flow(double along, double age) {
        if (age < 0 || !Double.isFinite(age + along) || along < 0) return 0;
        // The head moves 0.75 per age unit and wraps from 18 to 0 every 24; the second pulse sits
        // 18 further on, so at the wrap it takes over exactly where the first pulse left off.
        double head = (age % 24.0) * 0.75;
        return Math.max(pulse(head - along), pulse(head + 18 - along));
    }

    private static double pulse(double behind) {
        // behind is how far the head has passed the point; the first factor's argument goes from 0
        // to 1 as behind goes from -0.12 to 0.23, and the second's as behind goes from 0 to 3.2.
        return HisouSlamRules.smooth((behind + 0.12) / 0.35)
                * (1 - HisouSlamRules.smooth(behind / 3.2));
    }

    private HisouGroundSurgeGeometry() {
    }
}
