// Stand-in for Minecraft's Control: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.ai.control;

public interface Control {
}
