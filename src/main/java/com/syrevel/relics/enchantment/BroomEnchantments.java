/*
 * Keeps a broom density level from 0 to 10 in the stack's custom data tag, next to the vanilla
 * density enchantment. migrate moves an enchantment level into the tag and strips the enchantment,
 * while density reads whichever of the two sources is higher. chance gives the odds of raising a
 * level with a given material, and multiplier, radius and healthBonus turn a level into scaling
 * values.
 */
package com.syrevel.relics.enchantment;

import com.syrevel.relics.item.MagicBroomItem;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class BroomEnchantments {
    public static final String TRAIT = "syrevel_relics_density", SEED = TRAIT + "_seed";
    /**
     * Indexed by the current level 0 to 9, so each step up divides the base chance by a larger
     * weight.
     */
    private static final double[] WEIGHTS = {.2, .3, .5, 1, 2, 3, 3, 7, 11, 15};
    public static int level(ItemStack stack) {
        // A missing tag reads as 0, and stored values outside 0 to 10 are clamped on read as well
        // as on write.
        return Math.clamp(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr(TRAIT, 0), 0, 10);
    }
    public static void setLevel(ItemStack stack, int level) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putInt(TRAIT, Math.clamp(level, 0, 10)));
    }
    public static int density(RegistryAccess registry, ItemStack stack) {
        var enchant = registry.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.DENSITY);
        // Taking the maximum means a stack that still carries the enchantment is never weaker than
        // its tag.
        return Math.max(level(stack), Math.clamp(EnchantmentHelper.getItemEnchantmentLevel(enchant, stack), 0, 10));
    }
    public static void migrate(RegistryAccess registry, ItemStack stack) {
        var enchant = registry.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.DENSITY);
        int old = EnchantmentHelper.getItemEnchantmentLevel(enchant, stack);
        if (old <= 0) return;
        // Keeps the higher level, so migrating never lowers a tag that was already raised.
        setLevel(stack, Math.max(level(stack), old));
        var ench = new ItemEnchantments.Mutable(stack.getOrDefault(
                DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        ench.removeIf(e -> e.is(Enchantments.DENSITY));
        stack.set(DataComponents.ENCHANTMENTS, ench.toImmutable());
    }
    public static boolean material(ItemStack stack) {
        return stack.is(Items.IRON_BLOCK) || stack.is(Items.HEAVY_CORE);
    }
    public static double chance(int current, ItemStack material) {
        if (current < 0 || current >= 10 || !material(material)) return 0;
        // Example: a heavy core at level 0 gives 3 / .2 = 15, capped to 1; an iron block at level
        // 9 gives .2 / 15, then / 3, about .0044.
        double chance = (material.is(Items.HEAVY_CORE) ? 3 : .2) / WEIGHTS[current];
        // Iron blocks get an extra penalty at the top three levels.
        if (material.is(Items.IRON_BLOCK) && current >= 7) chance /= new double[] {1.5, 2, 3}[current - 7];
        return Math.min(1, chance);
    }
    /**
     * Level 10 gives 1 + .2 * 7 + .5 * 3 = 3.9.
     */
    public static double multiplier(int level) { return 1 + .2 * Math.min(level, 7) + .5 * Math.max(0, level - 7); }
    /**
     * Level 10 gives .5 * 7 + 3 = 6.5.
     */
    public static double radius(int level) { return .5 * Math.min(level, 7) + Math.max(0, level - 7); }
    /**
     * Only levels 8 to 10 give a bonus, up to .06 at level 10.
     */
    public static double healthBonus(int level) { return .02 * Math.max(0, level - 7); }
    public static int tableCap(ItemStack stack, Holder<Enchantment> enchantment) {
        // A cap of 0 keeps the table from offering density on brooms and leaves every other case
        // unlimited.
        return MagicBroomItem.isBroom(stack) && enchantment.is(Enchantments.DENSITY) ? 0 : Integer.MAX_VALUE;
    }
}
