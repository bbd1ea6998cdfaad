// Stand-in for Minecraft's ClientboundContainerSetDataPacket: not the game, only what syrevel-relics calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** One data slot of a menu changed on the server. */
public record ClientboundContainerSetDataPacket(int containerId, int id, int value) implements Packet<ClientGamePacketListener> {
}
