/*
 * Checks that each origin sword is repaired at an anvil by its material. A sword with 1000 damage
 * and one unit of material go into inventory slots 9 and 10. Both are moved into the anvil by
 * shift-click, and the result is taken out by shift-click. The check passes if the inventory then
 * holds that tool with less damage than before.
 */
package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class OriginGoldenSwordTest {
    private final StandInLauncher game = StandInLauncher.boot(false);

    @Test
    void originToolsAreRepairedAtTheAnvilByTheirMaterials() {
        repair(ModTools.ORIGIN_GOLDEN_SWORD, OriginGoldIngotItem.ITEM);
        repair(ModTools.ORIGIN_NETHERITE_SWORD, Items.GOLD_INGOT); // #minecraft:gold_tool_materials
    }

    private void repair(Item tool, Item material) {
        var player = game.player();
        var sword = new ItemStack(tool);
        sword.setDamageValue(1000);
        player.getInventory().setItem(9, sword);
        player.getInventory().setItem(10, new ItemStack(material));
        // Five levels cover the anvil's experience cost, and the finally block sets them back to
        // 0.
        player.experienceLevel = 5;
        try {
            var anvil = CraftingStationTest.use(Blocks.ANVIL);
            CraftingStationTest.shiftClick(anvil, tool, 9);
            CraftingStationTest.shiftClick(anvil, material, 10);
            // Slot 2 is the anvil's output, so shift-clicking it takes the repaired sword back
            // into the inventory.
            CraftingStationTest.shiftClick(anvil, 2);
            assertTrue(player.getInventory().contains(s -> s.is(tool) && s.getDamageValue() < 1000), material + " mends " + tool);
        } finally {
            player.experienceLevel = 0;
            CraftingStationTest.close();
        }
    }
}
