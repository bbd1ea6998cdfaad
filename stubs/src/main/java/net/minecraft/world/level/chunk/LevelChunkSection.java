// Stand-in for Minecraft's LevelChunkSection: not the game, only what syrevel-relics calls.
// A 16x16x16 cube of a chunk, read from the level's block map.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final ChunkPos chunkPos;
    private final int sectionY;

    public LevelChunkSection(Level level, ChunkPos chunkPos, int sectionY) {
        this.level = level;
        this.chunkPos = chunkPos;
        this.sectionY = sectionY;
    }

    /** The state at section-local coordinates (0..15 each). */
    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos((chunkPos.x() << 4) + x, (sectionY << 4) + y, (chunkPos.z() << 4) + z));
    }

    public boolean hasOnlyAir() {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++)
                    if (!level.getBlockState(cursor.set((chunkPos.x() << 4) + x, (sectionY << 4) + y, (chunkPos.z() << 4) + z)).isAir()) return false;
        return true;
    }
}
