// Stand-in for Minecraft's MultiPlayerGameMode: not the game, only what syrevel-relics calls.
// The client's side of attacking and using: Fabric API's attack and use callbacks fire here on the
// client first (a listener that answers other than PASS stops the action here, and only SUCCESS
// still sends it), then the packet goes to the server, whose handler runs the action on its next
// tick. The stand-in's client does not predict the server's outcome, so one use packet carries
// the hands in order and the server stops at the first hand that takes the action. The attack key
// held on a block mines it: the client counts the block's destroy progress each tick and tells
// the server when it starts, stops (a whole block) or gives up.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;
    private BlockPos destroyBlockPos = BlockPos.ZERO;
    private float destroyProgress;
    private int destroyDelay;
    private boolean isDestroying;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** The attack key on an entity: Fabric's AttackEntityCallback, then the attack packet. */
    public void attack(LocalPlayer player, Entity target) {
        InteractionResult result = AttackEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, target, null);
        if (result != InteractionResult.PASS) {
            if (result == InteractionResult.SUCCESS) sendAttack(target);
            return;
        }
        sendAttack(target);
        player.resetAttackStrengthTicker();
    }

    private void sendAttack(Entity target) {
        int id = target.getId();
        ServerPlayer server = connection.serverPlayer();
        server.getServer().execute(() -> {
            Entity theirs = server.level().getEntity(id);
            if (theirs != null) server.connection.handleAttack(theirs);
        });
    }

    /**
     * The use key with what the crosshair shows: each hand in turn fires Fabric's use callback for
     * the entity or block here, then (holding something) the item's; one that answers stops the use
     * (SUCCESS or CONSUME sends that hand alone, FAIL sends nothing).
     * Otherwise the server is sent the use with every hand.
     */
    public void use(LocalPlayer player, HitResult hit) {
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult result = InteractionResult.PASS;
            if (hit instanceof EntityHitResult entityHit) {
                result = UseEntityCallback.EVENT.invoker().interact(player, player.level(), hand, entityHit.getEntity(), entityHit);
            } else if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
                result = UseBlockCallback.EVENT.invoker().interact(player, player.level(), hand, blockHit);
            }
            if (result == InteractionResult.PASS && !player.getItemInHand(hand).isEmpty()) {
                result = UseItemCallback.EVENT.invoker().interact(player, player.level(), hand);
            }
            if (result != InteractionResult.PASS) {
                if (result.consumesAction()) sendUse(hit, new InteractionHand[] {hand});
                return;
            }
        }
        sendUse(hit, InteractionHand.values());
    }

    /** The server uses the hands in order (the entity, else the block, then the item) until one takes the action. */
    private void sendUse(HitResult hit, InteractionHand[] hands) {
        ServerPlayer server = connection.serverPlayer();
        int entityId = hit instanceof EntityHitResult entityHit ? entityHit.getEntity().getId() : -1;
        BlockHitResult blockHit = hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK ? block : null;
        server.getServer().execute(() -> {
            for (InteractionHand hand : hands) {
                Entity target = entityId < 0 ? null : server.level().getEntity(entityId);
                if (target != null && server.connection.handleInteract(target, hand).consumesAction()) return;
                if (blockHit != null) {
                    InteractionResult result = server.connection.handleUseItemOn(hand, blockHit);
                    if (result.consumesAction() || result instanceof InteractionResult.Fail) return;
                }
                if (!server.getItemInHand(hand).isEmpty() && server.connection.handleUseItem(hand).consumesAction()) return;
            }
        });
    }

    /**
     * The attack key held on a block, each tick: another block (or none yet) starts mining; the
     * same one adds its destroy progress, and a whole block tells the server the mining stopped
     * (it breaks the block), five ticks before the next. In creative mode a block breaks at once.
     */
    public boolean continueDestroyBlock(LocalPlayer player, BlockPos pos, Direction face) {
        if (destroyDelay > 0) {
            destroyDelay--;
            return true;
        }
        if (player.isCreative()) {
            destroyDelay = 5;
            sendBlockAction(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face);
            return true;
        }
        if (!isDestroying || !pos.equals(destroyBlockPos)) return startDestroyBlock(player, pos, face);
        BlockState state = player.level().getBlockState(pos);
        if (state.isAir()) {
            isDestroying = false;
            return false;
        }
        destroyProgress += state.getDestroyProgress(player, player.level(), pos);
        if (destroyProgress >= 1.0F) {
            isDestroying = false;
            sendBlockAction(ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, pos, face);
            destroyProgress = 0.0F;
            destroyDelay = 5;
        }
        return true;
    }

    /** Starts mining the block (giving up the one being mined); one that breaks at once needs no more. */
    private boolean startDestroyBlock(LocalPlayer player, BlockPos pos, Direction face) {
        if (isDestroying) sendBlockAction(ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, destroyBlockPos, face);
        BlockState state = player.level().getBlockState(pos);
        sendBlockAction(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face);
        isDestroying = state.isAir() || state.getDestroyProgress(player, player.level(), pos) < 1.0F;
        destroyBlockPos = pos.immutable();
        destroyProgress = 0.0F;
        return true;
    }

    /** The attack key let go, or off the block: the mining is given up. */
    public void stopDestroyBlock() {
        if (!isDestroying) return;
        sendBlockAction(ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, destroyBlockPos, Direction.DOWN);
        isDestroying = false;
        destroyProgress = 0.0F;
    }

    private void sendBlockAction(ServerboundPlayerActionPacket.Action action, BlockPos pos, Direction face) {
        ServerPlayer server = connection.serverPlayer();
        var packet = new ServerboundPlayerActionPacket(action, pos.immutable(), face);
        server.getServer().execute(() -> server.connection.handlePlayerAction(packet));
    }
}
