// Stand-in for Minecraft's Enemy: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
