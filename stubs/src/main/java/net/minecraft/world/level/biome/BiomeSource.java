// Stand-in for Minecraft's BiomeSource: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    /** The biome of a 4×4×4 cell (coordinates are block coordinates shifted right by 2). */
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
