// Stand-in for Minecraft's Villager: not the game, only what syrevel-relics calls.
// A trader: its offers, the player trading with it, and the experience a trade gives.
package net.minecraft.world.entity.npc.villager;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
    private final List<MerchantOffer> offers = new ArrayList<>();
    private Player tradingPlayer;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public List<MerchantOffer> getOffers() { return offers; }
    public Player getTradingPlayer() { return tradingPlayer; }
    public void setTradingPlayer(Player player) { tradingPlayer = player; }

    /** Opens trading: the prices are set for this player first. */
    public void startTrading(Player player) {
        updateSpecialPrices(player);
        setTradingPlayer(player);
    }

    /** The stand-in keeps no gossip, so prices start from the offers' own values. */
    private void updateSpecialPrices(Player player) {}

    /** A completed trade rewards the trading experience. */
    public void notifyTrade(MerchantOffer offer) {
        rewardTradeXp(offer);
    }

    private void rewardTradeXp(MerchantOffer offer) {
        int xp = 3 + random.nextInt(4);
        if (level() instanceof ServerLevel level) ExperienceOrb.award(level, position().add(0.0, 0.5, 0.0), xp);
    }
}
