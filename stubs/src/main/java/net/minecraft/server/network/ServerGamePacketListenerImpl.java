// Stand-in for Minecraft's ServerGamePacketListenerImpl: not the game, only what syrevel-relics calls.
// The connection keeps what was sent to its player, in order, and handles what its client sends:
// attacks, interactions, uses, the client's keys and its respawn command.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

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

    /** A click in the client's screen: the open menu, if it is still the one clicked, takes it and sends back what changed. */
    public void handleContainerClick(int containerId, int slotId, int button, ContainerInput input) {
        if (player.isSpectator() || player.containerMenu.containerId != containerId || !player.containerMenu.stillValid(player)) return;
        player.containerMenu.clicked(slotId, button, input, player);
        player.containerMenu.broadcastChanges();
    }

    /** A button in the client's screen: the open menu, if it is the one clicked, takes it and sends back what changed. */
    public void handleContainerButtonClick(int containerId, int buttonId) {
        if (player.isSpectator() || player.containerMenu.containerId != containerId || !player.containerMenu.stillValid(player)) return;
        if (player.containerMenu.clickMenuButton(player, buttonId)) player.containerMenu.broadcastChanges();
    }

    /**
     * The attack half of the interact packet: a target beyond the reach the held item gives (from
     * the eyes to its box, widened by the range's margin) is refused; else Fabric's
     * AttackEntityCallback, then the attack unless a listener answered.
     */
    public void handleAttack(Entity target) {
        AttackRange range = player.getAttackRangeWith(player.getMainHandItem());
        double reach = range.effectiveMaxRange(player);
        if (target.getBoundingBox().inflate(range.hitboxMargin()).distanceToSqr(player.getEyePosition()) > reach * reach) return;
        if (AttackEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, target, null) == InteractionResult.PASS) {
            player.attack(target);
        }
    }

    /**
     * The interact half: a target beyond the entity interaction range is refused; else Fabric's
     * UseEntityCallback, then the entity's own interaction unless a listener answered.
     */
    public InteractionResult handleInteract(Entity target, InteractionHand hand) {
        if (!player.isWithinEntityInteractionRange(target, 0.0)) return InteractionResult.PASS;
        EntityHitResult hit = new EntityHitResult(target);
        InteractionResult result = UseEntityCallback.EVENT.invoker().interact(player, player.level(), hand, target, hit);
        return result == InteractionResult.PASS ? target.interact(player, hand, hit.getLocation()) : result;
    }

    /**
     * The use key on a block: Fabric's UseBlockCallback; else (unless sneaking with something in
     * hand) the block's use with the item, with an empty main hand's use when it asks for one;
     * else the held item's useOn.
     */
    public InteractionResult handleUseItemOn(InteractionHand hand, BlockHitResult hit) {
        ServerLevel level = player.level();
        ItemStack stack = player.getItemInHand(hand);
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (result != InteractionResult.PASS) return result;
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean bypass = player.isSecondaryUseActive() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!bypass) {
            result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result;
            if (result instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) return result;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        return stack.useOn(new UseOnContext(player, hand, hit));
    }

    /**
     * The use key on nothing: Fabric's UseItemCallback (a listener that answers ends the use), else
     * the held item's use; a stack it turns into replaces it in the hand.
     */
    public InteractionResult handleUseItem(InteractionHand hand) {
        InteractionResult answered = UseItemCallback.EVENT.invoker().interact(player, player.level(), hand);
        if (answered != InteractionResult.PASS) return answered;
        ItemStack stack = player.getItemInHand(hand);
        if (player.isSpectator() || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        InteractionResult result = stack.use(player.level(), player, hand);
        if (result instanceof InteractionResult.Success success && success.heldItemTransformedTo() != null
                && success.heldItemTransformedTo() != player.getItemInHand(hand)) {
            player.setItemInHand(hand, success.heldItemTransformedTo());
        }
        return result;
    }

    /** The client's keys: kept, and its sneak key sets the player's shift. */
    public void handlePlayerInput(Input input) {
        player.setLastClientInput(input);
        player.setShiftKeyDown(input.shift());
    }

    /** The client's command: a dead player's respawn makes its new player (the player list's respawn). */
    public void handleClientCommand(ServerboundClientCommandPacket packet) {
        if (packet.action() == ServerboundClientCommandPacket.Action.PERFORM_RESPAWN && player.getHealth() <= 0.0F) {
            player.getServer().getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
        }
    }

    /** The client selected a hotbar slot: a use of the main hand's item stops if it is another slot. */
    public void handleSetCarriedItem(ServerboundSetCarriedItemPacket packet) {
        if (player.getInventory().getSelectedSlot() != packet.slot() && player.getUsedItemHand() == InteractionHand.MAIN_HAND) player.stopUsingItem();
        player.getInventory().setSelectedSlot(packet.slot());
    }

    /** The client's mining of a block: its start, stop or abort goes to the player's game mode. */
    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        player.gameMode.handleBlockBreakAction(packet.pos(), packet.action(), packet.direction());
    }
}
