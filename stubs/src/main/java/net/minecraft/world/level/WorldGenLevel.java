// Stand-in for Minecraft's WorldGenLevel: not the game, only what syrevel-relics calls.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
