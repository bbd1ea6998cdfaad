// Stand-in for Minecraft's MobEffectCategory: not the game, only what syrevel-relics calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
