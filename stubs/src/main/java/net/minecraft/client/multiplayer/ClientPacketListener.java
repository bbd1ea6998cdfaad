// Stand-in for Minecraft's ClientPacketListener: not the game, only what syrevel-relics calls.
// The client's end of the loopback connection. It knows the server's copy of the client's player
// (the sender of everything the client sends), and each client tick it brings over what the
// server's packets would: the level the player is in, the player's own state, the screens of
// menus the server opened, the entities
// the server tracks for it (created from their type, with the server's ids, position, rotation,
// motion, synched data and vehicle) and the level's block entities (created from their type, with
// the server's update tag).
package net.minecraft.client.multiplayer;

import com.mojang.serialization.Codec;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;

public class ClientPacketListener {
    private final MinecraftServer server;
    private final UUID playerId;
    private ServerPlayer lastKnown;
    private int handledPackets;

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
            if (level != null) {
                // Entering another dimension: the loading screen shows until the level is ready (the stand-in's levels are whole at once).
                level.unloadAll();
                LevelLoadTracker tracker = new LevelLoadTracker();
                tracker.setProgress(1.0F);
                minecraft.setScreen(new LevelLoadingScreen(tracker));
            }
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
        handlePackets(minecraft, source);
        trackEntities(level, source.level(), source, player);
        trackBlockEntities(level, source.level());
    }

    /**
     * The packets the server sent since the last tick that the stand-in's client acts on: a menu
     * opened there opens its screen here (a merchant menu takes its offers). A screen whose menu the
     * server no longer has open closes (the close packet).
     */
    private void handlePackets(Minecraft minecraft, ServerPlayer source) {
        List<Packet<?>> sent = source.connection.sentPackets();
        for (; handledPackets < sent.size(); handledPackets++) {
            if (sent.get(handledPackets) instanceof ClientboundOpenScreenPacket packet) handleOpenScreen(minecraft, packet);
            else if (sent.get(handledPackets) instanceof ClientboundMerchantOffersPacket packet) handleMerchantOffers(minecraft, packet);
        }
        if (minecraft.screen instanceof MenuAccess<?> open && open.getMenu() != minecraft.player.inventoryMenu
                && open.getMenu().containerId != source.containerMenu.containerId) {
            minecraft.player.containerMenu = minecraft.player.inventoryMenu;
            minecraft.setScreen(null);
        }
    }

    public void handleOpenScreen(Minecraft minecraft, ClientboundOpenScreenPacket packet) {
        MenuScreens.create(packet.getType(), minecraft, packet.getContainerId(), packet.getTitle());
    }

    public void handleMerchantOffers(Minecraft minecraft, ClientboundMerchantOffersPacket packet) {
        if (minecraft.player.containerMenu instanceof MerchantMenu menu && menu.containerId == packet.containerId()) menu.setOffers(packet.offers());
    }

    /** Each server block entity has a client one of its type that reads its update tag; the others leave. */
    private void trackBlockEntities(ClientLevel level, ServerLevel from) {
        Set<BlockPos> seen = new HashSet<>();
        for (BlockEntity theirs : from.blockEntities()) {
            BlockPos pos = theirs.getBlockPos();
            BlockEntity ours = level.getBlockEntity(pos);
            if (ours == null || ours.getType() != theirs.getType()) {
                ours = theirs.getType().create(pos, theirs.getBlockState());
                level.setBlockEntity(ours);
            }
            ours.setBlockState(theirs.getBlockState());
            ours.loadCustomOnly(new TagInput(theirs.getUpdateTag(registryAccess())));
            seen.add(pos);
        }
        for (BlockEntity ours : level.blockEntities()) {
            if (!seen.contains(ours.getBlockPos())) level.removeBlockEntity(ours.getBlockPos());
        }
    }

    /** The update tag's values, as the client's block entity reads them. */
    private record TagInput(CompoundTag tag) implements ValueInput {
        @Override public <T> Optional<T> read(String key, Codec<T> codec) { return tag.read(key, codec); }
        @Override public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }
        @Override public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }
        @Override public long getLongOr(String key, long fallback) { return tag.getLongOr(key, fallback); }
        @Override public float getFloatOr(String key, float fallback) { return tag.getFloatOr(key, fallback); }
        @Override public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }
        @Override public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }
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
