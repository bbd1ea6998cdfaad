// Stand-in for Minecraft's IntTag: not the game, only what syrevel-relics calls.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override public IntTag copy() { return this; }

    @Override public Number box() { return value; }

    @Override public String toString() { return value + ""; }
}
