/*
 * Registry key for unholy_cinders plus a static slot for its item; UnholyCinders only passes its
 * properties on to Item.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class UnholyCindersItem {
    public static final ResourceKey<Item> ITEM_KEY = ResourceKey.create(Registries.ITEM, SyrevelRelics.id("unholy_cinders"));

    /**
     * Starts null; code outside this file assigns it.
     */
    public static Item ITEM;

    public static class UnholyCinders extends Item {
        public UnholyCinders(Properties settings) {
            super(settings);
        }
    }
}
