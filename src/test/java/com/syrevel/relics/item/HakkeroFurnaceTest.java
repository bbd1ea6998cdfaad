/*
 * Tests the mini hakkero's portable furnace through the game from StandInLauncher.boot(false). A
 * serverbound HakkeroFurnaceOpenPayload, or a right click on the hakkero's slot in the survival or
 * creative inventory screen, should open a HakkeroFurnaceMenu on the server, and in the clicked
 * cases a HakkeroFurnaceScreen on the client. After each action the tests call game.tick() so
 * packets can cross between client and server before the next assertion. The two helpers at the
 * end turn a menu slot into a screen click through CraftingStationTest.click. Each finally block
 * undoes the slots, screens, menus, mana or game mode its test changed.
 */
package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.client.HakkeroFurnaceScreen;
import com.syrevel.relics.menu.HakkeroFurnaceMenu;
import com.syrevel.relics.network.HakkeroFurnaceOpenPayload;
import com.syrevel.relics.skill.BroomMagic;

import java.util.List;

import net.fabricmc.fabric.impl.networking.PayloadChannels;
import net.fabricmc.loader.impl.StandInLauncher;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/**
 * Each test ends by checking game.failures() against an empty list, so any failure collected while
 * ticking fails the test and is shown in the assertion message.
 */
class HakkeroFurnaceTest {
    @Test
    void rightClickingAHakkeroSlotOpensItsFurnaceOnlyForTheMenuTheClientSaw() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        // Putting the hakkero here instead of the hotbar also checks that a slot off the hotbar
        // can open the furnace.
        int slotIndex = 9; // first main-inventory slot, off the hotbar
        var hakkero = new ItemStack(ModItems.MINI_HAKKERO);
        player.getInventory().setItem(slotIndex, hakkero);
        try {
            // The menu id and slot index sent below come from this menu, the one the server has
            // open for the player while no other container is open.
            var inventoryMenu = player.inventoryMenu;
            // The slot of the player's own menu holding that stack, as the screen finds it.
            int index = inventoryMenu.slots.stream().filter(s -> s.getItem() == hakkero).findFirst().orElseThrow().index;

            // The id one past the open menu's id matches no menu the client saw, so the server
            // must drop the request and keep the inventory menu open.
            PayloadChannels.SERVERBOUND.send(new HakkeroFurnaceOpenPayload(inventoryMenu.containerId + 1, index), player);
            // Lets the server handle the payload before player.containerMenu is checked.
            game.tick();
            assertSame(inventoryMenu, player.containerMenu, "a packet for another menu id is ignored");

            // Same slot index, now with the open menu's id, so the request names the menu the
            // client saw and opens the furnace.
            PayloadChannels.SERVERBOUND.send(new HakkeroFurnaceOpenPayload(inventoryMenu.containerId, index), player);
            game.tick();
            var furnace = assertInstanceOf(HakkeroFurnaceMenu.class, player.containerMenu);
            assertEquals(3, furnace.speed(), "a hakkero with no spell unlocked cooks at base speed");
            // One more tick, so any per-tick check that might close the menu runs before the open
            // menu is compared again.
            game.tick();
            assertSame(furnace, player.containerMenu, "the menu stays open while its hakkero stays in the slot");
            assertEquals(List.of(), game.failures());
        } finally {
            // Closes the furnace before the slot is emptied, so the open menu never outlives its
            // hakkero inside the test.
            player.closeContainer();
            player.getInventory().setItem(slotIndex, ItemStack.EMPTY);
        }
    }

    @Test
    void theInventoryKeyAndClicksFillAndEmptyTheFurnaceWhoseScreenShowsProgressAndMana() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var client = game.client();
        // The starting mana is kept both to show that cooking spent some and to restore it in the
        // finally block.
        int manaBefore = BroomMagic.mana(player);
        player.getInventory().setItem(9, new ItemStack(ModItems.MINI_HAKKERO));
        player.getInventory().setItem(10, new ItemStack(Items.RAW_IRON));
        try {
            // Lets the new stacks reach the client before its inventory screen looks them up by
            // item.
            game.tick();
            KeyMapping.click(InputConstants.Type.KEYSYM, InputConstants.KEY_E);
            game.tick();
            var inventory = assertInstanceOf(InventoryScreen.class, client.screen);
            // 176 by 166 is the inventory screen's image size, and button 1 with no modifiers is a
            // plain right click on the hakkero's slot.
            click(inventory, 176, 166, slotHolding(inventory, ModItems.MINI_HAKKERO), 1, 0);
            game.tick(); // the client's request reaches the server
            game.tick(); // the server's open-screen packet reaches the client
            var furnace = assertInstanceOf(HakkeroFurnaceScreen.class, client.screen);
            var menu = furnace.getMenu();
            // The furnace screen's image is 176 by 186. A left click on the ore's slot picks the
            // ore up onto the cursor.
            click(furnace, 176, 186, slotHolding(furnace, Items.RAW_IRON), 0, 0);
            game.tick();
            assertTrue(menu.getCarried().is(Items.RAW_IRON), "the picked-up ore is carried on the client");
            // Slot 0 is the furnace input. The left click drops the carried ore there.
            click(furnace, 176, 186, menu.getSlot(0), 0, 0);
            // Two ticks: the click goes to the server, and the slot and data changes come back to
            // the client.
            game.tick();
            game.tick();
            assertTrue(menu.getSlot(0).getItem().is(Items.RAW_IRON), "the ore placed in the input shows in the screen");
            // The server's own menu, compared with the client's copy so the synced progress and
            // mana can be checked against their source.
            var served = (HakkeroFurnaceMenu) player.containerMenu;
            assertTrue(menu.progress() > 0 && menu.progress() == served.progress(), "cooking progress reaches the screen");
            assertTrue(menu.manaTenths() == served.manaTenths() && menu.manaTenths() < manaBefore, "the mana the furnace spent reaches the screen");
            // Waits until the output slot (1) holds something, at most 100 ticks, so a furnace
            // that never finishes fails the assertions below rather than hanging.
            for (int i = 0; i < 100 && !menu.getSlot(1).hasItem(); i++) game.tick();
            click(furnace, 176, 186, menu.getSlot(1), 0, 1); // shift-click the ingot out
            game.tick();
            assertTrue(player.getInventory().contains(stack -> stack.is(Items.IRON_INGOT)), "the ingot moved into the inventory");
            // Checked on the server's menu: input and output must both be empty once the single
            // ore has been smelted and taken.
            assertTrue(player.containerMenu.getSlot(0).getItem().isEmpty() && player.containerMenu.getSlot(1).getItem().isEmpty());
            assertEquals(List.of(), game.failures());
        } finally {
            // Clears the client screen as well as the server menu, so the next test starts with
            // neither open.
            client.setScreen(null);
            player.closeContainer();
            player.getInventory().clearContent();
            BroomMagic.setMana(player, manaBefore);
            // Removes any experience orbs within 8 blocks of the player, such as ones left by
            // taking the ingot, before the last tick can let the player pick them up.
            player.level().getEntitiesOfClass(ExperienceOrb.class, player.getBoundingBox().inflate(8)).forEach(ExperienceOrb::discard);
            game.tick();
        }
    }

    @Test
    void inCreativeModeTheInventoryKeyOpensTheCreativeInventoryWhereARightClickOpensTheFurnace() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var client = game.client();
        // The current game mode is saved so the finally block can put it back after creative is
        // forced.
        var mode = player.gameMode.getGameModeForPlayer();
        player.setGameMode(GameType.CREATIVE);
        player.getInventory().setItem(9, new ItemStack(ModItems.MINI_HAKKERO));
        try {
            game.tick();
            KeyMapping.click(InputConstants.Type.KEYSYM, InputConstants.KEY_E);
            game.tick();
            var creative = assertInstanceOf(CreativeModeInventoryScreen.class, client.screen);
            // The creative inventory screen's image is 195 by 136. A right click on the hakkero's
            // slot there must open the furnace just as in survival.
            click(creative, 195, 136, slotHolding(creative, ModItems.MINI_HAKKERO), 1, 0);
            // One tick takes the request to the server, the next brings the open-screen packet
            // back to the client.
            game.tick();
            game.tick();
            assertInstanceOf(HakkeroFurnaceScreen.class, client.screen);
            assertInstanceOf(HakkeroFurnaceMenu.class, player.containerMenu);
            assertEquals(List.of(), game.failures());
        } finally {
            client.setScreen(null);
            player.closeContainer();
            player.setGameMode(mode);
            player.getInventory().clearContent();
            game.tick();
        }
    }

    /**
     * Returns the first slot in menu order whose stack is the given item. If two slots hold it,
     * the lower index wins, and if none does orElseThrow fails the test.
     */
    private static Slot slotHolding(AbstractContainerScreen<?> screen, Item item) {
        return screen.getMenu().slots.stream().filter(s -> s.getItem().is(item)).findFirst().orElseThrow();
    }

    /** A mouse button (shift held with modifiers 1) over the slot. */
    private static void click(AbstractContainerScreen<?> screen, int imageWidth, int imageHeight, Slot slot, int button, int modifiers) {
        // Slot x and y are the top-left of the 16-pixel item area relative to the screen's image,
        // so adding 8 to each aims at its middle.
        CraftingStationTest.click(screen, imageWidth, imageHeight, slot.x + 8, slot.y + 8, button, modifiers);
    }
}
