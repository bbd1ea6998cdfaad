// Stand-in for Minecraft's ClientboundPlayerCombatKillPacket: not the game, only what syrevel-relics calls.
// The player died, with the message of its death; its client opens the death screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerCombatKillPacket(int playerId, Component message) implements Packet<ClientGamePacketListener> {
}
