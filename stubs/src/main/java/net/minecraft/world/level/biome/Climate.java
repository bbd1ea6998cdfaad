// Stand-in for Minecraft's Climate: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    /** Samples the climate noise of a world seed; biome sources of one fixed biome ignore it. */
    public record Sampler(long seed) {}
}
