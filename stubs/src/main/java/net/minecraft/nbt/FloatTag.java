// Stand-in for Minecraft's FloatTag: not the game, only what syrevel-relics calls.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override public FloatTag copy() { return this; }

    @Override public Number box() { return value; }

    @Override public String toString() { return value + "f"; }
}
