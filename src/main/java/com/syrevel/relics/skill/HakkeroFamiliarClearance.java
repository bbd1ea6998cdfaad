package com.syrevel.relics.skill;

import com.syrevel.relics.skill.HakkeroFamiliarRules.Offset;

/** Pure geometry that keeps familiar beams out of the caster's own box. */
public final class HakkeroFamiliarClearance {
    private static final Offset ZERO = new Offset(0, 0, 0);
    /** Larger nudges would throw the familiar far from its orbit; such beams stay blocked. */
    private static final double MAX_SHIFT = 3.0;

    public record Box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {}

    private HakkeroFamiliarClearance() {}

    /** The beam's hit radius plus 0.1, so a beam that clears the box cannot graze the caster. */
    public static double margin(double hitRadius) {
        return hitRadius + 0.1;
    }

    /** Slab test: true when the segment from..to touches the box, including a segment inside it. */
    public static boolean intersects(Offset from, Offset to, Box box) {
        double[] start = {from.x(), from.y(), from.z()};
        double[] delta = {to.x() - from.x(), to.y() - from.y(), to.z() - from.z()};
        double[] min = {box.minX(), box.minY(), box.minZ()};
        double[] max = {box.maxX(), box.maxY(), box.maxZ()};
        double enter = 0, exit = 1;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0e-12) {
                // Parallel to this slab: it misses unless it already lies between the planes.
                if (start[axis] < min[axis] || start[axis] > max[axis]) return false;
                continue;
            }
            double a = (min[axis] - start[axis]) / delta[axis];
            double b = (max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(a, b));
            exit = Math.min(exit, Math.max(a, b));
            if (enter > exit) return false;
        }
        return true;
    }

    /**
     * Moves the beam's start sideways, away from the box centre (upward when the beam runs through
     * the centre), just far enough that the beam from the moved start to aim clears the box. The
     * beam pivots on aim, so the needed shift is scaled by how close to aim the box lies. Zero when
     * the beam is already clear, or when clearing it would take a shift over MAX_SHIFT (or none
     * can, with aim level with the box along the beam).
     */
    public static Offset correction(Offset idle, Offset aim, Box box) {
        if (!intersects(idle, aim, box)) return ZERO;
        double dx = aim.x() - idle.x(), dy = aim.y() - idle.y(), dz = aim.z() - idle.z();
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length < 1.0e-9) return ZERO;
        dx /= length; dy /= length; dz /= length;
        double hx = (box.maxX() - box.minX()) * 0.5, hy = (box.maxY() - box.minY()) * 0.5, hz = (box.maxZ() - box.minZ()) * 0.5;
        double cx = box.minX() + hx - idle.x(), cy = box.minY() + hy - idle.y(), cz = box.minZ() + hz - idle.z();
        // The side direction is the part of (start - centre) across the beam, or of world up when
        // the beam passes through the centre (or straight up, then x).
        double along = cx * dx + cy * dy + cz * dz;
        double sx = along * dx - cx, sy = along * dy - cy, sz = along * dz - cz;
        double side = Math.sqrt(sx * sx + sy * sy + sz * sz);
        if (side < 1.0e-6) {
            boolean vertical = Math.abs(dy) > 0.99;
            sx = (vertical ? 1 : 0) - (vertical ? dx : dy) * dx;
            sy = (vertical ? 0 : 1) - (vertical ? dx : dy) * dy;
            sz = -(vertical ? dx : dy) * dz;
            side = Math.sqrt(sx * sx + sy * sy + sz * sz);
        }
        sx /= side; sy /= side; sz /= side;
        // Distance of the beam from the centre along the side direction, the box's half extent
        // along it, and the far end of the box along the beam as a fraction of the beam.
        double offset = -(cx * sx + cy * sy + cz * sz);
        double reach = hx * Math.abs(sx) + hy * Math.abs(sy) + hz * Math.abs(sz);
        double far = (along + hx * Math.abs(dx) + hy * Math.abs(dy) + hz * Math.abs(dz)) / length;
        double shift = (reach - offset) / (1 - far) + 1.0e-3;
        if (far >= 1 || shift > MAX_SHIFT) return ZERO;
        return new Offset(sx * shift, sy * shift, sz * shift);
    }
}
