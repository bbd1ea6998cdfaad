// Stand-in for Minecraft's ServerboundClientCommandPacket: not the game, only what syrevel-relics calls.
// A command from the client: a dead player's respawn.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundClientCommandPacket(Action action) implements Packet<ServerGamePacketListener> {
    public enum Action {
        PERFORM_RESPAWN
    }
}
