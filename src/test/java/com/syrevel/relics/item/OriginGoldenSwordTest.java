package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class OriginGoldenSwordTest {
    @Test
    void originGoldIngotsRepairTheSwordInAnAnvilAQuarterOfItsDurabilityEach() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var sword = new ItemStack(ModTools.ORIGIN_GOLDEN_SWORD);
        sword.setDamageValue(3000);
        var anvil = new AnvilMenu(1, player.getInventory(), ContainerLevelAccess.NULL);
        player.experienceLevel = 2;
        try {
            anvil.getSlot(0).set(sword);
            anvil.getSlot(1).set(new ItemStack(OriginGoldIngotItem.ITEM, 3));
            assertEquals(0, anvil.getSlot(2).getItem().getDamageValue(), "two ingots of 2000 each mend 3000");
            anvil.quickMoveStack(player, 2);
            assertTrue(player.getInventory().contains(s -> s.is(ModTools.ORIGIN_GOLDEN_SWORD) && s.getDamageValue() == 0));
            assertEquals(1, anvil.getSlot(1).getItem().getCount(), "taking it uses the two ingots it needed");
            assertEquals(0, player.experienceLevel, "a level per ingot");
        } finally {
            anvil.removed(player);
            player.getInventory().clearContent();
            player.experienceLevel = 0;
        }
    }
}
