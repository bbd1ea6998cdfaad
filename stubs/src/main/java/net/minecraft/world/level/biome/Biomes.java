// Stand-in for Minecraft's Biomes (the vanilla biome keys): not the game, only what syrevel-relics calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    /** The stand-in's overworld is plains everywhere. */
    public static final ResourceKey<Biome> PLAINS = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("plains"));

    private Biomes() {}
}
