// Stand-in for Minecraft's ClientboundRespawnPacket: not the game, only what syrevel-relics calls.
// The server made the client's new player; the client follows it (its state comes over with the player).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundRespawnPacket() implements Packet<ClientGamePacketListener> {
}
