package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class OriginGoldenSwordTest {
    @Test
    void anOriginGoldIngotRepairsTheSwordAtTheAnvil() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var sword = new ItemStack(ModTools.ORIGIN_GOLDEN_SWORD);
        sword.setDamageValue(3000);
        player.getInventory().setItem(9, sword);
        player.getInventory().setItem(10, new ItemStack(OriginGoldIngotItem.ITEM));
        player.experienceLevel = 5;
        try {
            var anvil = CraftingStationTest.use(Blocks.ANVIL);
            CraftingStationTest.shiftClick(anvil, ModTools.ORIGIN_GOLDEN_SWORD, 9);
            CraftingStationTest.shiftClick(anvil, OriginGoldIngotItem.ITEM, 10);
            CraftingStationTest.shiftClick(anvil, 2);
            assertTrue(player.getInventory().contains(s -> s.is(ModTools.ORIGIN_GOLDEN_SWORD) && s.getDamageValue() < 3000),
                    "the ingot mends the sword");
        } finally {
            player.experienceLevel = 0;
            CraftingStationTest.close();
        }
    }
}
