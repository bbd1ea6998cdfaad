// Stand-in for Minecraft's AnvilMenu: not the game, only what syrevel-relics calls.
// Repairs a damaged item with its repair material (a quarter of its durability per item, a level
// each) or with a second one of the same item. It costs both inputs' repair costs in levels on top,
// and the result's repair cost grows from the higher one.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends ItemCombinerMenu {
    private final DataSlot cost = DataSlot.standalone();
    private int repairItemCountCost;

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(null, containerId, inventory, access, ItemCombinerMenuSlotDefinition.create()
                .withSlot(0, 27, 47, stack -> true)
                .withSlot(1, 76, 47, stack -> true)
                .withResultSlot(2, 134, 47)
                .build());
    }

    @Override public void createResult() {
        ItemStack left = inputSlots.getItem(0);
        ItemStack right = inputSlots.getItem(1);
        cost.set(0);
        boolean material = left.isDamageableItem() && left.isValidRepairItem(right);
        if (left.isEmpty() || right.isEmpty() || !left.isDamageableItem() || !material && !ItemStack.isSameItem(left, right)) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        ItemStack result = left.copy();
        repairItemCountCost = 0;
        if (material) {
            for (int step; repairItemCountCost < right.getCount()
                    && (step = Math.min(result.getDamageValue(), result.getMaxDamage() / 4)) > 0; repairItemCountCost++) {
                result.setDamageValue(result.getDamageValue() - step);
            }
            if (repairItemCountCost == 0) {
                resultSlots.setItem(0, ItemStack.EMPTY);
                return;
            }
        } else {
            int remaining = right.getMaxDamage() - right.getDamageValue() + right.getMaxDamage() * 12 / 100;
            result.setDamageValue(Math.max(0, left.getDamageValue() - remaining));
        }
        int base = left.getOrDefault(DataComponents.REPAIR_COST, 0) + right.getOrDefault(DataComponents.REPAIR_COST, 0);
        int penalty = Math.max(left.getOrDefault(DataComponents.REPAIR_COST, 0), right.getOrDefault(DataComponents.REPAIR_COST, 0));
        result.set(DataComponents.REPAIR_COST, calculateIncreasedRepairCost(penalty));
        cost.set(base + (material ? repairItemCountCost : 2));
        resultSlots.setItem(0, result);
    }

    public static int calculateIncreasedRepairCost(int cost) {
        return (int) Math.min(cost * 2L + 1L, Integer.MAX_VALUE);
    }

    @Override protected boolean mayPickup(Player player, boolean hasItem) {
        return hasItem && (player.hasInfiniteMaterials() || player.experienceLevel >= cost.get());
    }

    @Override protected void onTake(Player player, ItemStack stack) {
        if (!player.hasInfiniteMaterials()) player.giveExperienceLevels(-cost.get());
        inputSlots.setItem(0, ItemStack.EMPTY);
        inputSlots.removeItem(1, Math.max(1, repairItemCountCost));
        cost.set(0);
    }
}
