/*
 * Declares the registry key for the broken_divinity enchantment; other classes use it to match
 * enchantment holders by id.
 */
package com.syrevel.relics.enchantment;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public class ModEnchantments {

    public static final ResourceKey<Enchantment> BROKEN_DIVINITY = ResourceKey.create(
            Registries.ENCHANTMENT,
            SyrevelRelics.id("broken_divinity")
    );
}
