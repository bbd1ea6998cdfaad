// Stand-in for Minecraft's ChunkGenerator: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() { return biomeSource; }

    /** The first free y above the generated terrain of the column, as the heightmap type counts it. */
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random);

    public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        return getBaseHeight(x, z, type, height, random);
    }

    /** The blocks the generator makes in the column at (x, z). */
    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState random);

    /**
     * The structure state of a level: it places every structure set of the registry (the stand-in's
     * registry fills as data is read, so the sets are read from it when they are asked for).
     */
    public ChunkGeneratorStructureState createState(HolderLookup<StructureSet> structureSets, RandomState randomState, long seed) {
        return new ChunkGeneratorStructureState(randomState, biomeSource, seed,
                () -> structureSets.listElements().<Holder<StructureSet>>map(holder -> holder).toList());
    }
}
