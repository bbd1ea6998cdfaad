// Stand-in for Minecraft's MerchantMenu: not the game, only what a villager's trading needs.
// Two payment slots, the result slot, then the player's inventory. Choosing an offer selects it and
// moves its price from the inventory into the payment; closing ends the trade and gives the payment back.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.npc.ClientSideMerchant;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import java.util.List;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private final MerchantContainer tradeContainer;

    /** The client's menu, made from the open-screen packet. */
    public MerchantMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new ClientSideMerchant(inventory.player));
    }

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        this.tradeContainer = new MerchantContainer(trader);
        addSlot(new Slot(tradeContainer, 0, 136, 37));
        addSlot(new Slot(tradeContainer, 1, 162, 37));
        addSlot(new MerchantResultSlot(inventory.player, trader, tradeContainer, 2, 220, 37));
        addStandardInventorySlots(inventory, 108, 84);
    }

    public List<MerchantOffer> getOffers() { return trader.getOffers(); }

    /** The client's menu takes the offers the server sent. */
    public void setOffers(List<MerchantOffer> offers) {
        if (trader instanceof ClientSideMerchant client) client.overrideOffers(offers);
    }

    public void setSelectionHint(int index) { tradeContainer.setSelectionHint(index); }

    /** The payment goes back to the inventory, then the offer's price item comes from the inventory into the first payment slot. */
    public void tryMoveItems(int index) {
        if (index < 0 || index >= getOffers().size()) return;
        for (int i = 0; i < 2; i++) {
            ItemStack payment = tradeContainer.getItem(i);
            if (payment.isEmpty()) continue;
            moveItemStackTo(payment, 3, 39, true);
            tradeContainer.setItem(i, payment.isEmpty() ? ItemStack.EMPTY : payment);
            if (!payment.isEmpty()) return;
        }
        ItemStack cost = getOffers().get(index).getCostA();
        for (int i = 3; i < 39; i++) {
            ItemStack stack = slots.get(i).getItem();
            ItemStack payment = tradeContainer.getItem(0);
            int room = payment.isEmpty() ? cost.getMaxStackSize() : payment.getMaxStackSize() - payment.getCount();
            if (!stack.is(cost.getItem()) || room <= 0) continue;
            ItemStack moved = stack.split(Math.min(room, stack.getCount()));
            slots.get(i).setChanged();
            tradeContainer.setItem(0, payment.isEmpty() ? moved : payment.copyWithCount(payment.getCount() + moved.getCount()));
        }
    }

    @Override public boolean stillValid(Player player) { return trader.getTradingPlayer() == player; }

    /** The result goes to the inventory and is paid for; payment goes back; inventory stacks go to the payment slots. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index == 2 ? moveItemStackTo(stack, 3, 39, true)
                : index < 2 ? moveItemStackTo(stack, 3, 39, false) : moveItemStackTo(stack, 0, 2, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, stack);
        return copy;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        trader.setTradingPlayer(null);
        for (int i = 0; i < 2; i++) {
            ItemStack stack = tradeContainer.removeItemNoUpdate(i);
            if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack);
        }
        tradeContainer.removeItemNoUpdate(2);
    }
}
