// Stand-in for Minecraft's MerchantOffer: not the game, only what syrevel-relics calls.
// Cost A is the base cost adjusted by demand, the price multiplier and the special price difference.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack result;
    private final int demand;
    private final float priceMultiplier;
    private int specialPriceDiff;

    public MerchantOffer(ItemStack baseCostA, ItemStack result, int demand, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.result = result;
        this.demand = demand;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemStack getBaseCostA() { return baseCostA; }

    public ItemStack getCostA() {
        int base = baseCostA.getCount();
        int demandDiff = Math.max(0, (int) Math.floor(base * demand * priceMultiplier));
        return baseCostA.copyWithCount(Math.clamp(base + demandDiff + specialPriceDiff, 1, baseCostA.getMaxStackSize()));
    }

    public int getDemand() { return demand; }

    public float getPriceMultiplier() { return priceMultiplier; }

    public int getSpecialPriceDiff() { return specialPriceDiff; }

    public void addToSpecialPriceDiff(int add) { specialPriceDiff += add; }
}
