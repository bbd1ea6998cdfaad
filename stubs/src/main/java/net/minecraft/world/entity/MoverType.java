// Stand-in for Minecraft's MoverType: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
