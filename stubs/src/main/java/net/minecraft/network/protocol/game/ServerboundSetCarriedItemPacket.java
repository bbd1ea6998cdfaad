// Stand-in for Minecraft's ServerboundSetCarriedItemPacket: not the game, only what syrevel-relics calls.
// The client selected this hotbar slot.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundSetCarriedItemPacket(int slot) implements Packet<ServerGamePacketListener> {
}
