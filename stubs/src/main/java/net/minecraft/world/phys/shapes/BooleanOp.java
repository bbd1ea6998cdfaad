// Stand-in for Minecraft's BooleanOp: not the game, only what syrevel-relics calls.
package net.minecraft.world.phys.shapes;

public enum BooleanOp {
    OR, AND, ONLY_FIRST, ONLY_SECOND, NOT_SAME
}
