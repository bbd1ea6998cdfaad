/*
 * Reshapes the anvil's repair-cost penalty when GoheiEnchantments.penaltyMode reports a nonzero
 * mode for the two inputs. Each createResult call zeroes a read counter, then every REPAIR_COST
 * read inside it is answered by its order, and the penalty growth step is handed to
 * GoheiEnchantments.nextPenalty. Mode 0 leaves every read unchanged.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.enchantment.GoheiEnchantments;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AnvilMenu.class)
public class GoheiAnvilMixin {
    /**
     * Counts REPAIR_COST reads within the current createResult call; without the reset at its
     * head, later calls would see stale indexes.
     */
    @Unique private int goheiRepairReads;

    @Inject(method = "createResult", at = @At("HEAD"))
    private void reset(CallbackInfo ci) { this.goheiRepairReads = 0; }

    @Redirect(method = "createResult", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;getOrDefault(Lnet/minecraft/core/component/DataComponentType;Ljava/lang/Object;)Ljava/lang/Object;"))
    private Object repairCost(ItemStack stack, DataComponentType type, Object fallback) {
        Object value = stack.getOrDefault(type, fallback);
        if (type != DataComponents.REPAIR_COST) return value;
        int index = this.goheiRepairReads++;
        AnvilMenu self = (AnvilMenu) (Object) this;
        int mode = GoheiEnchantments.penaltyMode(self.getSlot(0).getItem(), self.getSlot(1).getItem());
        if (mode == 0) return value;
        int cap = mode == 2 ? 24 : 17;
        // The first read gives 0, the second the two inputs' costs summed as long and capped, and
        // later reads the stored value capped. For example, costs 15 and 7 give 17 in mode 1 (cap
        // 17) and 22 in mode 2 (cap 24).
        if (index == 0) return 0;
        if (index == 1) return (int) Math.min(cap, (long) self.getSlot(0).getItem().getOrDefault(DataComponents.REPAIR_COST, 0)
            + (long) self.getSlot(1).getItem().getOrDefault(DataComponents.REPAIR_COST, 0));
        return Math.min(cap, (int) value);
    }

    @Redirect(method = "createResult", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/inventory/AnvilMenu;calculateIncreasedRepairCost(I)I"))
    private int nextCost(int cost) {
        AnvilMenu self = (AnvilMenu) (Object) this;
        return GoheiEnchantments.nextPenalty(cost,
            GoheiEnchantments.penaltyMode(self.getSlot(0).getItem(), self.getSlot(1).getItem()));
    }
}
