// Stand-in for Minecraft's StructurePlacement: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import java.util.Random;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public abstract class StructurePlacement {
    /** A placement in data: its "type" (a kind from the built-in registry) and that kind's fields. */
    public static final Codec<StructurePlacement> CODEC = Codec.lazyInitialized(
            () -> StructurePlacementType.CODEC.dispatch(StructurePlacement::type, StructurePlacementType::codec));

    private final float frequency;
    private final int salt;

    protected StructurePlacement(float frequency, int salt) {
        this.frequency = frequency;
        this.salt = salt;
    }

    public float frequency() { return frequency; }
    public int salt() { return salt; }

    public abstract StructurePlacementType<?> type();

    /** Whether a start of the set's structures may sit in this chunk: a placement chunk, kept with the chance frequency. */
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        if (!isPlacementChunk(state, chunkX, chunkZ)) return false;
        return frequency >= 1.0F
                || new Random(chunkX * 341873128712L + chunkZ * 132897987541L + state.getLevelSeed() + salt).nextFloat() < frequency;
    }

    protected abstract boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ);
}
