// Stand-in for Minecraft's Inventory: not the game, only what syrevel-relics calls.
// 36 item slots (0-8 the hotbar, one selected) followed by the player's feet, legs, chest, head
// and off-hand equipment (slots 36-40).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    private static final List<EquipmentSlot> EQUIPMENT_SLOTS = List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
            EquipmentSlot.HEAD, EquipmentSlot.OFFHAND);

    public final Player player;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot >= SELECTION_SIZE) throw new IllegalArgumentException("Invalid selected slot");
        selected = slot;
    }
    public ItemStack getSelectedItem() { return items.get(selected); }
    public ItemStack setSelectedItem(ItemStack stack) { return items.set(selected, stack); }

    @Override public int getContainerSize() { return INVENTORY_SIZE + EQUIPMENT_SLOTS.size(); }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    /** Each stack ticks with its slot: the selected one as the main hand, the equipment as worn, the rest with none. */
    public void tick() {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack stack = getItem(slot);
            if (stack.isEmpty()) continue;
            EquipmentSlot equipment = slot >= INVENTORY_SIZE ? EQUIPMENT_SLOTS.get(slot - INVENTORY_SIZE) : slot == selected ? EquipmentSlot.MAINHAND : null;
            stack.inventoryTick(player.level(), player, equipment);
        }
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < INVENTORY_SIZE) return items.get(slot);
        return player.getItemBySlot(EQUIPMENT_SLOTS.get(slot - INVENTORY_SIZE));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) {
            items.set(slot, stack);
        } else {
            player.setItemSlot(EQUIPMENT_SLOTS.get(slot - INVENTORY_SIZE), stack);
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() ? ItemStack.EMPTY : stack.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * Does nothing here, while the game's inventory counts each change.
     */
    @Override public void setChanged() {}
    /**
     * Always true here, while the game's inventory stays usable only while its owner is within
     * reach of the viewing player.
     */
    @Override public boolean stillValid(Player player) { return true; }
    @Override
    public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }

    /** The first empty slot of the 36, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    /** Merges into matching stacks, then fills free slots; what fits leaves the stack. True if it all fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Here merging runs through the 36 slots in order, while the game tries the held stack and
        // the off-hand stack first, and the game's add returns true when any part of the stack was
        // taken.
        if (stack.isStackable()) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack there = items.get(i);
                if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                    int moved = Math.min(stack.getCount(), getMaxStackSize(there) - there.getCount());
                    if (moved > 0) {
                        there.grow(moved);
                        stack.shrink(moved);
                    }
                }
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) return false;
            int moved = Math.min(stack.getCount(), getMaxStackSize(stack));
            items.set(free, stack.copyWithCount(moved));
            stack.shrink(moved);
        }
        return true;
    }

    /** Adds the stack, dropping whatever does not fit at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) player.drop(stack, false);
    }

    public boolean contains(java.util.function.Predicate<ItemStack> predicate) {
        for (int i = 0; i < getContainerSize(); i++) if (predicate.test(getItem(i))) return true;
        return false;
    }
}
