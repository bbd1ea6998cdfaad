/*
 * Turns presses of the flight boost key into boost requests. At the end of each client tick it
 * drains the key's clicks. It sends a FlightBoostPayload only while the local player is fall
 * flying with a chest item that BrokenDivinityHelper accepts, and DivinityServerNetwork checks
 * those conditions again before applying the boost.
 */
package com.syrevel.relics;

import com.syrevel.relics.enchantment.BrokenDivinityHelper;
import com.syrevel.relics.network.FlightBoostPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.world.entity.EquipmentSlot;

public class DivinityClientTick implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // This must run before the tick handler reads FLIGHT_BOOST_KEY, which stays null until
        // register assigns it.
        DivinityKeyBinding.register();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Every press is drained first, so a press counts only in the tick it is made.
            boolean pressed = false;
            while (DivinityKeyBinding.FLIGHT_BOOST_KEY.consumeClick()) pressed = true;
            if (client.player == null) return;

            var player = client.player;

            var chestplate = player.getItemBySlot(EquipmentSlot.CHEST);
            if (chestplate.isEmpty()) return;

            if (!BrokenDivinityHelper.hasBrokenDivinity(chestplate)) return;

            if (!player.isFallFlying()) return;

            // At most one boost is sent per tick.
            if (pressed) {
                ClientPlayNetworking.send(new FlightBoostPayload());
            }
        });
    }
}
