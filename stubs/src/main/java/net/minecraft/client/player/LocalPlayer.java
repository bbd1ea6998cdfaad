// Stand-in for Minecraft's LocalPlayer: not the game, only what syrevel-relics calls.
// The client's own player. The stand-in does not simulate its movement: each client tick it takes
// the state of the server's player (see mirror), as the server's packets would bring it, and sends
// back the keys it holds.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public final ClientPacketListener connection;
    public ClientInput input;
    public float xBob;
    public float yBob;
    public float xBobO;
    public float yBobO;
    private Input lastSentInput = Input.EMPTY;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, connection.serverPlayer().getGameProfile());
        setId(connection.serverPlayer().getId());
        this.minecraft = minecraft;
        this.connection = connection;
        this.input = new KeyboardInput(minecraft.options);
    }

    /** Takes the server player's position, rotation, motion, data, inventory (with its items' attribute modifiers), abilities and game mode. */
    public void mirror(ServerPlayer source) {
        setOldPosAndRot();
        setPos(source.getX(), source.getY(), source.getZ());
        setYRot(source.getYRot());
        setXRot(source.getXRot());
        setYHeadRot(source.getYHeadRot());
        yBodyRotO = yBodyRot;
        yBodyRot = source.yBodyRot;
        xBobO = xBob;
        yBobO = yBob;
        xBob += (getXRot() - xBob) * 0.5F;
        yBob += (getYRot() - yBob) * 0.5F;
        setDeltaMovement(source.getDeltaMovement());
        setOnGroundWithMovement(source.onGround(), source.horizontalCollision, source.getDeltaMovement());
        setPose(source.getPose());
        tickCount = source.tickCount;
        fallDistance = source.fallDistance;
        getEntityData().assignValues(source.getEntityData().packAll());
        Inventory inventory = getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack theirs = source.getInventory().getItem(slot);
            if (!ItemStack.matches(inventory.getItem(slot), theirs)) inventory.setItem(slot, theirs.copy());
        }
        inventory.setSelectedSlot(source.getInventory().getSelectedSlot());
        detectEquipmentUpdates(); // the held and worn items' attribute modifiers, as the server's attribute packet brings them
        ItemStack using = source.getUseItem();
        if (!ItemStack.matches(useItem, using)) useItem = using.copy();
        useItemRemaining = source.getUseItemRemainingTicks();
        var abilities = getAbilities();
        abilities.flying = source.getAbilities().flying;
        abilities.mayfly = source.getAbilities().mayfly;
        abilities.instabuild = source.getAbilities().instabuild;
        abilities.invulnerable = source.getAbilities().invulnerable;
        abilities.mayBuild = source.getAbilities().mayBuild;
        setGameMode(source.gameMode.getGameModeForPlayer());
        experienceLevel = source.experienceLevel;
        experienceProgress = source.experienceProgress;
        totalExperience = source.totalExperience;
    }

    /** The keys of this tick; when they changed, the server is sent the player's new input. */
    public void tickInput(ServerPlayer server) {
        input.tick();
        // A fresh jump press in the air asks the server to open a worn glider (its start-fall-flying command).
        boolean jumped = input.keyPresses.jump() && !lastSentInput.jump();
        if (jumped && !server.onGround() && !server.isPassenger() && !server.getAbilities().flying) {
            server.getServer().execute(server::tryToStartFallFlying);
        }
        if (!input.keyPresses.equals(lastSentInput)) {
            lastSentInput = input.keyPresses;
            server.connection.handlePlayerInput(input.keyPresses);
        }
    }

    /** Closes the menu here and tells the server, which closes its own if it is still that one. */
    @Override
    public void closeContainer() {
        ServerPlayer server = connection.serverPlayer();
        int containerId = containerMenu.containerId;
        server.getServer().execute(() -> {
            if (server.containerMenu.containerId == containerId) server.closeContainer();
        });
        super.closeContainer();
    }

    /** The death screen's respawn: the server is sent the respawn command. */
    public void respawn() {
        ServerPlayer server = connection.serverPlayer();
        var command = new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.PERFORM_RESPAWN);
        server.getServer().execute(() -> server.connection.handleClientCommand(command));
    }

    @Override protected boolean isControlledByLocalInstance() { return true; }
}
