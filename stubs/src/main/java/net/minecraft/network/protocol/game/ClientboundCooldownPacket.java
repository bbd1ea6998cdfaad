// Stand-in for Minecraft's ClientboundCooldownPacket: not the game, only what syrevel-relics calls.
// A cooldown group started for the given ticks on the server (0: it ended).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;

public record ClientboundCooldownPacket(Identifier cooldownGroup, int duration) implements Packet<ClientGamePacketListener> {
}
