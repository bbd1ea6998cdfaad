// Stand-in for Minecraft's ItemCombinerMenuSlotDefinition: not the game, only what syrevel-relics calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;

public record ItemCombinerMenuSlotDefinition(List<SlotDefinition> slots, SlotDefinition resultSlot) {
    public static Builder create() {
        return new Builder();
    }

    public int getNumOfInputSlots() { return slots.size(); }

    public record SlotDefinition(int slotIndex, int x, int y, Predicate<ItemStack> mayPlace) {
    }

    public static class Builder {
        private final List<SlotDefinition> slots = new ArrayList<>();
        private SlotDefinition resultSlot = new SlotDefinition(0, 0, 0, stack -> false);

        public Builder withSlot(int slotIndex, int x, int y, Predicate<ItemStack> mayPlace) {
            slots.add(new SlotDefinition(slotIndex, x, y, mayPlace));
            return this;
        }

        public Builder withResultSlot(int slotIndex, int x, int y) {
            resultSlot = new SlotDefinition(slotIndex, x, y, stack -> false);
            return this;
        }

        public ItemCombinerMenuSlotDefinition build() {
            return new ItemCombinerMenuSlotDefinition(List.copyOf(slots), resultSlot);
        }
    }
}
