// Stand-in for Minecraft's ClientPacketListener: not the game, only what syrevel-relics calls.
// The client's end of the loopback connection. It knows the server's copy of the client's player
// (the sender of everything the client sends), and each client tick it brings over what the
// server's packets would: the level the player is in, the player's own state, and the entities
// the server tracks for it (created from their type, with the server's ids, position, rotation,
// motion, synched data and vehicle).
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;

public class ClientPacketListener {
    private final MinecraftServer server;
    private final UUID playerId;
    private ServerPlayer lastKnown;

    public ClientPacketListener(ServerPlayer player) {
        this.server = player.getServer();
        this.playerId = player.getUUID();
        this.lastKnown = player;
    }

    /** The server's player for this connection (after a respawn, the new one). */
    public ServerPlayer serverPlayer() {
        ServerPlayer current = server.getPlayerList().getPlayer(playerId);
        if (current != null) lastKnown = current;
        return lastKnown;
    }

    public RegistryAccess registryAccess() { return server.registryAccess(); }

    /** The level, the player and the tracked entities as the server has them now. */
    public void handleServerState(Minecraft minecraft) {
        ServerPlayer source = serverPlayer();
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        if (level == null || level.dimension() != source.level().dimension()) {
            if (level != null) level.unloadAll();
            level = new ClientLevel(this, source.level());
            player.setLevel(level);
            player.unsetRemoved();
            minecraft.setLevel(level);
        }
        if (player.getId() != source.getId() || player.level() != level || level.getEntity(player.getId()) != player) {
            if (level.getEntity(player.getId()) == player) level.removeEntity(player.getId(), Entity.RemovalReason.DISCARDED);
            player.unsetRemoved();
            player.setId(source.getId());
            level.addEntity(player);
        }
        player.mirror(source);
        trackEntities(level, source.level(), source, player);
    }

    private void trackEntities(ClientLevel level, ServerLevel from, ServerPlayer source, LocalPlayer player) {
        Set<Integer> seen = new HashSet<>();
        seen.add(player.getId());
        for (Entity theirs : from.getAllEntities()) {
            if (theirs == source || theirs.isRemoved()) continue;
            double range = theirs.getType().clientTrackingRange() * 16.0;
            if (theirs.distanceToSqr(source) > range * range) continue;
            Entity ours = level.getEntity(theirs.getId());
            if (ours != null && ours.getType() != theirs.getType()) {
                level.removeEntity(ours.getId(), Entity.RemovalReason.DISCARDED);
                ours = null;
            }
            if (ours == null) {
                ours = theirs.getType().create(level, EntitySpawnReason.LOAD);
                if (ours == null) continue;
                ours.setId(theirs.getId());
                ours.setUUID(theirs.getUUID());
                ours.snapTo(theirs.getX(), theirs.getY(), theirs.getZ(), theirs.getYRot(), theirs.getXRot());
                copyState(theirs, ours);
                level.addEntity(ours);
            } else {
                ours.setPos(theirs.getX(), theirs.getY(), theirs.getZ());
                ours.setYRot(theirs.getYRot());
                ours.setXRot(theirs.getXRot());
                copyState(theirs, ours);
            }
            seen.add(theirs.getId());
        }
        for (Entity ours : level.entitiesForRendering()) {
            if (!seen.contains(ours.getId())) level.removeEntity(ours.getId(), Entity.RemovalReason.DISCARDED);
        }
        for (Entity theirs : from.getAllEntities()) {
            Entity ours = level.getEntity(theirs == source ? player.getId() : theirs.getId());
            if (ours == null) continue;
            Entity vehicle = theirs.getVehicle() == null ? null : level.getEntity(theirs.getVehicle() == source ? player.getId() : theirs.getVehicle().getId());
            if (ours.getVehicle() != vehicle) {
                if (vehicle == null) ours.stopRiding();
                else ours.startRiding(vehicle, true);
            }
        }
    }

    private static void copyState(Entity theirs, Entity ours) {
        ours.setYHeadRot(theirs.getYHeadRot());
        ours.setDeltaMovement(theirs.getDeltaMovement());
        ours.getEntityData().assignValues(theirs.getEntityData().packAll());
    }
}
