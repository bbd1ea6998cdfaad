// Stand-in for Minecraft's StreamEncoder: not the game, only what syrevel-relics calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
