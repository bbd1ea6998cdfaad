/*
 * Keeps the lament_of_purgatory item key together with a static for its instance;
 * LamentOfPurgatory only forwards its properties to Item.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class LamentOfPurgatoryItem {
    public static final ResourceKey<Item> ITEM_KEY = ResourceKey.create(Registries.ITEM, SyrevelRelics.id("lament_of_purgatory"));

    /**
     * Left null in this file; it is filled once the item is registered elsewhere.
     */
    public static Item ITEM;

    public static class LamentOfPurgatory extends Item {
        public LamentOfPurgatory(Properties settings) {
            super(settings);
        }
    }
}
