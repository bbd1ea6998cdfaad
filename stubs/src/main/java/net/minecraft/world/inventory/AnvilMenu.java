// Stand-in for Minecraft's AnvilMenu: not the game, only what syrevel-relics calls.
// The left item is repaired by its repair material (a quarter of its durability per item, a level
// each), combined with a second one of the same item (durability and enchantments), or given an
// enchanted book's stored enchantments that it accepts. The cost in levels adds both inputs' prior
// work penalties (repair costs); the result's penalty grows from the higher one. Without the levels
// the result cannot be taken, creative aside; 40 levels or more is too expensive.
package net.minecraft.world.inventory;

import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class AnvilMenu extends ItemCombinerMenu {
    private static final int TOO_EXPENSIVE = 40;
    private final DataSlot cost = DataSlot.standalone();
    private int repairItemCountCost;

    public AnvilMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId, inventory, access, ItemCombinerMenuSlotDefinition.create()
                .withSlot(0, 27, 47, stack -> true)
                .withSlot(1, 76, 47, stack -> true)
                .withResultSlot(2, 134, 47)
                .build());
        addDataSlot(cost);
    }

    @Override public void createResult() {
        ItemStack left = inputSlots.getItem(0);
        ItemStack right = inputSlots.getItem(1);
        cost.set(0);
        repairItemCountCost = 0;
        if (left.isEmpty() || right.isEmpty()) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        ItemStack result = left.copy();
        int base = left.getOrDefault(DataComponents.REPAIR_COST, 0) + right.getOrDefault(DataComponents.REPAIR_COST, 0);
        int charge = 0;
        if (result.isDamageableItem() && result.isValidRepairItem(right)) {
            for (int step; repairItemCountCost < right.getCount()
                    && (step = Math.min(result.getDamageValue(), result.getMaxDamage() / 4)) > 0; repairItemCountCost++) {
                result.setDamageValue(result.getDamageValue() - step);
            }
            charge = repairItemCountCost;
        } else {
            boolean book = EnchantmentHelper.getComponentType(right) == DataComponents.STORED_ENCHANTMENTS;
            if (!book && !ItemStack.isSameItem(left, right)) {
                resultSlots.setItem(0, ItemStack.EMPTY);
                return;
            }
            if (!book && result.isDamaged()) {
                int remaining = right.getMaxDamage() - right.getDamageValue() + right.getMaxDamage() * 12 / 100;
                result.setDamageValue(Math.max(0, left.getDamageValue() - remaining));
                charge += 2;
            }
            ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(result));
            boolean accepted = false;
            for (Map.Entry<Holder<Enchantment>, Integer> added : EnchantmentHelper.getEnchantmentsForCrafting(right).entrySet()) {
                Holder<Enchantment> enchantment = added.getKey();
                // Compatibility with the enchantments already on the item is not checked here,
                // unlike Minecraft, which leaves out a conflicting enchantment and charges a level
                // for it.
                if (!enchantment.value().canEnchant(left) && EnchantmentHelper.getComponentType(left) != DataComponents.STORED_ENCHANTMENTS) continue;
                int ours = enchantments.getLevel(enchantment);
                int theirs = added.getValue();
                int level = Math.min(enchantment.value().getMaxLevel(), ours == theirs ? theirs + 1 : Math.max(ours, theirs));
                enchantments.set(enchantment, level);
                int perLevel = enchantment.value().definition().anvilCost();
                charge += (book ? Math.max(1, perLevel / 2) : perLevel) * level;
                accepted = true;
            }
            if (book && !accepted) {
                resultSlots.setItem(0, ItemStack.EMPTY);
                return;
            }
            result.set(EnchantmentHelper.getComponentType(result), enchantments.toImmutable());
        }
        // There is no renaming in this stub, so only repair or enchanting makes a result, while in
        // Minecraft a new name alone makes one, for a level.
        if (charge <= 0) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        int penalty = Math.max(result.getOrDefault(DataComponents.REPAIR_COST, 0), right.getOrDefault(DataComponents.REPAIR_COST, 0));
        result.set(DataComponents.REPAIR_COST, calculateIncreasedRepairCost(penalty));
        cost.set(base + charge);
        resultSlots.setItem(0, cost.get() >= TOO_EXPENSIVE && !player.hasInfiniteMaterials() ? ItemStack.EMPTY : result);
    }

    public static int calculateIncreasedRepairCost(int cost) {
        return (int) Math.min(cost * 2L + 1L, Integer.MAX_VALUE);
    }

    @Override protected boolean mayPickup(Player player, boolean hasItem) {
        return hasItem && cost.get() > 0 && (player.hasInfiniteMaterials() || player.experienceLevel >= cost.get());
    }

    /**
     * Unlike Minecraft, taking the result never damages or breaks the anvil block.
     */
    @Override protected void onTake(Player player, ItemStack stack) {
        if (!player.hasInfiniteMaterials()) player.giveExperienceLevels(-cost.get());
        if (repairItemCountCost > 0) inputSlots.removeItem(1, repairItemCountCost);
        else inputSlots.setItem(1, ItemStack.EMPTY);
        inputSlots.setItem(0, ItemStack.EMPTY);
        cost.set(0);
    }

    public int getCost() { return cost.get(); }
}
