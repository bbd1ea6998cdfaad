// Stand-in for Minecraft's CreativeModeInventoryScreen: not the game, only what syrevel-relics calls.
// The creative inventory over the player's own inventory menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public CreativeModeInventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.empty(), 195, 136);
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
    }
}
