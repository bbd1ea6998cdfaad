// Stand-in for Minecraft's Shapes: not the game, only what syrevel-relics calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return create(new AABB(x1, y1, z1, x2, y2, z2));
    }

    public static VoxelShape create(AABB box) { return new VoxelShape(List.of(box)); }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (VoxelShape shape : others) boxes.addAll(shape.toAabbs());
        return new VoxelShape(boxes);
    }

    public static VoxelShape or(VoxelShape a, VoxelShape b) { return or(a, new VoxelShape[] {b}); }

    /** Whether the op of the two shapes leaves any volume (AND: they overlap). */
    public static boolean joinIsNotEmpty(VoxelShape a, VoxelShape b, BooleanOp op) {
        boolean aAny = !a.isEmpty(), bAny = !b.isEmpty();
        return switch (op) {
            case AND -> overlaps(a, b);
            case OR -> aAny || bAny;
            case ONLY_FIRST -> aAny && !covers(b, a);
            case ONLY_SECOND -> bAny && !covers(a, b);
            case NOT_SAME -> !covers(a, b) || !covers(b, a);
        };
    }

    private static boolean overlaps(VoxelShape a, VoxelShape b) {
        for (AABB x : a.toAabbs()) for (AABB y : b.toAabbs()) if (x.intersects(y)) return true;
        return false;
    }

    /** Whether every box of inner lies inside some box of outer (enough for the box shapes used here). */
    private static boolean covers(VoxelShape outer, VoxelShape inner) {
        outer:
        for (AABB i : inner.toAabbs()) {
            for (AABB o : outer.toAabbs()) {
                if (o.minX <= i.minX && o.minY <= i.minY && o.minZ <= i.minZ && o.maxX >= i.maxX && o.maxY >= i.maxY && o.maxZ >= i.maxZ) continue outer;
            }
            return false;
        }
        return true;
    }

    /** The distance a box may move along the axis before touching any of the shapes. */
    public static double collide(Direction.Axis axis, AABB moving, Iterable<VoxelShape> shapes, double distance) {
        for (VoxelShape shape : shapes) {
            if (Math.abs(distance) < 1.0E-7) return 0.0;
            distance = shape.collide(axis, moving, distance);
        }
        return distance;
    }
}
