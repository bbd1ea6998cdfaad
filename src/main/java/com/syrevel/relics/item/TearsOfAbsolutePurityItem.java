/*
 * Key and instance slot for tears_of_absolute_purity; the nested TearsOfAbsolutePurity class keeps
 * Item's behaviour unchanged.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class TearsOfAbsolutePurityItem {
    public static final ResourceKey<Item> ITEM_KEY = ResourceKey.create(Registries.ITEM, SyrevelRelics.id("tears_of_absolute_purity"));

    /**
     * Null until registration code outside this file sets it.
     */
    public static Item ITEM;

    public static class TearsOfAbsolutePurity extends Item {
        public TearsOfAbsolutePurity(Properties settings) {
            super(settings);
        }
    }
}
