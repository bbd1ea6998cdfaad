// Stand-in for Minecraft's PlayerList: not the game, only what syrevel-relics calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    /** Joins the player to the server and to the level it stands in. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addPlayer(player);
    }

    /**
     * The player that comes back after dying (alive: after leaving the End) is a new object: it
     * takes from the old one what restoreFrom keeps, its id and tags, stands at the world spawn
     * and takes over the connection (its client is sent the respawn); the old one has left its level.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean alive, Entity.RemovalReason reason) {
        players.remove(old);
        old.level().removePlayerImmediately(old, reason);
        LevelData.RespawnData spawn = server.overworld().getRespawnData();
        ServerLevel level = server.getLevel(spawn.dimension());
        ServerPlayer player = new ServerPlayer(server, level, old.getGameProfile());
        player.restoreFrom(old, alive);
        player.setId(old.getId());
        for (String tag : old.entityTags()) player.addTag(tag);
        Vec3 pos = Vec3.atBottomCenterOf(spawn.pos());
        player.snapTo(pos.x, pos.y, pos.z, spawn.yaw(), spawn.pitch());
        if (player.connection != null) {
            player.connection.player = player;
            player.connection.send(new ClientboundRespawnPacket(level.dimension()));
        }
        players.add(player);
        level.addPlayer(player);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, player, alive);
        return player;
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.level().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }
}
