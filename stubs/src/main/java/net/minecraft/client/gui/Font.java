// Stand-in for Minecraft's Font: not the game, only what syrevel-relics calls.
// Draws nothing; measures text with the default font's advances (ASCII glyph widths plus one
// pixel of spacing, 9 for other scripts, one more when bold). Lines are 9 pixels high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final String NARROW_2 = "!',.:;i|";
    private static final String NARROW_3 = "`l";
    private static final String NARROW_4 = " I[]t";
    private static final String NARROW_5 = "\"()*<>fk{}";

    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter(Font::advance);

    /**
     * Widths come from this fixed table, while the game reads each glyph's advance from the
     * resource-pack fonts.
     */
    private static float advance(int codePoint, Style style) {
        float width;
        if (codePoint == ' ') width = 4.0F;
        else if (codePoint < 128) {
            char c = (char) codePoint;
            width = NARROW_2.indexOf(c) >= 0 ? 2.0F : NARROW_3.indexOf(c) >= 0 ? 3.0F
                    : NARROW_4.indexOf(c) >= 0 ? 4.0F : NARROW_5.indexOf(c) >= 0 ? 5.0F : 6.0F;
        } else width = 9.0F;
        return style.isBold() && codePoint != ' ' ? width + 1.0F : width;
    }

    public StringSplitter getSplitter() { return splitter; }

    public int width(String text) { return (int) Math.ceil(splitter.stringWidth(text)); }
    public int width(FormattedText text) { return (int) Math.ceil(splitter.stringWidth(text)); }
    public int width(FormattedCharSequence text) { return (int) Math.ceil(splitter.stringWidth(text)); }

    /** The text cut into lines no wider than the width, breaking after spaces where it can. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        List<int[]> points = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        text.getVisualOrderText().accept((index, style, codePoint) -> {
            points.add(new int[] {codePoint});
            styles.add(style);
            return true;
        });
        int start = 0;
        while (start < points.size()) {
            float width = 0.0F;
            int end = start;
            int lastSpace = -1;
            while (end < points.size()) {
                float next = advance(points.get(end)[0], styles.get(end));
                if (width + next > maxWidth && end > start) break;
                // A newline is measured here as a 6-wide character and never ends a line, while
                // the game's splitter starts a new line at each one.
                if (points.get(end)[0] == ' ') lastSpace = end;
                width += next;
                end++;
            }
            if (end < points.size() && lastSpace > start) end = lastSpace + 1;
            int from = start, to = end;
            lines.add(sink -> {
                for (int i = from; i < to; i++) if (!sink.accept(i - from, styles.get(i), points.get(i)[0])) return false;
                return true;
            });
            start = end;
        }
        if (lines.isEmpty()) lines.add(FormattedCharSequence.EMPTY);
        return lines;
    }
}
