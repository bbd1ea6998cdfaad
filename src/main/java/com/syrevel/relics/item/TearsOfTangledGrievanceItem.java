/*
 * Holds only the registry key and the instance slot for tears_of_tangled_grievance; unlike its
 * neighbours, it declares no Item subclass of its own.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/**
 * Registered by ModItems.initialize with an instance of TearsOfAbsolutePurityItem.TearsOfAbsolutePurity.
 */
public class TearsOfTangledGrievanceItem {
    public static final ResourceKey<Item> ITEM_KEY = ResourceKey.create(Registries.ITEM, SyrevelRelics.id("tears_of_tangled_grievance"));

    /**
     * Nothing here assigns it, so it reads null until then.
     */
    public static Item ITEM;
}
