/*
 * Keeps a daystar flag in the gohei's custom data, reads it to pick the crouch spell and overlay
 * label, and flips it on request.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.item.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class SanaeGoheiModes {
    private static final String DAYSTAR = "sanae_daystar_mode";

    public static boolean isDaystar(ItemStack stack) {
        // Missing custom data or a missing key both read as false, so kuji-kiri is the default.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBooleanOr(DAYSTAR, false);
    }
    public static Component label(ItemStack stack) { return isDaystar(stack) ? daystarLabel() : SanaeKujiKiri.label(); }
    public static Component daystarLabel() {
        return Component.translatable("spell.syrevel-relics.sanae_daystar")
            .withStyle(style -> style.withColor(0xE5F7FF)
                .withInsertion("syrevel-relics:sanae_daystar_text"));
    }
    public static void toggle(ServerPlayer player) {
        // Refused while any item is in use, so the mode cannot change under a running cast.
        if (!player.isAlive() || player.isSpectator() || player.isUsingItem()) return;
        // The main hand wins when both hands hold a gohei.
        ItemStack stack = player.getMainHandItem().is(ModItems.SANAE_GOHEI)
            ? player.getMainHandItem() : player.getOffhandItem();
        if (!stack.is(ModItems.SANAE_GOHEI)) return;
        boolean enabled = !isDaystar(stack);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(DAYSTAR, enabled));
        player.sendOverlayMessage(label(stack));
        // Sends the changed stack to the client.
        player.containerMenu.broadcastChanges();
    }
    private SanaeGoheiModes() {}
}
