/*
 * Checks the smithing table and the anvil through the client's own screens. use places a block
 * ahead of the player and right-clicks it. shiftClick finds a menu slot and shift-clicks its
 * centre, then ticks so the click reaches the server. close shuts the screen, removes the block
 * and clears the inventory. The helpers are static, so they look the game up again with
 * StandInLauncher.boot(false), and they rely on that call returning the game the test is driving.
 * The smithing menu here uses slots 1 and 2 as inputs and slot 3 as the result; the anvil uses
 * slot 1 for the book and slot 2 for the result.
 */
package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.Keys;
import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.enchantment.BroomEnchantments;
import com.syrevel.relics.enchantment.ModEnchantments;
import com.syrevel.relics.skill.HakkeroModes;

import java.util.List;
import java.util.Random;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.SmithingScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The smithing table and the anvil, used and clicked as a player does. */
public class CraftingStationTest {
    private final StandInLauncher game = StandInLauncher.boot(false);

    @Test
    void aHeavyCoreLevelsABroomAtTheSmithingTableButNotOneAtTheCapOfTen() {
        var player = game.player();
        // A broom already at level 10, the cap, which should get no result.
        var capped = new ItemStack(ModItems.MAGIC_BROOM);
        BroomEnchantments.setLevel(capped, 10);
        // Items placed in inventory slots 9 to 11; shiftClick finds them through these slot
        // numbers.
        player.getInventory().setItem(9, new ItemStack(ModItems.MAGIC_BROOM));
        player.getInventory().setItem(10, new ItemStack(Items.HEAVY_CORE, 2));
        player.getInventory().setItem(11, capped);
        try {
            var screen = assertInstanceOf(SmithingScreen.class, use(Blocks.SMITHING_TABLE));
            // Shift-clicking moves the broom into the base input and the heavy core into the
            // addition input.
            shiftClick(screen, ModItems.MAGIC_BROOM, 9);
            shiftClick(screen, Items.HEAVY_CORE, 10);
            assertTrue(screen.getMenu().getSlot(3).getItem().is(ModItems.MAGIC_BROOM), "the client's screen shows the upgraded broom");
            // Shift-clicking the result slot takes the upgraded broom into the inventory.
            shiftClick(screen, 3);
            assertTrue(player.getInventory().contains(s -> s.is(ModItems.MAGIC_BROOM) && BroomEnchantments.level(s) == 1), "heavy core at level 0 always succeeds");
            // One of the two heavy cores is left in the addition slot, so exactly one was used.
            assertEquals(1, player.containerMenu.getSlot(2).getItem().getCount(), "one material used");

            // Swaps the capped broom in; the leftover heavy core still fills the addition slot.
            shiftClick(screen, ModItems.MAGIC_BROOM, 11);
            assertTrue(screen.getMenu().getSlot(1).hasItem() && screen.getMenu().getSlot(2).hasItem());
            // The server's menu and the client's screen both show an empty result.
            assertTrue(player.containerMenu.getSlot(3).getItem().isEmpty(), "a broom at 10 gets no result");
            assertTrue(screen.getMenu().getSlot(3).getItem().isEmpty());
            assertEquals(List.of(), game.failures());
        } finally {
            close();
        }
    }

    @Test
    void aLamentOfPurgatoryGivesTheHakkeroItsSecondModeAtTheSmithingTable() {
        var player = game.player();
        var hakkero = new ItemStack(ModItems.MINI_HAKKERO);
        long seed = 0;
        while (new Random(seed).nextDouble() >= 0.5) seed++; // a roll that unlocks the mode
        // Copied into a final local so the lambda below can capture it.
        long unlocking = seed;
        // Stores the chosen seed on the stack under hakkero_upgrade_seed before the upgrade is
        // made.
        CustomData.update(DataComponents.CUSTOM_DATA, hakkero, tag -> tag.putLong("hakkero_upgrade_seed", unlocking));
        player.getInventory().setItem(9, hakkero);
        player.getInventory().setItem(10, new ItemStack(LamentOfPurgatoryItem.ITEM));
        try {
            var screen = assertInstanceOf(SmithingScreen.class, use(Blocks.SMITHING_TABLE));
            shiftClick(screen, ModItems.MINI_HAKKERO, 9);
            shiftClick(screen, LamentOfPurgatoryItem.ITEM, 10);
            shiftClick(screen, 3);
            // After taking the result, the inventory holds a hakkero set to mode 2.
            assertTrue(player.getInventory().contains(s -> s.is(ModItems.MINI_HAKKERO) && HakkeroModes.mode(s) == 2));
            assertTrue(player.containerMenu.getSlot(2).getItem().isEmpty(), "the lament is used");
            assertEquals(List.of(), game.failures());
        } finally {
            close();
        }
    }

    @Test
    void theBrokenDivinityBookGoesOnAnOriginChestplateAtTheAnvil() {
        var player = game.player();
        var chestplate = BuiltInRegistries.ITEM.getValue(SyrevelRelics.id("origin_netherite_chestplate"));
        var brokenDivinity = game.overworld().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ModEnchantments.BROKEN_DIVINITY);
        var book = new ItemStack(Items.ENCHANTED_BOOK);
        // An enchanted book keeps its enchantment under stored enchantments, so the level goes
        // there and not onto the item's own enchantments.
        var stored = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        stored.set(brokenDivinity, 1);
        book.set(DataComponents.STORED_ENCHANTMENTS, stored.toImmutable());
        player.getInventory().setItem(9, new ItemStack(chestplate));
        player.getInventory().setItem(10, book);
        // Ten levels are given so the player can pay the anvil's cost.
        player.experienceLevel = 10;
        try {
            var screen = assertInstanceOf(AnvilScreen.class, use(Blocks.ANVIL));
            shiftClick(screen, chestplate, 9);
            shiftClick(screen, Items.ENCHANTED_BOOK, 10);
            // Slot 2 is the anvil's result; shift-clicking it takes the enchanted chestplate.
            shiftClick(screen, 2);
            assertTrue(player.getInventory().contains(s -> s.is(chestplate) && EnchantmentHelper.getItemEnchantmentLevel(brokenDivinity, s) == 1));
            assertTrue(player.containerMenu.getSlot(1).getItem().isEmpty(), "the book is used");
            assertEquals(List.of(), game.failures());
        } finally {
            // Levels are reset before close, even when an assertion fails.
            player.experienceLevel = 0;
            close();
        }
    }

    /** Places the block at eye height in front of the player, right-clicks it and returns the screen the client opened. */
    public static AbstractContainerScreen<?> use(Block block) {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        player.snapTo(player.getX(), player.getY(), player.getZ(), 0, 0); // facing +Z
        // The block goes at head height 2 blocks ahead, where the crosshair of a player facing +Z
        // rests; close removes it from the same spot.
        game.overworld().setBlock(player.blockPosition().offset(0, 1, 2), block.defaultBlockState(), Block.UPDATE_ALL);
        game.tick(); // the client sees the block under its crosshair
        Keys.click(1); // the use reaches the server, and its open-screen packet the client
        // The cast fails if the opened screen is not a container screen.
        return (AbstractContainerScreen<?>) game.client().screen;
    }

    /** Shift-clicks the menu slot over the player's inventory slot that holds the item. */
    public static void shiftClick(AbstractContainerScreen<?> screen, Item item, int inventorySlot) {
        // Matches only slots backed by the client player's inventory that hold the item at that
        // inventory index; orElseThrow fails the test when none matches.
        var slot = screen.getMenu().slots.stream().filter(s -> s.container == StandInLauncher.boot(false).client().player.getInventory()
                && s.getItem().is(item) && s.getContainerSlot() == inventorySlot).findFirst().orElseThrow();
        shiftClick(screen, slot.index);
    }

    public static void shiftClick(AbstractContainerScreen<?> screen, int index) {
        var slot = screen.getMenu().getSlot(index);
        // 176 × 166 is the panel size passed for both screens; adding 8 to the slot's corner aims
        // at the middle of its 16-pixel square, and modifiers 1 holds shift.
        click(screen, 176, 166, slot.x + 8, slot.y + 8, 0, 1);
        // The tick sends the click to the server and brings its answer back to the client.
        StandInLauncher.boot(false).tick();
    }

    /** A mouse button (shift held with modifiers 1) at a point of the screen's panel, the panel centred as the screen lays it out. */
    public static void click(AbstractContainerScreen<?> screen, int imageWidth, int imageHeight, int x, int y, int button, int modifiers) {
        // Centres the panel as the screen does; for example, a width of 480 gives a left edge of
        // (480 − 176) / 2 = 152.
        int left = (screen.width - imageWidth) / 2;
        int top = (screen.height - imageHeight) / 2;
        // Fails if the screen did not handle the click.
        assertTrue(screen.mouseClicked(new MouseButtonEvent(left + x, top + y, new MouseButtonInfo(button, modifiers)), false));
    }

    /** Closes the screen (its inputs go back), removes the block and empties the inventory. */
    public static void close() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        // Closing the screen returns any items left in its inputs to the player, which the tick
        // below carries out.
        game.client().screen.onClose();
        game.tick();
        // Removes the block at the spot use placed it, which matches only while the player has not
        // moved since.
        game.overworld().removeBlock(player.blockPosition().offset(0, 1, 2), false);
        player.getInventory().clearContent();
        game.tick();
    }
}
