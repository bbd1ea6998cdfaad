/*
 * Generates item tag data. It creates four mod-namespaced repair tags, each holding one material
 * item. It also adds the netherite and golden origin tools and armor to vanilla tool, armor-slot
 * and enchantability tags. Every entry is a raw required element built from an identifier, so
 * items are referenced by id only. The builders append without replacing, so these entries merge
 * with the contents vanilla already gives those tags.
 */
package com.syrevel.relics.datagen;

import com.syrevel.relics.SyrevelRelics;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagEntry;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class ModItemTagsProvider extends TagsProvider<Item> {
    public ModItemTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture) {
        // Binds the provider to the item registry and passes the registries future through, so
        // tags are built once lookups are available.
        super(output, Registries.ITEM, registriesFuture);
    }

    @Override
    protected void addTags(HolderLookup.Provider registries) {
        // The netherite pair of keys and the golden pair of keys are filled identically below.
        // Each pair gets a single item: origin_fragment for netherite and origin_gold_ingot for
        // golden.
        TagKey<Item> originNetheriteRepair = TagKey.create(Registries.ITEM, SyrevelRelics.id("origin_netherite_repair"));
        TagKey<Item> originGoldenRepair = TagKey.create(Registries.ITEM, SyrevelRelics.id("origin_golden_repair"));
        TagKey<Item> repairsOriginNetheriteArmor = TagKey.create(Registries.ITEM, SyrevelRelics.id("repairs_origin_netherite_armor"));
        TagKey<Item> repairsOriginGoldenArmor = TagKey.create(Registries.ITEM, SyrevelRelics.id("repairs_origin_golden_armor"));

        getOrCreateRawBuilder(originNetheriteRepair).add(TagEntry.element(SyrevelRelics.id("origin_fragment")));
        getOrCreateRawBuilder(originGoldenRepair).add(TagEntry.element(SyrevelRelics.id("origin_gold_ingot")));

        getOrCreateRawBuilder(repairsOriginNetheriteArmor).add(TagEntry.element(SyrevelRelics.id("origin_fragment")));
        getOrCreateRawBuilder(repairsOriginGoldenArmor).add(TagEntry.element(SyrevelRelics.id("origin_gold_ingot")));

        // Vanilla code that checks these tags will treat the origin items as swords, pickaxes and
        // axes.
        getOrCreateRawBuilder(ItemTags.SWORDS)
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_sword")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_sword")));
        getOrCreateRawBuilder(ItemTags.PICKAXES)
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_pickaxe")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_pickaxe")));
        getOrCreateRawBuilder(ItemTags.AXES)
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_axe")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_axe")));

        // The armor slot tags place each origin piece in its matching head, chest, leg or foot
        // group.
        getOrCreateRawBuilder(ItemTags.HEAD_ARMOR)
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_helmet")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_helmet")));
        getOrCreateRawBuilder(ItemTags.CHEST_ARMOR)
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_chestplate")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_chestplate")));
        getOrCreateRawBuilder(ItemTags.LEG_ARMOR)
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_leggings")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_leggings")));
        getOrCreateRawBuilder(ItemTags.FOOT_ARMOR)
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_boots")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_boots")));

        // Enchantability tags decide which enchantments may apply to an item. Only the two swords
        // gain melee enchantments here.
        getOrCreateRawBuilder(ItemTags.MELEE_WEAPON_ENCHANTABLE)
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_sword")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_sword")));
        // Axes join pickaxes in this tag, so mining enchantments fit both tool types.
        getOrCreateRawBuilder(ItemTags.MINING_ENCHANTABLE)
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_pickaxe")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_pickaxe")))
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_axe")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_axe")));
        // All fourteen origin items appear here: three tools and four armor pieces for each of the
        // two materials. All of them can therefore take durability enchantments.
        getOrCreateRawBuilder(ItemTags.DURABILITY_ENCHANTABLE)
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_sword")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_sword")))
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_pickaxe")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_pickaxe")))
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_axe")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_axe")))
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_helmet")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_helmet")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_chestplate")))
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_chestplate")))
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_leggings")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_leggings")))
                .add(TagEntry.element(SyrevelRelics.id("origin_netherite_boots")))
                .add(TagEntry.element(SyrevelRelics.id("origin_golden_boots")));
    }
}
