// Stand-in for Minecraft's FormattedCharSink: not the game, only what syrevel-relics calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
