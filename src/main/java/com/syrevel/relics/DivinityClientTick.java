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
        // Register the key before the tick listener, which reads FLIGHT_BOOST_KEY and would fail
        // on a null field.
        DivinityKeyBinding.register();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.player == null) return;

            var player = client.player;

            var chestplate = player.getItemBySlot(EquipmentSlot.CHEST);
            if (chestplate.isEmpty()) return;

            if (!BrokenDivinityHelper.hasBrokenDivinity(chestplate)) return;

            if (!player.isFallFlying()) return;

            // Presses are only consumed once every check above passes. Presses made while not
            // gliding stay queued and fire once gliding starts. At most one press is sent per
            // tick.
            if (DivinityKeyBinding.FLIGHT_BOOST_KEY.consumeClick()) {
                ClientPlayNetworking.send(new FlightBoostPayload());
            }
        });
    }
}
