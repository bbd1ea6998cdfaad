// Stand-in for Minecraft's Villager: not the game, only what syrevel-relics calls.
// A trader: its profession's offers (made when first asked for, on the server), the player trading
// with it, and the experience a trade gives. A player's interact starts trading; when trading stops
// the prices set for that player are put back.
package net.minecraft.world.entity.npc.villager;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Villager extends AgeableMob implements Merchant {
    private final List<MerchantOffer> offers = new ArrayList<>();
    private VillagerData villagerData = new VillagerData(VillagerProfession.NONE, 1);
    private Player tradingPlayer;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() { return villagerData; }

    /** A new profession brings that profession's trades. */
    public void setVillagerData(VillagerData data) {
        if (data.profession() != villagerData.profession()) offers.clear();
        villagerData = data;
    }

    @Override
    public List<MerchantOffer> getOffers() {
        if (offers.isEmpty() && level() instanceof ServerLevel level) {
            for (VillagerTrades.ItemListing listing : VillagerTrades.TRADES.getOrDefault(villagerData.profession(), List.of())) {
                MerchantOffer offer = listing.getOffer(level, this, random);
                if (offer != null) offers.add(offer);
            }
        }
        return offers;
    }

    @Override public Player getTradingPlayer() { return tradingPlayer; }

    @Override
    public void setTradingPlayer(Player player) {
        boolean stopping = tradingPlayer != null && player == null;
        tradingPlayer = player;
        if (stopping) resetSpecialPrices();
    }

    public boolean isTrading() { return tradingPlayer != null; }

    /** A grown villager not already trading trades with the player, if its profession has offers. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 hitPos) {
        if (!isAlive() || isTrading() || isBaby()) return super.interact(player, hand, hitPos);
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        if (getOffers().isEmpty()) return InteractionResult.CONSUME;
        startTrading(player);
        return InteractionResult.SUCCESS;
    }

    /** Opens trading: the prices are set for this player first. */
    public void startTrading(Player player) {
        updateSpecialPrices(player);
        setTradingPlayer(player);
        openTradingScreen(player, getDisplayName());
    }

    /** The stand-in keeps no gossip, so prices start from the offers' own values. */
    private void updateSpecialPrices(Player player) {}

    private void resetSpecialPrices() {
        for (MerchantOffer offer : offers) offer.resetSpecialPriceDiff();
    }

    /** A completed trade uses the offer and rewards the trading experience. */
    @Override
    public void notifyTrade(MerchantOffer offer) {
        offer.increaseUses();
        rewardTradeXp(offer);
    }

    private void rewardTradeXp(MerchantOffer offer) {
        int xp = 3 + random.nextInt(4);
        if (level() instanceof ServerLevel level) ExperienceOrb.award(level, position().add(0.0, 0.5, 0.0), xp);
    }
}
