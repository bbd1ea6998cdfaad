/*
 * Key and instance slot for embers_of_hellfire; EmbersOfHellfire overrides nothing, so it behaves
 * as a plain Item.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class EmbersOfHellfireItem {
    public static final ResourceKey<Item> ITEM_KEY = ResourceKey.create(Registries.ITEM, SyrevelRelics.id("embers_of_hellfire"));

    /**
     * Stays null until code outside this file assigns it.
     */
    public static Item ITEM;

    public static class EmbersOfHellfire extends Item {
        public EmbersOfHellfire(Properties settings) {
            super(settings);
        }
    }
}
