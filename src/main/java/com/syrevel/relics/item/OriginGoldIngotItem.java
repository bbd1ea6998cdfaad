/*
 * Holds the origin_gold_ingot key and a static for its item; OriginGoldIngot is an Item with no
 * overrides.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class OriginGoldIngotItem {
    public static final ResourceKey<Item> ITEM_KEY = ResourceKey.create(Registries.ITEM, SyrevelRelics.id("origin_gold_ingot"));

    /**
     * Assigned outside this file; it reads null before that.
     */
    public static Item ITEM;

    public static class OriginGoldIngot extends Item {
        public OriginGoldIngot(Properties settings) {
            super(settings);
        }
    }
}
