// Stand-in for Minecraft's FlatLevelSource: not the game, only what syrevel-relics calls.
// Layers stacked from the bottom of the world, one block each.
package net.minecraft.world.level.levelgen;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class FlatLevelSource extends ChunkGenerator {
    private final List<BlockState> layers;
    private final BlockState[] column;
    private final Optional<List<Holder<StructureSet>>> structureOverrides;

    /** structureOverrides: the structure sets it places; empty: every set of the registry. */
    public FlatLevelSource(List<BlockState> layers, BiomeSource biomeSource, Optional<List<Holder<StructureSet>>> structureOverrides) {
        super(biomeSource);
        this.layers = List.copyOf(layers);
        this.column = this.layers.toArray(BlockState[]::new);
        this.structureOverrides = structureOverrides.map(List::copyOf);
    }

    /**
     * Returns the same array for every column, even where the layers reach past the level's
     * height; the game builds a new array on each call, cut to the height, with null layers as
     * air.
     */
    @Override public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState random) {
        return new NoiseColumn(height.getMinY(), column);
    }

    @Override public ChunkGeneratorStructureState createState(HolderLookup<StructureSet> structureSets, RandomState randomState, long seed) {
        return structureOverrides.isEmpty() ? super.createState(structureSets, randomState, seed)
                : new ChunkGeneratorStructureState(randomState, biomeSource, seed, structureOverrides::get);
    }

    @Override public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        for (int i = Math.min(layers.size(), height.getHeight()) - 1; i >= 0; i--) {
            if (type.isOpaque().test(layers.get(i))) return height.getMinY() + i + 1;
        }
        return height.getMinY();
    }
}
