// Stand-in for Minecraft's PlayerList: not the game, only what syrevel-relics calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addPlayer(player);
    }
}
