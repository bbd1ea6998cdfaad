// Stand-in for Minecraft's Style: not the game, only what syrevel-relics calls.
// Immutable: each with* returns a changed copy. Unset flags are null (inherit).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Holds no click event, hover event or font, which the game's Style also carries.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final String insertion;
    private final Integer shadowColor;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated, String insertion,
            Integer shadowColor) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.insertion = insertion;
        this.shadowColor = shadowColor;
    }

    public TextColor getColor() { return color; }
    public boolean isBold() { return bold == Boolean.TRUE; }
    public boolean isItalic() { return italic == Boolean.TRUE; }
    public boolean isUnderlined() { return underlined == Boolean.TRUE; }
    public boolean isStrikethrough() { return strikethrough == Boolean.TRUE; }
    public boolean isObfuscated() { return obfuscated == Boolean.TRUE; }
    public String getInsertion() { return insertion; }
    public boolean isEmpty() { return this.equals(EMPTY); }

    public Style withColor(TextColor color) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, insertion, shadowColor); }
    public Style withColor(ChatFormatting formatting) { return withColor(formatting == null ? null : TextColor.fromLegacyFormat(formatting)); }
    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }
    public Style withBold(Boolean value) { return new Style(color, value, italic, underlined, strikethrough, obfuscated, insertion, shadowColor); }
    public Style withItalic(Boolean value) { return new Style(color, bold, value, underlined, strikethrough, obfuscated, insertion, shadowColor); }
    public Style withUnderlined(Boolean value) { return new Style(color, bold, italic, value, strikethrough, obfuscated, insertion, shadowColor); }
    public Style withStrikethrough(Boolean value) { return new Style(color, bold, italic, underlined, value, obfuscated, insertion, shadowColor); }
    public Style withObfuscated(Boolean value) { return new Style(color, bold, italic, underlined, strikethrough, value, insertion, shadowColor); }
    public Style withInsertion(String value) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, value, shadowColor); }
    public Style withShadowColor(int argb) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, insertion, argb); }

    public Style applyFormat(ChatFormatting formatting) {
        return switch (formatting) {
            case OBFUSCATED -> withObfuscated(true);
            case BOLD -> withBold(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case UNDERLINE -> withUnderlined(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> withColor(formatting);
        };
    }

    /**
     * Keeps applying the formats that follow RESET, starting from EMPTY, whereas the game's
     * applyFormats returns EMPTY at RESET and ignores the rest.
     */
    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return style;
    }

    /** This style, with every unset value taken from the parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated,
                insertion != null ? insertion : parent.insertion, shadowColor != null ? shadowColor : parent.shadowColor);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && java.util.Objects.equals(color, s.color) && java.util.Objects.equals(bold, s.bold)
                && java.util.Objects.equals(italic, s.italic) && java.util.Objects.equals(underlined, s.underlined)
                && java.util.Objects.equals(strikethrough, s.strikethrough) && java.util.Objects.equals(obfuscated, s.obfuscated)
                && java.util.Objects.equals(insertion, s.insertion) && java.util.Objects.equals(shadowColor, s.shadowColor);
    }

    @Override public int hashCode() { return java.util.Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, insertion, shadowColor); }

    @Override public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + ", insertion=" + insertion + ", shadowColor=" + shadowColor + "}";
    }
}
