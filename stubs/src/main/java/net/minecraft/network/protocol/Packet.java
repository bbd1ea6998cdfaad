// Stand-in for Minecraft's Packet: not the game, only what syrevel-relics calls.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
