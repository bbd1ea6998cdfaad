// Stand-in for Minecraft's SmithingScreen: not the game, only what syrevel-relics calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.SmithingMenu;

/** The smithing table's screen over its menu. */
public class SmithingScreen extends AbstractContainerScreen<SmithingMenu> {
    public SmithingScreen(SmithingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
