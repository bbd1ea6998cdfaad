// Stand-in for Minecraft's LevelHeightAccessor: not the game, only what syrevel-relics calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    int getHeight();

    int getMinY();

    default int getMaxY() { return getMinY() + getHeight() - 1; }

    default boolean isOutsideBuildHeight(int y) { return y < getMinY() || y > getMaxY(); }

    default boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }

    default int getMinSectionY() { return getMinY() >> 4; }

    default int getSectionIndexFromSectionY(int sectionY) { return sectionY - getMinSectionY(); }

    static LevelHeightAccessor create(int minY, int height) {
        return new LevelHeightAccessor() {
            @Override public int getHeight() { return height; }
            @Override public int getMinY() { return minY; }
        };
    }
}
