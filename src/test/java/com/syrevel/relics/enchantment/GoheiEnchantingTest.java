/*
 * Checks how the gohei's enchantments change two vanilla stations by driving their screens with
 * the booted game's player. The anvil test shift-clicks two gohei into an anvil and takes the
 * result, then reads the player's levels and the result's repair cost. The table test builds a
 * bookshelf ring, fixes the player's enchantment seed and picks the third offer. Each test undoes
 * its changes to the shared player and world in a finally block.
 */
package com.syrevel.relics.enchantment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.Keys;
import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.item.CraftingStationTest;
import com.syrevel.relics.item.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueOutput;
import org.junit.jupiter.api.Test;

/** The gohei's own enchantments cap what an anvil charges for it and what an enchanting table gives it. */
class GoheiEnchantingTest {
    /**
     * With JUnit's default per-method lifecycle this initializer, and so boot, runs once for each
     * test.
     */
    private final StandInLauncher game = StandInLauncher.boot(false);

    @Test
    void withSpiritualPowerTheAnvilCountsTheRepairCostsUpTo17AndGrowsThemByOne() {
        var player = game.player();
        var worn = new ItemStack(ModItems.HAKUREI_GOHEI);
        worn.enchant(game.overworld().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, SyrevelRelics.id("spiritual_power"))), 1);
        // Damage 100 gives the anvil something to mend; the result is checked back at 0.
        worn.setDamageValue(100);
        // Plain vanilla would count 10 + 12 = 22 and set the result's cost to 2 × 12 + 1 = 25; the
        // checks expect 17 and 13.
        worn.set(DataComponents.REPAIR_COST, 10);
        var other = new ItemStack(ModItems.HAKUREI_GOHEI);
        other.set(DataComponents.REPAIR_COST, 12);
        // Slots 9 and 10 are the first main-inventory slots, where the two shift-clicks take the
        // gohei from.
        player.getInventory().setItem(9, worn);
        player.getInventory().setItem(10, other);
        player.experienceLevel = 30;
        try {
            var anvil = CraftingStationTest.use(Blocks.ANVIL);
            CraftingStationTest.shiftClick(anvil, ModItems.HAKUREI_GOHEI, 9);
            CraftingStationTest.shiftClick(anvil, ModItems.HAKUREI_GOHEI, 10);
            // Slot 2 is the anvil's result; taking it charges the levels checked next.
            CraftingStationTest.shiftClick(anvil, 2);
            assertEquals(30 - 17 - 2, player.experienceLevel, "10 + 12 counts as 17, plus 2 for the repair");
            assertTrue(player.getInventory().contains(s -> s.is(ModItems.HAKUREI_GOHEI) && s.getDamageValue() == 0
                    && s.get(DataComponents.REPAIR_COST) == 13), "the higher repair cost grows by one, not doubled");
        } finally {
            player.experienceLevel = 0;
            CraftingStationTest.close();
        }
    }

    @Test
    void aFullyShelvedTableGivesTheDarkGoheiItsEnchantmentsOnlyUpToTheirTableCaps() {
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 3400.5, spawn.getY(), spawn.getZ() + 0.5, 90, 0); // facing -X, the table at eye height
        var table = player.blockPosition().offset(-4, 1, 0);
        level.setBlock(table, Blocks.ENCHANTING_TABLE.defaultBlockState(), Block.UPDATE_ALL);
        List<BlockPos> shelves = new ArrayList<>();
        // Walks the ring two blocks out from the table, two layers high, and keeps the first 15
        // positions in loop order: the ten at dx = -2, four at dx = -1 and one at dx = 0, dz = -2
        // on the floor layer.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) for (int dy = 0; dy <= 1; dy++) {
            if (Math.max(Math.abs(dx), Math.abs(dz)) == 2 && shelves.size() < 15) shelves.add(table.offset(dx, dy, dz));
        }
        shelves.forEach(pos -> level.setBlock(pos, Blocks.BOOKSHELF.defaultBlockState(), Block.UPDATE_ALL));
        player.getInventory().setItem(9, new ItemStack(ModItems.DARK_HAKUREI_GOHEI));
        // The seed is set by saving the player, overwriting XpSeed in the saved data and loading
        // it back, before the table is opened.
        var saved = new TagValueOutput();
        player.saveWithoutId(saved);
        saved.putInt("XpSeed", 61); // the player's saved enchantment seed: its third offer rolls growth IV, spiritual power IX, malice VII
        player.load(saved.asInput());
        player.experienceLevel = 30;
        try {
            game.tick();
            Keys.click(1);
            var screen = assertInstanceOf(EnchantmentScreen.class, game.client().screen);
            CraftingStationTest.shiftClick(screen, 1); // the gohei into the table
            // 176 × 166 is the screen's size; the offer buttons start 60 in and 14 down, 19 apart,
            // so 60 + 54 and 14 + 2 × 19 + 9 land inside the third button.
            CraftingStationTest.click(screen, 176, 166, 60 + 54, 14 + 2 * 19 + 9, 0, 0); // the third offer
            game.tick();
            Map<String, Integer> levels = new TreeMap<>();
            var enchantments = screen.getMenu().getSlot(0).getItem().getEnchantments();
            enchantments.keySet().forEach(e -> levels.put(e.unwrapKey().orElseThrow().identifier().getPath(), enchantments.getLevel(e)));
            // Each rolled level comes down to its cap: growth IV to 2, malice VII to 6, spiritual
            // power IX to 7.
            assertEquals(Map.of("growth", 2, "malice", 6, "spiritual_power", 7), levels, "the table's caps: growth 2, malice 6, spiritual power 7");
        } finally {
            // Closing the container first hands the gohei in the table slot back to the player
            // before the inventory is cleared.
            player.closeContainer();
            game.client().setScreen(null);
            player.getInventory().clearContent();
            player.experienceLevel = 0;
            shelves.forEach(pos -> level.removeBlock(pos, false));
            level.removeBlock(table, false);
        }
    }
}
