/*
 * Pairs the divine_essence registry key with a static slot for the registered item and a plain
 * Item subclass.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class DivineEssenceItem {
    public static final ResourceKey<Item> ITEM_KEY = ResourceKey.create(Registries.ITEM, SyrevelRelics.id("divine_essence"));

    /**
     * Null until assigned from outside this file.
     */
    public static Item ITEM;

    public static class DivineEssence extends Item {
        public DivineEssence(Properties settings) {
            super(settings);
        }
    }
}
