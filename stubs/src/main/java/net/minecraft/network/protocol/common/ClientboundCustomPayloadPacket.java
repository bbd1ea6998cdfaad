// Stand-in for Minecraft's ClientboundCustomPayloadPacket: not the game, only what syrevel-relics calls.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;

/** A mod payload on its way to the client (Fabric's ServerPlayNetworking.send makes one). */
public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<ClientGamePacketListener> {
}
