// Stand-in for Minecraft's RenderShape: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL
}
