// Stand-in for Minecraft's InteractionHand: not the game, only what syrevel-relics calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
