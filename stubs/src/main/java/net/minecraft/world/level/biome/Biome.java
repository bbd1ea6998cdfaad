// Stand-in for Minecraft's Biome: not the game, only what syrevel-relics calls.
// Biomes are data-driven entries; the stand-in keeps none of their climate or effects.
package net.minecraft.world.level.biome;

public final class Biome {
}
