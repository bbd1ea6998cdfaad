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

    /** The inventory tab: a click on the player's own slots reaches the server's inventory menu. */
    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        if (slot == null || slot.container == minecraft.player.getInventory()) {
            handleInventoryMouseClick(minecraft.player.inventoryMenu.containerId, slot == null ? slotId : slot.index, button, input);
        }
    }
}
