// Stand-in for Minecraft's ServerLevel: not the game, only what syrevel-relics calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override public net.minecraft.core.RegistryAccess registryAccess() { return server.registryAccess(); }

    @Override public List<ServerPlayer> players() { return players; }

    /** One tick of the level: game time. */
    public void tick() {
        gameTime++;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        player.setLevel(this);
    }
}
