// Stand-in for Minecraft's Merchant: not the game, only what a villager's trading needs.
// A trader: its offers, the player trading with it, and what a completed trade does.
package net.minecraft.world.item.trading;

import java.util.List;
import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;

public interface Merchant {
    void setTradingPlayer(Player player);

    Player getTradingPlayer();

    List<MerchantOffer> getOffers();

    void notifyTrade(MerchantOffer offer);

    /** Opens the merchant menu over this trader for the player (its screen opens on the client), and sends the client the offers. */
    default void openTradingScreen(Player player, Component name) {
        OptionalInt id = player.openMenu(new SimpleMenuProvider((containerId, inventory, p) -> new MerchantMenu(containerId, inventory, this), name));
        if (id.isPresent() && player instanceof ServerPlayer server && server.connection != null && !getOffers().isEmpty()) {
            server.connection.send(new ClientboundMerchantOffersPacket(id.getAsInt(), getOffers().stream().map(MerchantOffer::copy).toList()));
        }
    }
}
