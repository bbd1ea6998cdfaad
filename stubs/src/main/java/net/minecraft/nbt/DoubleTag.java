// Stand-in for Minecraft's DoubleTag: not the game, only what syrevel-relics calls.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override public DoubleTag copy() { return this; }

    @Override public Number box() { return value; }

    @Override public String toString() { return value + "d"; }
}
