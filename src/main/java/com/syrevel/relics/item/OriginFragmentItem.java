/*
 * Registry key and instance holder for origin_fragment, whose subclass OriginFragment adds nothing
 * beyond Item.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class OriginFragmentItem {
    public static final ResourceKey<Item> ITEM_KEY = ResourceKey.create(Registries.ITEM, SyrevelRelics.id("origin_fragment"));

    /**
     * Null until assigned; ModStartTest expects this item first in the mod's creative tab.
     */
    public static Item ITEM;

    public static class OriginFragment extends Item {
        public OriginFragment(Properties settings) {
            super(settings);
        }
    }
}
