// Stand-in for Minecraft's LevelChunk: not the game, only what syrevel-relics calls.
// A window on the level's block map for one chunk column.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() { return level; }

    @Override public ChunkStatus getPersistedStatus() { return ChunkStatus.FULL; }

    @Override public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return level.getBlockEntity(pos); }

    /** The 16-block-high section at the index (counted from the level's lowest section). */
    public LevelChunkSection getSection(int index) {
        return new LevelChunkSection(level, chunkPos, level.getMinSectionY() + index);
    }
}
