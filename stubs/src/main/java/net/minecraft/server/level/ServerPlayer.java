// Stand-in for Minecraft's ServerPlayer: not the game, only what syrevel-relics calls.
// The server's side of a joined player: its connection, game mode, statistics, advancements,
// the input its client last sent, and the move between levels (the same object goes along).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSetCursorItemPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private PermissionSet permissions = LevelBasedPermissionSet.ALL;
    private Input lastClientInput = Input.EMPTY;
    /** Sends the open menu's changes to this player's client. */
    private final ContainerSynchronizer containerSynchronizer = new ContainerSynchronizer() {
        @Override public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, List<Integer> data) {
            send(new ClientboundContainerSetContentPacket(menu.containerId, items, carried));
            for (int i = 0; i < data.size(); i++) sendDataChange(menu, i, data.get(i));
        }
        @Override public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            send(new ClientboundContainerSetSlotPacket(menu.containerId, slot, stack));
        }
        @Override public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            send(new ClientboundSetCursorItemPacket(stack));
        }
        @Override public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            send(new ClientboundContainerSetDataPacket(menu.containerId, id, value));
        }
        private void send(Packet<?> packet) {
            if (connection != null) connection.send(packet);
        }
    };
    /** A command this player runs tells it how it went. */
    private final net.minecraft.commands.CommandSource commandSource = new net.minecraft.commands.CommandSource() {
        @Override public void sendSystemMessage(Component message) { ServerPlayer.this.sendSystemMessage(message); }
        @Override public boolean acceptsSuccess() { return true; }
        @Override public boolean acceptsFailure() { return true; }
        @Override public boolean shouldInformAdmins() { return true; }
    };

    /** The server player's cooldowns are sent to its client as they start and end. */
    @Override
    protected ItemCooldowns createItemCooldowns() { return new ServerItemCooldowns(this); }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        // A new player stands at its level's spawn.
        LevelData.RespawnData spawn = level.getRespawnData();
        snapTo(Vec3.atBottomCenterOf(spawn.pos()), spawn.yaw(), spawn.pitch());
        inventoryMenu.setSynchronizer(containerSynchronizer);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        this(server, level, new GameProfile(UUID.randomUUID(), "Player"));
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public MinecraftServer getServer() { return server; }

    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(commandSource, position(), level(),
                permissions, getName().getString(), getDisplayName(), server, this);
    }

    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    /** Changes the game mode and the abilities that go with it. */
    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) return false;
        var abilities = getAbilities();
        abilities.instabuild = type == GameType.CREATIVE;
        abilities.invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        abilities.mayfly = abilities.invulnerable;
        abilities.flying = type == GameType.SPECTATOR || type == GameType.CREATIVE && abilities.flying;
        abilities.mayBuild = type != GameType.ADVENTURE && type != GameType.SPECTATOR;
        if (type == GameType.SPECTATOR) stopRiding();
        onUpdateAbilities();
        return true;
    }

    @Override
    public void onUpdateAbilities() {
        if (connection != null) connection.send(new ClientboundPlayerAbilitiesPacket(getAbilities()));
    }

    /** Opens the menu and sends the client its open-screen packet. */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        OptionalInt id = super.openMenu(provider);
        if (id.isPresent() && connection != null) {
            connection.send(new ClientboundOpenScreenPacket(id.getAsInt(), containerMenu.getType(), provider.getDisplayName()));
            containerMenu.setSynchronizer(containerSynchronizer);
        }
        return id;
    }

    public PermissionSet permissions() { return permissions; }
    public void setPermissions(PermissionSet permissions) { this.permissions = permissions; }

    public Input getLastClientInput() { return lastClientInput; }
    public void setLastClientInput(Input input) { lastClientInput = input; }

    @Override public void awardStat(Stat<?> stat, int amount) { stats.increment(this, stat, amount); }
    public PlayerAdvancements getAdvancements() { return advancements; }

    @Override public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }
    public void sendSystemMessage(Component message, boolean overlay) {
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, overlay));
    }
    @Override public void sendOverlayMessage(Component message) { sendSystemMessage(message, true); }

    /** The stand-in's client mirrors this player instead of moving it, so the server runs the movement the client would. */
    @Override protected boolean isControlledByLocalInstance() { return true; }

    /**
     * The movement the client's keys ask for: forward and strafe impulses, the jump, and sprinting,
     * which the sprint key starts with forward held and letting go of forward ends.
     */
    @Override
    protected void serverAiStep() {
        zza = (lastClientInput.forward() ? 1.0F : 0.0F) - (lastClientInput.backward() ? 1.0F : 0.0F);
        xxa = (lastClientInput.left() ? 1.0F : 0.0F) - (lastClientInput.right() ? 1.0F : 0.0F);
        jumping = lastClientInput.jump();
        if (!lastClientInput.forward()) setSprinting(false);
        else if (lastClientInput.sprint()) setSprinting(true);
    }

    @Override
    public void tick() {
        gameMode.tick();
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (!isDeadOrDying()) foodData.tick(this);
        containerMenu.broadcastChanges();
    }

    /** The death, and its client is told (its death screen opens, with the message of the death). */
    @Override
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        super.die(source);
        if (connection != null) connection.send(new ClientboundPlayerCombatKillPacket(getId(), source.getLocalizedDeathMessage(this)));
    }

    /** A player stays the same object when it changes level; its client is told the new dimension. */
    @Override
    public ServerPlayer teleport(TeleportTransition transition) {
        if (isRemoved()) return null;
        ServerLevel from = level();
        ServerLevel to = transition.newLevel();
        Vec3 pos = transition.position();
        if (to != from) {
            if (connection != null) connection.send(new ClientboundRespawnPacket(to.dimension()));
            if (isPassenger()) stopRiding();
            from.removePlayerImmediately(this, Entity.RemovalReason.CHANGED_DIMENSION);
            unsetRemoved();
        }
        snapTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.deltaMovement());
        if (to != from) {
            to.addDuringTeleport(this);
            ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.invoker().afterChangeLevel(this, from, to);
        }
        transition.postTeleportTransition().onTransition(this);
        return this;
    }

    /**
     * A respawned player takes what it keeps from the one that died (or left the End): everything
     * when still alive; after a death, of its own state only its attributes' base values and the
     * attachments marked copyOnDeath.
     */
    public void restoreFrom(ServerPlayer old, boolean alive) {
        if (alive) {
            for (int i = 0; i < getInventory().getContainerSize(); i++) getInventory().setItem(i, old.getInventory().getItem(i));
            setHealth(old.getHealth());
            foodData = old.foodData;
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
            getAttributes().assignAllValues(old.getAttributes());
        } else {
            getAttributes().assignBaseValues(old.getAttributes());
        }
        setGameMode(old.gameMode.getGameModeForPlayer());
        permissions = old.permissions;
        connection = old.connection;
        copyAttachmentsFrom(old, !alive);
    }
}
