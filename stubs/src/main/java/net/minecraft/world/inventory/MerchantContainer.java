// Stand-in for Minecraft's MerchantContainer: not the game, only what the merchant menu needs.
// Two payment slots and the result: any change of the payment shows the result of the selected
// offer, or with none selected of the first offer it satisfies (either way round), or nothing.
package net.minecraft.world.inventory;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantContainer implements Container {
    private final Merchant merchant;
    private final ItemStack[] items = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private MerchantOffer activeOffer;
    private int selectionHint = -1;

    public MerchantContainer(Merchant merchant) {
        this.merchant = merchant;
    }

    @Override public int getContainerSize() { return items.length; }

    @Override public boolean isEmpty() { return Arrays.stream(items).allMatch(ItemStack::isEmpty); }

    @Override public ItemStack getItem(int slot) { return items[slot]; }

    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = items[slot];
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = slot == 2 ? stack : stack.split(amount);
        if (slot == 2 || stack.isEmpty()) items[slot] = ItemStack.EMPTY;
        if (slot != 2) updateSellItem();
        return taken;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = items[slot];
        items[slot] = ItemStack.EMPTY;
        return stack;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        stack.limitSize(getMaxStackSize(stack));
        if (slot != 2) updateSellItem();
    }

    @Override public void setChanged() { updateSellItem(); }

    @Override public boolean stillValid(Player player) { return merchant.getTradingPlayer() == player; }

    @Override public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }

    public MerchantOffer getActiveOffer() { return activeOffer; }

    public void setSelectionHint(int index) {
        selectionHint = index;
        updateSellItem();
    }

    public void updateSellItem() {
        activeOffer = null;
        ItemStack a = items[0].isEmpty() ? items[1] : items[0];
        ItemStack b = items[0].isEmpty() ? ItemStack.EMPTY : items[1];
        var offers = merchant.getOffers();
        // Unlike Minecraft, an out-of-stock offer still matches here, and the merchant is not told
        // when the result changes.
        for (MerchantOffer offer : selectionHint >= 0 && selectionHint < offers.size() ? offers.subList(selectionHint, selectionHint + 1) : offers) {
            if (offer.satisfiedBy(a, b) || offer.satisfiedBy(b, a)) {
                activeOffer = offer;
                break;
            }
        }
        items[2] = activeOffer == null ? ItemStack.EMPTY : activeOffer.assemble();
    }
}
