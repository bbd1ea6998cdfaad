// Stand-in for Minecraft's FlatLevelSource: not the game, only what syrevel-relics calls.
// Layers stacked from the bottom of the world, one block each.
package net.minecraft.world.level.levelgen;

import java.util.List;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class FlatLevelSource extends ChunkGenerator {
    private final List<BlockState> layers;

    public FlatLevelSource(List<BlockState> layers, BiomeSource biomeSource) {
        super(biomeSource);
        this.layers = List.copyOf(layers);
    }

    @Override public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        for (int i = Math.min(layers.size(), height.getHeight()) - 1; i >= 0; i--) {
            if (type.isOpaque().test(layers.get(i))) return height.getMinY() + i + 1;
        }
        return height.getMinY();
    }
}
