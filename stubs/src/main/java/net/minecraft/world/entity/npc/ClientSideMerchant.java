// Stand-in for Minecraft's ClientSideMerchant: not the game, only what the client's merchant menu needs.
// The client's side of a trade: the local player and the offers the server sent.
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

public class ClientSideMerchant implements Merchant {
    private final List<MerchantOffer> offers = new ArrayList<>();
    private Player source;

    public ClientSideMerchant(Player source) {
        this.source = source;
    }

    @Override public void setTradingPlayer(Player player) { source = player; }
    @Override public Player getTradingPlayer() { return source; }
    @Override public List<MerchantOffer> getOffers() { return offers; }
    public void overrideOffers(List<MerchantOffer> offers) {
        this.offers.clear();
        this.offers.addAll(offers);
    }
    @Override public void notifyTrade(MerchantOffer offer) { offer.increaseUses(); }
}
