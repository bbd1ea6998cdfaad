// Stand-in for Minecraft's FeatureFlag: not the game, only what syrevel-relics calls.
package net.minecraft.world.flag;

public record FeatureFlag(String name, long mask) {
}
