/*
 * Holds the numeric rules for the gohei enchantments. These are: reading a clamped level by name,
 * per-enchantment enchanting-table caps, damage formulas that scale with level and a health value,
 * a capacity value, and an escalating cost sequence. The mode of that cost sequence depends on
 * which enchantments two stacks carry.
 */
package com.syrevel.relics.enchantment;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class GoheiEnchantments {
    public static int level(ItemStack stack, String name) {
        // Stored enchantments take priority, as on books; otherwise the stack's regular
        // enchantments are used, else an empty set.
        ItemEnchantments component = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS,
                stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        for (Holder<Enchantment> entry : component.keySet()) {
            if (entry.is(SyrevelRelics.id(name))) {
                // Growth is clamped to 0–4 and every other name to 0–10. An over-levelled stack
                // therefore never exceeds these ranges in the formulas.
                return Math.clamp(component.getLevel(entry), 0, name.equals("growth") ? 4 : 10);
            }
        }
        // An absent enchantment reads as level 0.
        return 0;
    }

    public static int tableCap(Holder<Enchantment> e) {
        // Growth is capped at 2, spiritual_power at 7 and malice at 6. Anything else uses the
        // enchantment's own max level.
        return e.is(SyrevelRelics.id("growth")) ? 2 : e.is(SyrevelRelics.id("spiritual_power")) ? 7 : e.is(SyrevelRelics.id("malice")) ? 6 : e.value().getMaxLevel();
    }

    public static float melee(ItemStack stack, float hp, boolean susceptible, boolean dark) {
        int l = level(stack, "spiritual_power");
        // steps is 0 below level 5, 1 at levels 5–9 and 2 at level 10. It raises the
        // health-proportional term.
        int steps = l / 5;
        // Example with dark and susceptible both true, level 10 and hp 100: 6 + 7.5 + (0.010 +
        // 0.010) × 100 = 15.5.
        return dark
                ? susceptible ? 6F + 0.75F * l + (0.010F + 0.005F * steps) * hp : 4F + 0.50F * l + (0.005F + 0.005F * steps) * hp
                : susceptible ? 3 + l + (0.005F + 0.010F * steps) * hp : 1F + 0.50F * l + (0.005F * steps) * hp;
    }

    public static float burst(ItemStack stack, float hp, boolean susceptible) {
        int l = level(stack, "spiritual_power");
        int steps = l / 5;
        return susceptible ? 10 + 3 * l + (0.020F + 0.020F * steps) * hp : 5 + l + (0.010F + 0.010F * steps) * hp;
    }

    public static float spike(int level, float hp, boolean charged) {
        int l = Math.clamp(level, 0, 10);
        // l/5 adds 0 to 2, and level 10 adds 0.5% of hp. For example, charged at level 10 with hp
        // 200 gives 6 + 2 + 1 = 9.
        return (charged ? 6 : 4) + l / 5 + (l == 10 ? 0.005F * hp : 0F);
    }

    public static float cluster(int level, float hp) {
        int l = Math.clamp(level, 0, 10);
        return 5 + 2 * (l / 5) + (0.010F + (l == 10 ? 0.010F : 0F)) * hp;
    }

    public static int capacity(int level) {
        // Ranges from 40 at level 0 to 120 at level 10.
        return 40 + 8 * Math.clamp(level, 0, 10);
    }

    public static int penaltyMode(ItemStack first, ItemStack second) {
        // Malice on either stack takes precedence over spiritual power, giving mode 2.
        if (level(first, "malice") > 0 || level(second, "malice") > 0) return 2;
        return level(first, "spiritual_power") > 0 || level(second, "spiritual_power") > 0 ? 1 : 0;
    }

    public static int nextPenalty(int cost, int mode) {
        // Mode 2 doubles and adds one, capped at 24: 0→1→3→7→15→24. Mode 1 adds one up to 17. Mode
        // 0 doubles in long arithmetic so the result saturates at Integer.MAX_VALUE instead of
        // overflowing.
        if (mode == 2) return (int) Math.min(24L, 2L * cost + 1L);
        return mode == 1 ? Math.min(17, cost + 1) : (int) Math.min(Integer.MAX_VALUE, 2L * cost + 1L);
    }
}
