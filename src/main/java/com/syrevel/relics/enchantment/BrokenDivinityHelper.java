/*
 * Detects the broken_divinity enchantment. One method checks a single stack by registry key, and
 * the other counts the worn humanoid armor pieces that carry it, giving a result from 0 to 4.
 */
package com.syrevel.relics.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class BrokenDivinityHelper {
    
    public static int countBrokenDivinity(LivingEntity entity) {
        int c = 0;
        
        for (EquipmentSlot slot : EquipmentSlot.VALUES) {
            // Only the head, chest, legs and feet slots pass this check; hands and the body armor
            // slot are skipped.
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                ItemStack stack = entity.getItemBySlot(slot);
                if (!stack.isEmpty() && hasBrokenDivinity(stack)) {
                    c++;
                }
            }
        }
        
        return c;
    }
    
    public static boolean hasBrokenDivinity(ItemStack stack) {
        // getEnchantmentsForCrafting reads stored enchantments on an enchanted book and regular
        // enchantments otherwise, so a book carrying the enchantment also matches.
        ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        
        for (Holder<Enchantment> entry : enchantments.keySet()) {
            // Holders are matched by resource key, so any holder bound to the broken_divinity key
            // counts.
            if (entry.is(ModEnchantments.BROKEN_DIVINITY))
                return true;
        }
        return false;
    }
}
