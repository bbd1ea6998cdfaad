/*
 * Swaps the amount passed into processDurabilityChange for MagicBroomItem.durabilityCost(amount)
 * when the stack holds a MagicBroomItem, and leaves it unchanged for any other item.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.item.MagicBroomItem;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ItemStack.class)
public abstract class MagicBroomDurabilityMixin {
	/**
	 * argsOnly with ordinal 0 targets the first int parameter, the incoming amount, before any of
	 * the method body runs.
	 */
	@ModifyVariable(
		method = "processDurabilityChange",
		at = @At("HEAD"),
		argsOnly = true,
		ordinal = 0
	)
	private int magicBroomDurabilityCost(int amount) {
		return ((ItemStack) (Object) this).getItem() instanceof MagicBroomItem
			? MagicBroomItem.durabilityCost(amount)
			: amount;
	}
}
