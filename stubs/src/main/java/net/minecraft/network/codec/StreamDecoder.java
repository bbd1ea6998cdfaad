// Stand-in for Minecraft's StreamDecoder: not the game, only what syrevel-relics calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
