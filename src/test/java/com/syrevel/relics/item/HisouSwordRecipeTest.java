/*
 * Tests that the inventory's own 2x2 grid turns a lone Hisou sword into the revised sword while
 * keeping its owner and spell mode. Every move is a real left click on the client screen followed
 * by one game tick, through the click helper at the end. The test first shows that an emerald
 * beside the sword blocks the recipe, then removes it and takes the result into the inventory. It
 * checks the client's screen and the server's inventory menu side by side.
 */
package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.syrevel.relics.skill.HisouModes;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.Test;

/** The inventory's 2x2 crafting grid, opened with the inventory key and clicked as a player does. */
class HisouSwordRecipeTest {
    @Test
    void aLoneHisouSwordInTheInventoryGridCraftsIntoTheRevisedSwordKeepingItsOwnerAndMode() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        // The owner is assigned before the stack goes into the inventory, so the crafted result
        // can be compared against this exact value.
        var owner = new HisouSwordOwnership.Owner(player.getUUID(), "Tenshi");
        var sword = new ItemStack(ModItems.HISOU_SWORD);
        HisouSwordOwnership.assign(sword, owner);
        // Writes the spell mode as the int tag hisou_spell_mode in the sword's custom data, where
        // HisouModes.mode reads it back from the result.
        CustomData.update(DataComponents.CUSTOM_DATA, sword, tag -> tag.putInt("hisou_spell_mode", HisouModes.EARTH));
        player.getInventory().setItem(9, sword);
        player.getInventory().setItem(10, new ItemStack(Items.EMERALD));
        try {
            // Lets the sword and emerald reach the client before the inventory key opens the
            // screen.
            game.tick();
            KeyMapping.click(InputConstants.Type.KEYSYM, InputConstants.KEY_E);
            game.tick();
            var screen = assertInstanceOf(InventoryScreen.class, game.client().screen);
            var menu = screen.getMenu();
            // Picks the sword up from inventory slot 9 onto the cursor. The next click drops it in
            // grid slot 1, since slot 0 of the inventory menu is the crafting result.
            click(screen, inventorySlot(screen, 9));
            click(screen, menu.getSlot(1)); // the sword into the grid
            click(screen, inventorySlot(screen, 10));
            click(screen, menu.getSlot(2)); // an emerald beside it
            // The result slot is checked on both the server's menu and the client's screen, so
            // neither side may show an output for the two-item grid.
            assertTrue(player.inventoryMenu.getSlot(0).getItem().isEmpty() && menu.getSlot(0).getItem().isEmpty(),
                    "a sword with another item beside it gives nothing");

            // Picking the emerald up leaves the sword alone in the grid. Putting it back in slot
            // 10 keeps the cursor empty for taking the result.
            click(screen, menu.getSlot(2));
            click(screen, inventorySlot(screen, 10)); // the emerald back out
            assertTrue(menu.getSlot(0).getItem().is(ModItems.HISOU_SWORD_REVISED), "the client's screen shows the revised sword");
            // Clicking the result slot puts the revised sword on the cursor. The next click places
            // it in inventory slot 11, where it is then read.
            click(screen, menu.getSlot(0));
            click(screen, inventorySlot(screen, 11)); // the result taken into the inventory
            var revised = player.getInventory().getItem(11);
            assertTrue(revised.is(ModItems.HISOU_SWORD_REVISED));
            assertEquals(owner, HisouSwordOwnership.owner(revised));
            assertEquals(HisouModes.EARTH, HisouModes.mode(revised));
            // Grid slot 1 empty on the server shows the craft consumed the sword instead of
            // copying it.
            assertTrue(player.inventoryMenu.getSlot(1).getItem().isEmpty(), "the sword is used");
            assertTrue(player.inventoryMenu.getSlot(0).getItem().isEmpty());
            assertEquals(List.of(), game.failures());
        } finally {
            CraftingStationTest.close();
        }
    }

    /**
     * Finds the menu slot by its backing container and that container's index, so inventory index
     * 9 maps to the right slot whatever order the menu lays its slots out in.
     */
    private static Slot inventorySlot(InventoryScreen screen, int index) {
        return screen.getMenu().slots.stream().filter(s -> s.container instanceof Inventory && s.getContainerSlot() == index).findFirst().orElseThrow();
    }

    /** A left click on the slot, and the tick in which the server takes it and the client gets what changed. */
    private static void click(InventoryScreen screen, Slot slot) {
        // 176 by 166 is the inventory screen's image size. Button 0 with no modifiers is a plain
        // left click, aimed 8 pixels in at the slot's middle.
        CraftingStationTest.click(screen, 176, 166, slot.x + 8, slot.y + 8, 0, 0);
        StandInLauncher.boot(false).tick();
    }
}
