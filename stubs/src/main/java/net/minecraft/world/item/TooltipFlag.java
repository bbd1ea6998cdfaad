// Stand-in for Minecraft's TooltipFlag: not the game, only what syrevel-relics calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {};
}
