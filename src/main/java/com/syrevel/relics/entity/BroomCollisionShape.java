/*
 * Approximates the broom's rotated model with small axis-aligned boxes for overlap tests and swept
 * movement. A shared list of unrotated handle slices, plus an optional lantern slice, is rotated
 * by yaw once per instance, and the instance can be reused while matches holds. isClear and clip
 * gather colliders around the combined bounds first and then test each box on its own, so gaps the
 * overall bounds would block stay passable.
 */
package com.syrevel.relics.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Yaw-rotated box collision for the broom body and its optional lantern. */
final class BroomCollisionShape {
    /**
     * Built once; every band adds at least one slice, so the list is never empty and parts[0] in
     * the constructor always exists.
     */
    private static final List<Part> BODY = buildBody();
    private static final Part LANTERN = new Part(0.645, 1.19, 0.265, 0.05, 0.85);
    /**
     * Pad under the origin, used only for slight downward moves, that keeps the body from sinking
     * while hovering.
     */
    private static final AABB HOVER_FOOT = new AABB(-0.25, 0.0, -0.25, 0.25, 0.08, 0.25);

    private final float yaw;
    private final boolean lantern;
    private final AABB[] parts;
    private final AABB bounds;

    BroomCollisionShape(float yaw, boolean lantern) {
        this.yaw = yaw;
        this.lantern = lantern;
        double radians = Math.toRadians(yaw);
        double sin = Math.sin(radians), cos = Math.cos(radians);
        parts = new AABB[BODY.size() + (lantern ? 1 : 0)];
        for (int i = 0; i < BODY.size(); i++) parts[i] = rotate(BODY.get(i), sin, cos);
        if (lantern) parts[parts.length - 1] = rotate(LANTERN, sin, cos);
        // The union of all rotated boxes serves as the collider query region.
        AABB union = parts[0];
        for (int i = 1; i < parts.length; i++) union = union.minmax(parts[i]);
        bounds = union;
    }

    /**
     * Exact float comparison, so any yaw change at all calls for a new shape.
     */
    boolean matches(float yaw, boolean lantern) { return this.yaw == yaw && this.lantern == lantern; }
    AABB boundsAt(Vec3 position) { return bounds.move(position); }

    boolean isClear(RideableBroomEntity broom) {
        Vec3 position = broom.position();
        List<VoxelShape> colliders = Entity.collectAllColliders(broom, broom.level(), boundsAt(position));
        if (colliders.isEmpty()) return true;
        for (AABB part : parts) {
            VoxelShape shape = Shapes.create(part.move(position));
            for (VoxelShape collider : colliders) if (Shapes.joinIsNotEmpty(shape, collider, BooleanOp.AND)) return false;
        }
        return true;
    }

    Vec3 clip(RideableBroomEntity broom, Vec3 movement) {
        if (movement.lengthSqr() == 0.0) return movement;
        Vec3 position = broom.position();
        // Downward moves up to 0.3 count as hovering; a larger fall such as y = -0.5 is clipped by
        // the body boxes alone.
        boolean hover = movement.y < 0.0 && movement.y >= -0.3;
        AABB query = (hover ? bounds.minmax(HOVER_FOOT) : bounds).move(position).expandTowards(movement);
        List<VoxelShape> colliders = Entity.collectAllColliders(broom, broom.level(), query);
        if (colliders.isEmpty()) return movement;

        Vec3 moved = Vec3.ZERO;
        // Axes resolve one at a time, each starting from the offset already accepted. Each part
        // can only shrink the remaining distance, so the smallest allowed move over all parts
        // wins.
        for (Direction.Axis axis : Direction.axisStepOrder(movement)) {
            double remaining = movement.get(axis);
            if (remaining == 0.0) continue;
            Vec3 origin = position.add(moved);
            for (AABB part : parts) {
                remaining = Shapes.collide(axis, part.move(origin), colliders, remaining);
                if (remaining == 0.0) break;
            }
            if (hover && axis == Direction.Axis.Y && remaining < 0.0)
                remaining = Shapes.collide(axis, HOVER_FOOT.move(origin), colliders, remaining);
            moved = moved.with(axis, remaining);
        }
        return moved;
    }

    private record Part(double rear, double front, double half, double y0, double y1) {}

    // Model bands in model units, scaled to the rendered size and sliced into short segments along the handle.
    private static List<Part> buildBody() {
        ArrayList<Part> result = new ArrayList<>();
        modelBand(result, -4.0, -1.0, 2.38);
        modelBand(result, -1.0, 1.1, 2.13);
        modelBand(result, 1.1, 3.5, 1.73);
        modelBand(result, 3.5, 6.1, 1.49);
        modelBand(result, 6.1, 8.8, 1.43);
        modelBand(result, 8.8, 26.85, 0.365);
        return List.copyOf(result);
    }

    private static void modelBand(List<Part> result, double z0, double z1, double model) {
        double scale = RideableBroomEntity.MODEL_SCALE, rear = (z0 / 16.0 - 0.5 - RideableBroomEntity.MODEL_PIVOT) * scale, front = (z1 / 16.0 - 0.5 - RideableBroomEntity.MODEL_PIVOT) * scale;
        double half = model * scale / 16.0;
        // Slices are at most 0.36 long because a short rotated slice inflates its axis-aligned box
        // far less at diagonal yaws; a band 0.9 long gives ceil(2.5) = 3 slices of 0.3.
        int steps = Math.max(1, (int) Math.ceil((front - rear) / 0.36));
        double step = (front - rear) / steps;
        for (int i = 0; i < steps; i++) result.add(new Part(rear + step * i, rear + step * (i + 1), half, RideableBroomEntity.HOVER_HEIGHT - half, RideableBroomEntity.HOVER_HEIGHT + half));
    }

    private static AABB rotate(Part p, double sin, double cos) {
        // The slice centre (0, z) rotates to (-sin z, cos z), and each extent mixes the width and
        // length halves by |cos| and |sin|; at yaw 90 the length lies along x.
        double z = (p.front + p.rear) * 0.5, half = (p.front - p.rear) * 0.5;
        double x = -sin * z, cz = cos * z;
        double dx = Math.abs(cos) * p.half + Math.abs(sin) * half;
        double dz = Math.abs(sin) * p.half + Math.abs(cos) * half;
        return new AABB(x - dx, p.y0, cz - dz, x + dx, p.y1, cz + dz);
    }
}
