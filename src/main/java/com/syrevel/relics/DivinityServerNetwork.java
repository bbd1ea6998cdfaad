/*
 * Handles flight boost requests on the server. The receiver for FlightBoostPayload queues its work
 * on the server and re-checks that the sender is fall flying with a chest item
 * BrokenDivinityHelper accepts. It then pulls the player's velocity toward twice the look
 * direction plus a small push, and sends the new motion back to that client.
 */
package com.syrevel.relics;

import com.syrevel.relics.enchantment.BrokenDivinityHelper;
import com.syrevel.relics.network.FlightBoostPayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;

public class DivinityServerNetwork implements ModInitializer {

    @Override
    public void onInitialize() {
        ServerPlayNetworking.registerGlobalReceiver(FlightBoostPayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                ServerPlayer player = context.player();
                if (player == null) return;

                var chestplate = player.getItemBySlot(EquipmentSlot.CHEST);
                if (chestplate.isEmpty()) return;

                if (!BrokenDivinityHelper.hasBrokenDivinity(chestplate)) return;
                if (!player.isFallFlying()) return;

                // Direct velocity manipulation via server
                var look = player.getLookAngle();
                double boostPower = 2.0;
                double instantForce = 0.1;

                var currentVel = player.getDeltaMovement();
                // Each axis becomes 0.5 × current + 1.1 × look; with look.x 1 and current.x 0.4
                // this gives 0.4 + 0.1 + 0.8 = 1.3. If velocity held still between presses,
                // repeated boosts would approach 2.2 times the look vector.
                var newVel = currentVel.add(
                        look.x * instantForce + (look.x * boostPower - currentVel.x) * 0.5,
                        look.y * instantForce + (look.y * boostPower - currentVel.y) * 0.5,
                        look.z * instantForce + (look.z * boostPower - currentVel.z) * 0.5
                );

                player.setDeltaMovement(newVel);
                if (player.connection != null) {
                    // The client moves its own player, so without this packet it would not take up
                    // the velocity set here.
                    player.connection.send(new ClientboundSetEntityMotionPacket(player));
                }
            });
        });
    }
}
