// Stand-in for Minecraft's ServerPlayer: not the game, only what syrevel-relics calls.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public net.minecraft.server.network.ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    public MinecraftServer getServer() { return server; }
}
