// Stand-in for Minecraft's ChunkGeneratorStructureState: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final BiomeSource biomeSource;
    private final long levelSeed;
    private final Supplier<List<Holder<StructureSet>>> possibleStructureSets;

    public ChunkGeneratorStructureState(RandomState randomState, BiomeSource biomeSource, long levelSeed,
            Supplier<List<Holder<StructureSet>>> possibleStructureSets) {
        this.randomState = randomState;
        this.biomeSource = biomeSource;
        this.levelSeed = levelSeed;
        this.possibleStructureSets = possibleStructureSets;
    }

    public long getLevelSeed() { return levelSeed; }
    public RandomState randomState() { return randomState; }
    public List<Holder<StructureSet>> possibleStructureSets() { return possibleStructureSets.get(); }

    /** The placements of every structure set that holds the structure. */
    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) {
        // Ignores the biome source and rereads the sets on each call; the game caches the
        // placements and keeps only structures whose biomes the biome source can produce.
        List<StructurePlacement> placements = new ArrayList<>();
        for (Holder<StructureSet> set : possibleStructureSets()) {
            for (StructureSet.StructureSelectionEntry entry : set.value().structures()) {
                if (entry.structure().value() == structure.value()) {
                    placements.add(set.value().placement());
                    break;
                }
            }
        }
        return placements;
    }
}
