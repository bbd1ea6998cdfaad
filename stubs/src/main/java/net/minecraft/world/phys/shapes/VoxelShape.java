// Stand-in for Minecraft's VoxelShape: not the game, only what syrevel-relics calls.
// A shape is a list of boxes (in block-local or world coordinates, as the caller placed it).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB result = boxes.getFirst();
        for (AABB box : boxes) result = result.minmax(box);
        return result;
    }

    public double min(Direction.Axis axis) {
        return boxes.stream().mapToDouble(b -> b.min(axis)).min().orElse(Double.POSITIVE_INFINITY);
    }

    public double max(Direction.Axis axis) {
        return boxes.stream().mapToDouble(b -> b.max(axis)).max().orElse(Double.NEGATIVE_INFINITY);
    }

    public VoxelShape move(double x, double y, double z) {
        List<AABB> moved = new ArrayList<>(boxes.size());
        for (AABB box : boxes) moved.add(box.move(x, y, z));
        return new VoxelShape(moved);
    }

    public VoxelShape move(Vec3 v) { return move(v.x, v.y, v.z); }
    public VoxelShape move(BlockPos p) { return move(p.getX(), p.getY(), p.getZ()); }

    /** The ray from→to against this block-local shape placed at pos. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        Vec3 delta = to.subtract(from);
        if (delta.lengthSqr() < 1.0E-7) return null;
        Vec3 inner = from.add(delta.scale(0.001));
        for (AABB box : boxes) {
            if (box.move(pos).contains(inner)) {
                return new BlockHitResult(inner, Direction.getNearest(-delta.x, -delta.y, -delta.z), pos, true);
            }
        }
        return AABB.clip(boxes, from, to, pos);
    }

    /**
     * How far a box may move along the axis (up to distance) before touching this shape, the
     * sweep the game does for entity movement.
     */
    public double collide(Direction.Axis axis, AABB moving, double distance) {
        for (AABB box : boxes) {
            if (Math.abs(distance) < 1.0E-7) return 0.0;
            if (!overlapsOthers(axis, box, moving)) continue;
            if (distance > 0 && box.min(axis) >= moving.max(axis) - 1.0E-7) {
                distance = Math.min(distance, box.min(axis) - moving.max(axis));
            } else if (distance < 0 && box.max(axis) <= moving.min(axis) + 1.0E-7) {
                distance = Math.max(distance, box.max(axis) - moving.min(axis));
            }
        }
        return distance;
    }

    private static boolean overlapsOthers(Direction.Axis axis, AABB a, AABB b) {
        for (Direction.Axis other : Direction.Axis.values()) {
            if (other == axis) continue;
            if (!(a.min(other) < b.max(other) - 1.0E-7 && a.max(other) > b.min(other) + 1.0E-7)) return false;
        }
        return true;
    }

    @Override public String toString() { return "VoxelShape" + boxes; }
}
