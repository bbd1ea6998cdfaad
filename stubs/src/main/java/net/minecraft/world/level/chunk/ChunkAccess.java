// Stand-in for Minecraft's ChunkAccess: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    private final Map<Structure, StructureStart> structureStarts = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor levelHeightAccessor) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = levelHeightAccessor;
    }

    public ChunkPos getPos() { return chunkPos; }

    public abstract ChunkStatus getPersistedStatus();

    public StructureStart getStartForStructure(Structure structure) { return structureStarts.get(structure); }

    /**
     * This only records the start, while the game's chunk also marks itself unsaved so that the
     * start is written.
     */
    public void setStartForStructure(Structure structure, StructureStart start) { structureStarts.put(structure, start); }

    @Override public int getMinY() { return levelHeightAccessor.getMinY(); }
    @Override public int getHeight() { return levelHeightAccessor.getHeight(); }
}
