// Stand-in for Minecraft's MerchantOffer: not the game, only what syrevel-relics calls.
// Cost A is the base cost adjusted by demand, the price multiplier and the special price difference.
// An offer with uses left is satisfied by a payment of its cost's item, at least that many; there is no cost B.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack result;
    private final int maxUses;
    private final float priceMultiplier;
    private int uses;
    private int demand;
    private int specialPriceDiff;

    public MerchantOffer(ItemStack baseCostA, ItemStack result, int maxUses, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.result = result;
        this.maxUses = maxUses;
        this.priceMultiplier = priceMultiplier;
    }

    public MerchantOffer copy() {
        MerchantOffer copy = new MerchantOffer(baseCostA.copy(), result.copy(), maxUses, priceMultiplier);
        copy.uses = uses;
        copy.demand = demand;
        copy.specialPriceDiff = specialPriceDiff;
        return copy;
    }

    public ItemStack getBaseCostA() { return baseCostA; }

    public ItemStack getCostA() {
        int base = baseCostA.getCount();
        int demandDiff = Math.max(0, (int) Math.floor(base * demand * priceMultiplier));
        return baseCostA.copyWithCount(Math.clamp(base + demandDiff + specialPriceDiff, 1, baseCostA.getMaxStackSize()));
    }

    public ItemStack getResult() { return result; }

    public ItemStack assemble() { return result.copy(); }

    public int getDemand() { return demand; }

    public float getPriceMultiplier() { return priceMultiplier; }

    public int getSpecialPriceDiff() { return specialPriceDiff; }

    public void addToSpecialPriceDiff(int add) { specialPriceDiff += add; }

    public void resetSpecialPriceDiff() { specialPriceDiff = 0; }

    public int getUses() { return uses; }

    public void increaseUses() { uses++; }

    public boolean isOutOfStock() { return uses >= maxUses; }

    public boolean satisfiedBy(ItemStack paymentA, ItemStack paymentB) {
        ItemStack cost = getCostA();
        return !isOutOfStock() && paymentA.is(cost.getItem()) && paymentA.getCount() >= cost.getCount() && paymentB.isEmpty();
    }

    /** Takes the price out of the payment; false (and nothing taken) when the payment falls short. */
    public boolean take(ItemStack paymentA, ItemStack paymentB) {
        if (!satisfiedBy(paymentA, paymentB)) return false;
        paymentA.shrink(getCostA().getCount());
        return true;
    }
}
