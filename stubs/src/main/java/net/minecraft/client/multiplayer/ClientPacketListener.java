// Stand-in for Minecraft's ClientPacketListener: not the game, only what syrevel-relics calls.
// The client's end of the loopback connection. It knows the server's copy of the client's player
// (the sender of everything the client sends), and each client tick it brings over what the
// server's packets would, handling what the server sent in the order sent: the level the player is
// in, the player's own state, mod payloads, the screens of menus the server opened, the chunks
// around the player, item cooldowns, boss bars, particles, the entities
// the server tracks for it (created from their type, with the server's ids, position, rotation,
// motion, synched data, synced attachments and vehicle) and the level's block entities (created
// from their type, with the server's update tag).
package net.minecraft.client.multiplayer;

import com.mojang.serialization.Codec;
import io.netty.buffer.Unpooled;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.impl.networking.PayloadChannels;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundCooldownPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSetCursorItemPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;

public class ClientPacketListener {
    private static final int VIEW_DISTANCE = 2;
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

    /**
     * The level, the player and the tracked entities as the server has them now. What the server
     * sent up to its last change of level is handled first, in order, so the client enters the new
     * level where that change stands among the packets; the rest after the player's state.
     */
    public void handleServerState(Minecraft minecraft) {
        ServerPlayer source = serverPlayer();
        ClientLevel before = minecraft.level;
        List<Packet<?>> sent = source.connection.sentPackets();
        int lastChange = handledPackets;
        for (int i = handledPackets; i < sent.size(); i++) if (sent.get(i) instanceof ClientboundRespawnPacket) lastChange = i + 1;
        handlePackets(minecraft, source, lastChange);
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        if (player.getId() != source.getId() || player.level() != level || level.getEntity(player.getId()) != player) {
            if (level.getEntity(player.getId()) == player) level.removeEntity(player.getId(), Entity.RemovalReason.DISCARDED);
            player.unsetRemoved();
            player.setId(source.getId());
            level.addEntity(player);
        }
        player.mirror(source);
        syncAttachments(source, player);
        // The local player's tick, which the mirror stands in for, counts down its cooldowns.
        player.getCooldowns().tick();
        if (level == before) receiveChunks(level, source);
        handlePackets(minecraft, source, sent.size());
        if (minecraft.screen instanceof MenuAccess<?> open && open.getMenu() != minecraft.player.inventoryMenu
                && open.getMenu().containerId != source.containerMenu.containerId) {
            minecraft.player.containerMenu = minecraft.player.inventoryMenu;
            minecraft.setScreen(null);
        }
        trackEntities(level, source.level(), source, player);
        trackBlockEntities(level, source.level());
    }

    /**
     * Entering another level: the tasks earlier packets handed the client run first; the old level
     * is dropped and the loading screen shows until the new one holds the chunks around the player.
     */
    private void enterLevel(Minecraft minecraft, ServerLevel from) {
        minecraft.runAllTasks();
        minecraft.level.unloadAll();
        ClientLevel level = new ClientLevel(this, from);
        minecraft.player.setLevel(level);
        minecraft.player.unsetRemoved();
        minecraft.setLevel(level);
        LevelLoadTracker tracker = new LevelLoadTracker();
        tracker.startClientLoad(minecraft.player, level);
        minecraft.setScreen(new LevelLoadingScreen(tracker));
    }

    /**
     * The packets the server sent, up to the given one, in order: a mod payload goes to its
     * receiver, a change of level enters it, a menu opened there opens its screen here (a merchant
     * menu takes its offers), cooldowns, boss events (into the GUI's boss overlay) and particles.
     */
    private void handlePackets(Minecraft minecraft, ServerPlayer source, int to) {
        List<Packet<?>> sent = source.connection.sentPackets();
        for (; handledPackets < to; handledPackets++) {
            switch (sent.get(handledPackets)) {
                case ClientboundCustomPayloadPacket packet -> PayloadChannels.CLIENTBOUND.send(packet.payload(), source);
                case ClientboundRespawnPacket packet -> handleRespawn(minecraft, packet);
                case ClientboundOpenScreenPacket packet -> handleOpenScreen(minecraft, packet);
                case ClientboundCooldownPacket packet -> handleItemCooldown(minecraft, packet);
                case ClientboundBossEventPacket packet -> minecraft.gui.getBossOverlay().update(packet);
                case ClientboundLevelParticlesPacket packet -> handleParticleEvent(minecraft, packet);
                case ClientboundMerchantOffersPacket packet -> handleMerchantOffers(minecraft, packet);
                case ClientboundPlayerCombatKillPacket packet -> handlePlayerCombatKill(minecraft, packet);
                case Packet<?> packet -> handleContainerPacket(minecraft.player, packet);
            }
        }
    }

    /** The client's player died: the death screen opens. */
    public void handlePlayerCombatKill(Minecraft minecraft, ClientboundPlayerCombatKillPacket packet) {
        if (packet.playerId() == minecraft.player.getId()) minecraft.setScreen(new DeathScreen(packet.message()));
    }

    /**
     * The player stands in a level anew (a change of level, or the new player after a death, which
     * the client's player now mirrors): the death screen closes, and another dimension is entered.
     */
    public void handleRespawn(Minecraft minecraft, ClientboundRespawnPacket packet) {
        if (minecraft.screen instanceof DeathScreen) minecraft.setScreen(null);
        if (minecraft.level.dimension() != packet.dimension()) enterLevel(minecraft, server.getLevel(packet.dimension()));
    }

    /** A cooldown started (or, with no duration, ended) on the server. */
    public void handleItemCooldown(Minecraft minecraft, ClientboundCooldownPacket packet) {
        if (packet.duration() == 0) minecraft.player.getCooldowns().removeCooldown(packet.cooldownGroup());
        else minecraft.player.getCooldowns().addCooldown(packet.cooldownGroup(), packet.duration());
    }

    /**
     * The server's particles, made by the client level: with no count one particle moving along the
     * distances times the speed, else that many spread around the point by the distances, each
     * moving at random (gaussian) scaled by the speed.
     */
    public void handleParticleEvent(Minecraft minecraft, ClientboundLevelParticlesPacket packet) {
        ClientLevel level = minecraft.level;
        if (packet.count() == 0) {
            double speed = packet.maxSpeed();
            level.addParticle(packet.particle(), packet.x(), packet.y(), packet.z(),
                    speed * packet.xDist(), speed * packet.yDist(), speed * packet.zDist());
            return;
        }
        RandomSource random = level.random;
        for (int i = 0; i < packet.count(); i++) {
            level.addParticle(packet.particle(),
                    packet.x() + random.nextGaussian() * packet.xDist(),
                    packet.y() + random.nextGaussian() * packet.yDist(),
                    packet.z() + random.nextGaussian() * packet.zDist(),
                    random.nextGaussian() * packet.maxSpeed(), random.nextGaussian() * packet.maxSpeed(), random.nextGaussian() * packet.maxSpeed());
        }
    }

    /** The server sends the chunks within its view distance of the player; those farther away are dropped. */
    private void receiveChunks(ClientLevel level, ServerPlayer source) {
        int x = source.blockPosition().getX() >> 4;
        int z = source.blockPosition().getZ() >> 4;
        level.getChunkSource().updateViewCenter(x, z, VIEW_DISTANCE);
        for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
            for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                if (!level.getChunkSource().hasChunk(x + dx, z + dz)) level.getChunkSource().replaceWithPacketData(x + dx, z + dz);
            }
        }
    }

    /**
     * Each attachment whose type is synced, for the players its predicate lets see it, through the
     * type's sync codec; one the server removed is removed here.
     */
    @SuppressWarnings("unchecked")
    private void syncAttachments(Entity theirs, Entity ours) {
        ServerPlayer viewer = serverPlayer();
        for (AttachmentType<?> type : AttachmentRegistry.synced()) {
            if (!type.syncPredicate().test(theirs, viewer)) continue;
            var codec = (StreamCodec<RegistryFriendlyByteBuf, Object>) type.syncCodec();
            Object value = theirs.getAttached(type);
            if (value == null) {
                ours.removeAttached(type);
                continue;
            }
            var buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            codec.encode(buf, value);
            ours.setAttached((AttachmentType<Object>) type, codec.decode(buf));
        }
    }

    public void handleOpenScreen(Minecraft minecraft, ClientboundOpenScreenPacket packet) {
        MenuScreens.create(packet.getType(), minecraft, packet.getContainerId(), packet.getTitle());
    }

    public void handleMerchantOffers(Minecraft minecraft, ClientboundMerchantOffersPacket packet) {
        if (minecraft.player.containerMenu instanceof MerchantMenu menu && menu.containerId == packet.containerId()) menu.setOffers(packet.offers());
    }

    /**
     * What the server's menu sent: slots, the carried stack and data slots go to the client's menu
     * of that id (0, the inventory menu, whatever screen is open). Slots over the player's own
     * inventory are left alone: the inventory comes over with the player (LocalPlayer.mirror).
     */
    private static void handleContainerPacket(LocalPlayer player, Packet<?> sent) {
        switch (sent) {
            case ClientboundContainerSetContentPacket packet -> {
                AbstractContainerMenu menu = menuOf(player, packet.containerId());
                if (menu == null) return;
                for (int i = 0; i < packet.items().size() && i < menu.slots.size(); i++) setSlot(player, menu, i, packet.items().get(i));
                menu.setCarried(packet.carriedItem());
            }
            case ClientboundContainerSetSlotPacket packet -> {
                AbstractContainerMenu menu = menuOf(player, packet.containerId());
                if (menu != null && packet.slot() < menu.slots.size()) setSlot(player, menu, packet.slot(), packet.item());
            }
            case ClientboundContainerSetDataPacket packet -> {
                AbstractContainerMenu menu = menuOf(player, packet.containerId());
                if (menu != null) menu.setData(packet.id(), packet.value());
            }
            case ClientboundSetCursorItemPacket packet -> player.containerMenu.setCarried(packet.contents());
            default -> {
            }
        }
    }

    private static AbstractContainerMenu menuOf(LocalPlayer player, int containerId) {
        AbstractContainerMenu menu = containerId == 0 ? player.inventoryMenu : player.containerMenu;
        return menu.containerId == containerId ? menu : null;
    }

    private static void setSlot(LocalPlayer player, AbstractContainerMenu menu, int slot, ItemStack stack) {
        if (menu.getSlot(slot).container != player.getInventory()) menu.setItem(slot, stack);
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

    private void copyState(Entity theirs, Entity ours) {
        ours.setYHeadRot(theirs.getYHeadRot());
        ours.setDeltaMovement(theirs.getDeltaMovement());
        ours.getEntityData().assignValues(theirs.getEntityData().packAll());
        syncAttachments(theirs, ours);
    }
}
