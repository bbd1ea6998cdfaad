// Stand-in for Minecraft's EnchantmentScreen: not the game, only the enchanting table's screen.
// Three offer buttons (108 by 19, stacked right of the item slot); a click asks the server's menu
// to enchant with that offer.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.EnchantmentMenu;

public class EnchantmentScreen extends AbstractContainerScreen<EnchantmentMenu> {
    public EnchantmentScreen(EnchantmentMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double x = event.x() - leftPos - 60;
        double y = event.y() - topPos - 14;
        int id = (int) Math.floor(y / 19);
        if (x >= 0 && x < 108 && y >= 0 && id < 3 && menu.costs[id] > 0) {
            ServerPlayer server = minecraft.player.connection.serverPlayer();
            int containerId = menu.containerId;
            server.getServer().execute(() -> server.connection.handleContainerButtonClick(containerId, id));
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }
}
