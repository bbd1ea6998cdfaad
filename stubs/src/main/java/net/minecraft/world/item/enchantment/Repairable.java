// Stand-in for Minecraft's Repairable: not the game, only what syrevel-relics calls.
// The items that repair a damaged one in an anvil.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.HolderSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Repairable(HolderSet<Item> items) {
    public boolean isValidRepairItem(ItemStack repairItem) {
        return items.contains(repairItem.getItemHolder());
    }
}
