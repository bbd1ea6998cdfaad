// Stand-in for Minecraft's ComponentContents: not the game, only what syrevel-relics calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text of these contents alone (no siblings). */
    String text();
}
