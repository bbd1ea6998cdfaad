package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.client.HakkeroFurnaceScreen;
import com.syrevel.relics.menu.HakkeroFurnaceMenu;
import com.syrevel.relics.network.HakkeroFurnaceOpenPayload;

import java.util.List;

import net.fabricmc.fabric.impl.networking.PayloadChannels;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class HakkeroFurnaceTest {
    @Test
    void rightClickingAHakkeroSlotOpensItsFurnaceOnlyForTheMenuTheClientSaw() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        int slotIndex = 9; // first main-inventory slot, off the hotbar
        var hakkero = new ItemStack(ModItems.MINI_HAKKERO);
        player.getInventory().setItem(slotIndex, hakkero);
        try {
            var inventoryMenu = player.inventoryMenu;
            // The slot of the player's own menu holding that stack, as the screen finds it.
            int index = inventoryMenu.slots.stream().filter(s -> s.getItem() == hakkero).findFirst().orElseThrow().index;

            PayloadChannels.SERVERBOUND.send(new HakkeroFurnaceOpenPayload(inventoryMenu.containerId + 1, index), player);
            game.tick();
            assertSame(inventoryMenu, player.containerMenu, "a packet for another menu id is ignored");

            PayloadChannels.SERVERBOUND.send(new HakkeroFurnaceOpenPayload(inventoryMenu.containerId, index), player);
            game.tick();
            var furnace = assertInstanceOf(HakkeroFurnaceMenu.class, player.containerMenu);
            assertEquals(3, furnace.speed(), "a hakkero with no spell unlocked cooks at base speed");
            game.tick();
            assertSame(furnace, player.containerMenu, "the menu stays open while its hakkero stays in the slot");
            assertEquals(List.of(), game.failures());
        } finally {
            player.closeContainer();
            player.getInventory().setItem(slotIndex, ItemStack.EMPTY);
        }
    }

    @Test
    void aRightClickOnAHakkeroInTheInventoryScreenOpensTheFurnaceScreen() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var client = game.client();
        player.getInventory().setItem(9, new ItemStack(ModItems.MINI_HAKKERO));
        try {
            game.tick();
            var screen = new InventoryScreen(client.player);
            client.setScreen(screen);
            Slot slot = client.player.inventoryMenu.slots.stream().filter(s -> s.getItem().is(ModItems.MINI_HAKKERO)).findFirst().orElseThrow();
            int left = (screen.width - 176) / 2;
            int top = (screen.height - 166) / 2;
            assertTrue(screen.mouseClicked(new MouseButtonEvent(left + slot.x + 8, top + slot.y + 8, new MouseButtonInfo(1, 0)), false));
            game.tick(); // the client's request reaches the server
            game.tick(); // the server's open-screen packet reaches the client
            var furnace = assertInstanceOf(HakkeroFurnaceScreen.class, client.screen);
            assertEquals(player.containerMenu.containerId, furnace.getMenu().containerId);
            furnace.onClose();
            game.tick();
            assertSame(player.inventoryMenu, player.containerMenu, "closing the screen closes the server's menu");
            assertEquals(List.of(), game.failures());
        } finally {
            client.setScreen(null);
            player.getInventory().setItem(9, ItemStack.EMPTY);
        }
    }
}
