// Stand-in for Minecraft's ChatFormatting: not the game, only what syrevel-relics calls.
package net.minecraft;

public enum ChatFormatting {
    BLACK("black", '0', 0x000000),
    DARK_BLUE("dark_blue", '1', 0x0000AA),
    DARK_GREEN("dark_green", '2', 0x00AA00),
    DARK_AQUA("dark_aqua", '3', 0x00AAAA),
    DARK_RED("dark_red", '4', 0xAA0000),
    DARK_PURPLE("dark_purple", '5', 0xAA00AA),
    GOLD("gold", '6', 0xFFAA00),
    GRAY("gray", '7', 0xAAAAAA),
    DARK_GRAY("dark_gray", '8', 0x555555),
    BLUE("blue", '9', 0x5555FF),
    GREEN("green", 'a', 0x55FF55),
    AQUA("aqua", 'b', 0x55FFFF),
    RED("red", 'c', 0xFF5555),
    LIGHT_PURPLE("light_purple", 'd', 0xFF55FF),
    YELLOW("yellow", 'e', 0xFFFF55),
    WHITE("white", 'f', 0xFFFFFF),
    OBFUSCATED("obfuscated", 'k', true),
    BOLD("bold", 'l', true),
    STRIKETHROUGH("strikethrough", 'm', true),
    UNDERLINE("underline", 'n', true),
    ITALIC("italic", 'o', true),
    RESET("reset", 'r', false);

    private final String name;
    private final char code;
    private final boolean isFormat;
    private final Integer color;

    ChatFormatting(String name, char code, int color) {
        this.name = name;
        this.code = code;
        this.isFormat = false;
        this.color = color;
    }

    ChatFormatting(String name, char code, boolean isFormat) {
        this.name = name;
        this.code = code;
        this.isFormat = isFormat;
        this.color = null;
    }

    public String getName() { return name; }
    public boolean isColor() { return !isFormat && this != RESET; }
    public Integer getColor() { return color; }

    /**
     * Matches the name exactly and case-sensitively, and gives null for no match, unlike
     * Minecraft, which lowercases the name and drops every character other than a letter before
     * the lookup.
     */
    public static ChatFormatting getByName(String name) {
        for (ChatFormatting f : values()) if (f.name.equals(name)) return f;
        return null;
    }

    @Override public String toString() { return "\u00a7" + code; }
}
