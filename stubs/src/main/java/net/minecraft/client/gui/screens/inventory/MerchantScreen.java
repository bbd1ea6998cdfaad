// Stand-in for Minecraft's MerchantScreen: not the game, only the trading screen over a merchant menu.
// One button per offer (88 by 20, down the left side); a click selects the offer here and asks the
// server to select it, which moves its price into the payment slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;

public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    public MerchantScreen(MerchantMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 276, 166);
        this.inventoryLabelX = 107;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double x = event.x() - leftPos - 5;
        double y = event.y() - topPos - 18;
        int index = (int) Math.floor(y / 20);
        if (x >= 0 && x < 88 && y >= 0 && index < Math.min(7, menu.getOffers().size())) {
            postButtonClick(index);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** The select-trade packet: the server's merchant menu of this id selects the offer and moves its price. */
    private void postButtonClick(int index) {
        menu.setSelectionHint(index);
        ServerPlayer server = minecraft.player.connection.serverPlayer();
        int containerId = menu.containerId;
        server.getServer().execute(() -> {
            if (server.containerMenu instanceof MerchantMenu open && open.containerId == containerId) {
                open.setSelectionHint(index);
                open.tryMoveItems(index);
            }
        });
    }
}
