// Stand-in for Minecraft's DataFixTypes: not the game, only what syrevel-relics calls.
// The stand-in runs no data fixers; syrevel-relics passes none.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    ;
}
