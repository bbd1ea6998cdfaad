// Stand-in for Minecraft's MultiPlayerGameMode: not the game, only what syrevel-relics calls.
// The client's side of attacking and using: Fabric API's attack and use callbacks fire here on the
// client first (a listener that answers other than PASS stops the action here, and only SUCCESS
// still sends it), then the packet goes to the server, whose handler runs the action on its next
// tick. The stand-in's client does not predict the server's outcome, so one use packet carries
// the hands in order and the server stops at the first hand that takes the action.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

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
     * the entity or block here; one that answers stops the use (SUCCESS sends that hand alone).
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
            if (result != InteractionResult.PASS) {
                if (result == InteractionResult.SUCCESS) sendUse(hit, new InteractionHand[] {hand});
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
}
