// Stand-in for Minecraft's AnvilScreen: not the game, only what syrevel-relics calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;

/** The anvil's screen over its menu: the cost in levels shows beside the result. */
public class AnvilScreen extends AbstractContainerScreen<AnvilMenu> {
    public AnvilScreen(AnvilMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        if (menu.getCost() > 0) {
            graphics.text(font, Component.translatable("container.repair.cost", menu.getCost()), 60, 69, 0xFF80FF20, true);
        }
    }
}
