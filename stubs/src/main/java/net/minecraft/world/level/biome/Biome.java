// Stand-in for Minecraft's Biome: not the game, only what syrevel-relics calls.
// Biomes are data-driven entries; the stand-in keeps none of their climate or effects.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public final class Biome {
    /** A worldgen/biome data file: read as a plain biome (its climate and effects are not kept). */
    public static final Codec<Biome> DIRECT_CODEC = MapCodec.unit(Biome::new).codec();
}
