package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrevel.relics.skill.BroomFortune;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.Test;

/** A held broom's fortune adds to the looting level the game reads for a kill's drops. */
class BroomLootingTest {
    @Test
    void heldBroomFortuneCountsAsLooting() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var looting = game.server().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.LOOTING);
        var broom = new ItemStack(ModItems.MAGIC_BROOM);
        BroomFortune.setLevel(broom, 3);
        try {
            assertEquals(0, EnchantmentHelper.getEnchantmentLevel(looting, player));
            player.setItemInHand(InteractionHand.OFF_HAND, broom);
            assertEquals(3, EnchantmentHelper.getEnchantmentLevel(looting, player), "fortune in either hand counts");
            player.getInventory().setItem(20, broom.copy());
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            assertEquals(0, EnchantmentHelper.getEnchantmentLevel(looting, player), "a broom in the pack doesn't");
        } finally {
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            player.getInventory().setItem(20, ItemStack.EMPTY);
        }
    }
}
