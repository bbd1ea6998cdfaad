// Stand-in for Minecraft's AbstractContainerMenu: not the game, only what syrevel-relics calls.
// Keeps the slots, the data slots and the carried stack; a click picks up, places, swaps or
// quick-moves (clicked), and on the server broadcastChanges sends what changed to the client's menu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    /** The 27 main inventory slots (container slots 9..35), then the 9 hotbar slots (0..8) below. */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, left + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, left + column * 18, top + 58));
        }
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        remoteDataSlots.add(0);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }

    public abstract boolean stillValid(Player player);

    /** A button of the menu's screen (the enchanting table's offers); false when nothing happened. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    /** The server player's menus send their changes through its synchronizer, starting with everything. */
    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        for (int i = 0; i < slots.size(); i++) remoteSlots.set(i, slots.get(i).getItem().copy());
        remoteCarried = carried.copy();
        for (int i = 0; i < dataSlots.size(); i++) remoteDataSlots.set(i, dataSlots.get(i).get());
        synchronizer.sendInitialData(this, List.copyOf(remoteSlots), remoteCarried.copy(), List.copyOf(remoteDataSlots));
    }

    /** Sends each slot, the carried stack and each data slot that changed since last sent. */
    public void broadcastChanges() {
        if (synchronizer == null) return;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(remoteSlots.get(i), now)) {
                remoteSlots.set(i, now.copy());
                synchronizer.sendSlotChange(this, i, now.copy());
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            synchronizer.sendCarriedChange(this, carried.copy());
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int now = dataSlots.get(i).get();
            if (remoteDataSlots.get(i) != now) {
                remoteDataSlots.set(i, now);
                synchronizer.sendDataChange(this, i, now);
            }
        }
    }

    /** The client's menu takes a slot the server sent. */
    public void setItem(int slotId, ItemStack stack) {
        getSlot(slotId).set(stack);
    }

    /** The client's menu takes a data slot the server sent. */
    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    /**
     * A click on a slot (slotId -1: outside the slots). PICKUP takes the whole stack (button 0) or
     * half (button 1) onto the cursor, or places the carried stack (all, or one), merges or swaps;
     * QUICK_MOVE shift-moves the slot's stack; SWAP trades with hotbar slot (or offhand, 40) button.
     */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // A click outside the slots does nothing in this stub, while Minecraft's click at -999
        // drops the carried stack, all of it on button 0 or one item on button 1.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        switch (input) {
            case QUICK_MOVE -> {
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            }
            case PICKUP -> {
                if (inSlot.isEmpty()) {
                    if (!carried.isEmpty() && slot.mayPlace(carried)) {
                        int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                        slot.setByPlayer(carried.split(amount));
                    }
                } else if (slot.mayPickup(player)) {
                    if (carried.isEmpty()) {
                        takeFrom(slot, button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2, player);
                    } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                        if (slot.mayPlace(carried)) {
                            int amount = Math.min(Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - inSlot.getCount()), carried.getCount());
                            if (amount > 0) {
                                inSlot.grow(amount);
                                carried.shrink(amount);
                                slot.setChanged();
                            }
                        } else if (carried.getCount() + inSlot.getCount() <= carried.getMaxStackSize()) {
                            ItemStack held = carried;
                            ItemStack taken = slot.remove(inSlot.getCount());
                            held.grow(taken.getCount());
                            slot.onTake(player, taken);
                        }
                    } else if (slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                        ItemStack placed = carried;
                        carried = inSlot;
                        slot.setByPlayer(placed);
                    }
                }
            }
            case SWAP -> {
                Inventory inventory = player.getInventory();
                ItemStack other = inventory.getItem(button);
                if (!inSlot.isEmpty() && !slot.mayPickup(player) || !other.isEmpty() && !slot.mayPlace(other)) return;
                // A hotbar stack bigger than the slot's limit cancels the swap here, while
                // Minecraft places as many as fit and keeps the rest in the hotbar slot.
                if (!other.isEmpty() && other.getCount() > slot.getMaxStackSize(other)) return;
                inventory.setItem(button, inSlot);
                slot.setByPlayer(other);
                if (!inSlot.isEmpty()) slot.onTake(player, inSlot);
            }
            // CLONE, THROW, QUICK_CRAFT and PICKUP_ALL do nothing in this stub, unlike Minecraft,
            // where they copy a stack in creative, throw from the slot, spread a dragged stack and
            // gather matching items on a double click.
            default -> {
            }
        }
    }

    /** Takes amount from the slot onto the cursor; the slot's onTake runs once it is reduced. */
    private void takeFrom(Slot slot, int amount, Player player) {
        ItemStack taken = slot.remove(amount);
        if (taken.isEmpty()) return;
        carried = taken;
        slot.onTake(player, taken);
    }

    public void removed(Player player) {
        // This runs on either side and always puts the stack back into the inventory, unlike
        // Minecraft, which acts only for a server player and drops the stack when that player is
        // dead or gone.
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack);
        }
    }

    /** Merges into matching stacks first, then fills empty slots, over [start, end). */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int limit = slot.getMaxStackSize(target);
                    int room = limit - target.getCount();
                    if (room > 0) {
                        int amount = Math.min(room, stack.getCount());
                        stack.shrink(amount);
                        target.grow(amount);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = slots.get(i);
            if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                int amount = Math.min(slot.getMaxStackSize(stack), stack.getCount());
                slot.setByPlayer(stack.split(amount));
                slot.setChanged();
                moved = true;
                break;
            }
        }
        return moved;
    }
}
