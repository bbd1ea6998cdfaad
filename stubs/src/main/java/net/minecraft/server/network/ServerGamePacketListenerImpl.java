// Stand-in for Minecraft's ServerGamePacketListenerImpl: not the game, only what syrevel-relics calls.
// The connection keeps what was sent to its player, in order.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
        player.connection = this;
    }

    public ServerPlayer getPlayer() { return player; }

    /** Moves the player to the position (the client is told where it now stands). */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.snapTo(x, y, z, yRot, xRot);
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    public List<Packet<?>> sentPackets() { return sent; }
}
