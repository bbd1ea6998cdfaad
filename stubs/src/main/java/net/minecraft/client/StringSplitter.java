// Stand-in for Minecraft's StringSplitter: not the game, only what syrevel-relics calls.
// Measures text with a width per code point and style.
package net.minecraft.client;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class StringSplitter {
    private final WidthProvider widthProvider;

    public StringSplitter(WidthProvider widthProvider) {
        this.widthProvider = widthProvider;
    }

    /**
     * The game gives 0 for a null string and reads § formatting codes as style changes. This stub
     * passes the whole string straight to forward.
     */
    public float stringWidth(String text) {
        return stringWidth(FormattedCharSequence.forward(text, Style.EMPTY));
    }

    public float stringWidth(FormattedText text) {
        float[] width = {0.0F};
        text.visit((style, string) -> {
            width[0] += stringWidth(FormattedCharSequence.forward(string, style));
            return java.util.Optional.empty();
        }, Style.EMPTY);
        return width[0];
    }

    public float stringWidth(FormattedCharSequence text) {
        float[] width = {0.0F};
        text.accept((index, style, codePoint) -> {
            width[0] += widthProvider.getWidth(codePoint, style);
            return true;
        });
        return width[0];
    }

    @FunctionalInterface
    public interface WidthProvider {
        float getWidth(int codePoint, Style style);
    }
}
