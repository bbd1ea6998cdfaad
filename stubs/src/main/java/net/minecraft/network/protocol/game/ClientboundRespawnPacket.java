// Stand-in for Minecraft's ClientboundRespawnPacket: not the game, only what syrevel-relics calls.
// The player now stands in this dimension (sent when it changes level).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record ClientboundRespawnPacket(ResourceKey<Level> dimension) implements Packet<ClientGamePacketListener> {
}
