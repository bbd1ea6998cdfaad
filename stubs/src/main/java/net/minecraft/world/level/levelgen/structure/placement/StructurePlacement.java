// Stand-in for Minecraft's StructurePlacement: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public abstract class StructurePlacement {
    private final int salt;

    protected StructurePlacement(int salt) {
        this.salt = salt;
    }

    public int salt() { return salt; }

    /** Whether a start of the set's structures may sit in this chunk. */
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        return isPlacementChunk(state, chunkX, chunkZ);
    }

    protected abstract boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ);
}
