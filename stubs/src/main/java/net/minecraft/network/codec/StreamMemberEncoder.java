// Stand-in for Minecraft's StreamMemberEncoder: not the game, only what syrevel-relics calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
