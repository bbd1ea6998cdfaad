// Stand-in for Minecraft's Unit: not the game, only what syrevel-relics calls.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
