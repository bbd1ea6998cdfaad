// Stand-in for Minecraft's TextColor: not the game, only what syrevel-relics calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb, null); }

    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        return formatting.isColor() ? new TextColor(formatting.getColor(), formatting.getName()) : null;
    }

    /** A color name ("gold") or "#RRGGBB". */
    public static com.mojang.serialization.DataResult<TextColor> parseColor(String text) {
        if (text.startsWith("#")) {
            try {
                // The constructor masks any parsed number to 24 bits, so "#1FFFFFF" or "#-1" give
                // FFFFFF, whereas the game rejects values outside 0 to FFFFFF as out of range.
                return com.mojang.serialization.DataResult.success(fromRgb(Integer.parseInt(text.substring(1), 16)));
            } catch (NumberFormatException e) {
                return com.mojang.serialization.DataResult.error(() -> "Invalid color value: " + text);
            }
        }
        ChatFormatting formatting = ChatFormatting.getByName(text);
        return formatting != null && formatting.isColor() ? com.mojang.serialization.DataResult.success(fromLegacyFormat(formatting))
                : com.mojang.serialization.DataResult.error(() -> "Invalid color name: " + text);
    }

    public int getValue() { return value; }

    public String serialize() { return name != null ? name : String.format("#%06X", value); }

    @Override public boolean equals(Object o) { return o instanceof TextColor other && value == other.value && java.util.Objects.equals(name, other.name); }
    @Override public int hashCode() { return java.util.Objects.hash(value, name); }
    @Override public String toString() { return serialize(); }
}
