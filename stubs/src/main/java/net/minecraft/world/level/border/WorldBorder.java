// Stand-in for Minecraft's WorldBorder: not the game, only what syrevel-relics calls.
// A square centred on (centerX, centerZ); the default size is the game's largest.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class WorldBorder {
    public static final double MAX_SIZE = 5.999997E7F;

    private double centerX;
    private double centerZ;
    private double size = MAX_SIZE;

    public double getSize() { return size; }
    public double getMinX() { return centerX - size / 2; }
    public double getMaxX() { return centerX + size / 2; }
    public double getMinZ() { return centerZ - size / 2; }
    public double getMaxZ() { return centerZ + size / 2; }

    /**
     * This tells no listeners, while the game's border notifies its listeners of a new centre.
     */
    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    /**
     * The new size applies at once and, like setCenter, tells no listeners.
     */
    public void setSize(double size) { this.size = size; }

    public boolean isWithinBounds(double x, double z) {
        return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
    }

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > getMinX() && pos.getX() < getMaxX() && pos.getZ() + 1 > getMinZ() && pos.getZ() < getMaxZ();
    }

    public boolean isWithinBounds(Vec3 pos) { return isWithinBounds(pos.x, pos.z); }

    public boolean isWithinBounds(AABB box) {
        return box.maxX > getMinX() && box.minX < getMaxX() && box.maxZ > getMinZ() && box.minZ < getMaxZ();
    }
}
