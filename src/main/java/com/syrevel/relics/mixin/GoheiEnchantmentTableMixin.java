/*
 * Caps every level in the enchanting table's offer list at GoheiEnchantments.tableCap for that
 * enchantment, replacing the returned list with a new mutable ArrayList of rebuilt instances in
 * the same order.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.enchantment.GoheiEnchantments;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnchantmentMenu.class)
public class GoheiEnchantmentTableMixin {
    @Inject(method = "getEnchantmentList", at = @At("RETURN"), cancellable = true)
    private void cap(RegistryAccess registry, ItemStack stack, int slot, int power, CallbackInfoReturnable<List<EnchantmentInstance>> cir) {
        // Levels already at or below the cap pass through unchanged: a level 5 offer with a cap of
        // 3 becomes level 3, and an empty list stays empty.
        cir.setReturnValue(cir.getReturnValue().stream()
            .map(e -> new EnchantmentInstance(e.enchantment(),
                Math.min(e.level(), GoheiEnchantments.tableCap(e.enchantment()))))
            .collect(Collectors.toCollection(ArrayList::new)));
    }
}
