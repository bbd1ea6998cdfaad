// Stand-in for Minecraft's Direction: not the game, only what syrevel-relics calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import net.minecraft.world.phys.Vec3;

/**
 * Same six directions, steps and 2D data values as the game's enum, but the Plane enum here has
 * only HORIZONTAL and lacks the game's VERTICAL plane.
 */
public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final int data2d;

    Direction(int stepX, int stepY, int stepZ, int data2d) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.data2d = data2d;
    }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }
    public Vec3i getUnitVec3i() { return new Vec3i(stepX, stepY, stepZ); }
    public String getName() { return name().toLowerCase(Locale.ROOT); }
    public int get2DDataValue() { return data2d; }

    public Axis getAxis() { return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z; }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    public static Direction from2DDataValue(int value) { return BY_2D[Math.floorMod(value, 4)]; }

    /** The horizontal direction an entity with this yaw faces. */
    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    /**
     * For a zero vector this returns DOWN, because every dot product of 0 beats negative infinity
     * and DOWN comes first; the game starts from the smallest positive float instead and returns
     * NORTH there.
     */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public static Direction getNearest(Vec3 v) { return getNearest(v.x, v.y, v.z); }

    /** The order in which movement is resolved per axis: Y first, then the larger horizontal one last. */
    public static Iterable<Axis> axisStepOrder(Vec3 movement) {
        return Math.abs(movement.x) < Math.abs(movement.z) ? List.of(Axis.Y, Axis.Z, Axis.X) : List.of(Axis.Y, Axis.X, Axis.Z);
    }

    public enum Axis {
        X, Y, Z;

        public boolean isVertical() { return this == Y; }
        public String getName() { return name().toLowerCase(Locale.ROOT); }

        public double choose(double x, double y, double z) {
            return switch (this) { case X -> x; case Y -> y; case Z -> z; };
        }

        public int choose(int x, int y, int z) {
            return switch (this) { case X -> x; case Y -> y; case Z -> z; };
        }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = List.of(faces);
        }

        public boolean test(Direction d) { return faces.contains(d); }

        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
