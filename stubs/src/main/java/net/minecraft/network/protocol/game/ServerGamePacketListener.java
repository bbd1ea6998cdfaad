// Stand-in for Minecraft's ServerGamePacketListener: not the game, only what syrevel-relics calls.
package net.minecraft.network.protocol.game;

public interface ServerGamePacketListener {
}
