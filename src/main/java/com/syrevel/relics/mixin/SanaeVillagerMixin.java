/*
 * Adds faith effects to villager trading. After vanilla sets a player's special prices, emerald
 * costs are cut for server players who have at least 200 from SanaeFaith.tenths and for whom
 * SanaeFaith.carrying is true. Each trade that rewards XP also grants a carrying trading player 10
 * faith.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.skill.SanaeFaith;
import com.syrevel.relics.skill.SanaeFaithRules;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Villager.class)
abstract class SanaeVillagerMixin {
    @Inject(method = "updateSpecialPrices", at = @At("TAIL"))
    private void sanae$discount(Player player, CallbackInfo ci) {
        if (!(player instanceof ServerPlayer) || SanaeFaith.tenths(player) < 200 || !SanaeFaith.carrying(player)) return;
        Villager villager = (Villager) (Object) this;
        for (MerchantOffer offer : villager.getOffers()) {
            ItemStack cost = offer.getCostA();
            // Non-emerald costs and costs of a single emerald keep the price vanilla gave them.
            if (!cost.is(Items.EMERALD) || cost.getCount() <= 1) continue;
            int base = offer.getBaseCostA().getCount();
            int demand = Math.max(0, Mth.floor(base * offer.getDemand() * offer.getPriceMultiplier()));
            // Rebuilds the unclamped price vanilla derives for cost A, so that adding target -
            // current moves that price onto target. For example, base 10, zero demand and diff -2
            // give current 8, and adding target - 8 leaves the price at target.
            int current = base + demand + offer.getSpecialPriceDiff();
            int target = cost.getCount() - SanaeFaithRules.discount(cost.getCount());
            offer.addToSpecialPriceDiff(target - current);
        }
    }

    @Inject(method = "rewardTradeXp", at = @At("TAIL"))
    private void sanae$faithOnTrade(MerchantOffer offer, CallbackInfo ci) {
        Villager villager = (Villager) (Object) this;
        if (villager.getTradingPlayer() instanceof ServerPlayer player && SanaeFaith.carrying(player)) {
            SanaeFaith.gain(player, 10);
        }
    }
}
