/*
 * Holds the hellfire item key and a mutable static for its instance; Hellfire adds no behaviour to
 * Item.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class HellfireItem {
    public static final ResourceKey<Item> ITEM_KEY = ResourceKey.create(Registries.ITEM, SyrevelRelics.id("hellfire"));

    /**
     * No value is assigned here; reads before assignment return null.
     */
    public static Item ITEM;

    public static class Hellfire extends Item {
        public Hellfire(Properties settings) {
            super(settings);
        }
    }
}
