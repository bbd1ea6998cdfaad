// Stand-in for Minecraft's RandomSpreadStructurePlacement: not the game, only what syrevel-relics calls.
// One start per spacing×spacing grid region of chunks, at a seeded offset inside it.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;
    private final RandomSpreadType spreadType;

    public RandomSpreadStructurePlacement(int spacing, int separation, RandomSpreadType spreadType, int salt) {
        super(salt);
        if (spacing <= separation) throw new IllegalArgumentException("Spacing has to be larger than separation");
        this.spacing = spacing;
        this.separation = separation;
        this.spreadType = spreadType;
    }

    public int spacing() { return spacing; }
    public int separation() { return separation; }
    public RandomSpreadType spreadType() { return spreadType; }

    /** The chunk the region holding (chunkX, chunkZ) places its start in. */
    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, spacing);
        int regionZ = Math.floorDiv(chunkZ, spacing);
        Random random = new Random(regionX * 341873128712L + regionZ * 132897987541L + seed + salt());
        int range = spacing - separation;
        int offsetX = spreadType.evaluate(random, range);
        int offsetZ = spreadType.evaluate(random, range);
        return new ChunkPos(regionX * spacing + offsetX, regionZ * spacing + offsetZ);
    }

    @Override protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos potential = getPotentialStructureChunk(state.getLevelSeed(), chunkX, chunkZ);
        return potential.x() == chunkX && potential.z() == chunkZ;
    }

    public enum RandomSpreadType {
        LINEAR, TRIANGULAR;

        int evaluate(Random random, int range) {
            return this == LINEAR ? random.nextInt(range) : (random.nextInt(range) + random.nextInt(range)) / 2;
        }
    }
}
