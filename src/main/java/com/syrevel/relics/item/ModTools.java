package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Holds the two custom tool materials and the register helpers; each helper registers under the
 * same SyrevelRelics.id(id) used for the item key, so the key and the registry name always match.
 */
public class ModTools {
    /** 起源下界合金：耐久 2500，效率 12，附魔性 20，以金质工具材料修复 */
    public static final ToolMaterial ORIGIN_NETHERITE = new ToolMaterial(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2500, 12.0f, 7.0f, 20,
            ItemTags.GOLD_TOOL_MATERIALS);
    /** 起源金：耐久 8000，效率 28，附魔性 60，以 origin_golden_repair 标签物品修复 */
    public static final ToolMaterial ORIGIN_GOLDEN = new ToolMaterial(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 8000, 28.0f, 12.0f, 60,
            TagKey.create(Registries.ITEM, SyrevelRelics.id("origin_golden_repair")));

    /**
     * These stay null until registered; reading them before registration yields null.
     */
    public static Item ORIGIN_NETHERITE_SWORD, ORIGIN_NETHERITE_PICKAXE, ORIGIN_NETHERITE_AXE;

    public static Item ORIGIN_GOLDEN_SWORD, ORIGIN_GOLDEN_PICKAXE, ORIGIN_GOLDEN_AXE;

    /** 剑不设置附魔性，也不附加传入的附魔 */
    public static Item registerSword(String id, ToolMaterial mat, float extraDmg, float speed, ItemEnchantments ench) {
        // No enchantable() call here, so the sword has no enchantability, and the ench parameter
        // is never read.
        var settings = new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id(id)))
                .stacksTo(1)
                .fireResistant()
                .sword(mat, extraDmg, speed);
        return Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id(id), new Item(settings));
    }

    /**
     * Enchantability comes from the material, e.g. 20 for ORIGIN_NETHERITE and 60 for
     * ORIGIN_GOLDEN.
     */
    public static Item registerPickaxe(String id, ToolMaterial mat, float extraDmg, float speed, ItemEnchantments ench) {
        var settings = new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id(id)))
                .stacksTo(1)
                .fireResistant()
                .pickaxe(mat, extraDmg, speed)
                .enchantable(mat.enchantmentValue());
        // A null ench leaves the item with no enchantments component; a non-null one
        // becomes a default component of every stack.
        if (ench != null) settings = settings.component(DataComponents.ENCHANTMENTS, ench);
        return Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id(id), new Item(settings));
    }

    /**
     * Same shape as registerPickaxe, but built with axe() tool properties.
     */
    public static Item registerAxe(String id, ToolMaterial mat, float extraDmg, float speed, ItemEnchantments ench) {
        var settings = new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id(id)))
                .stacksTo(1)
                .fireResistant()
                .axe(mat, extraDmg, speed)
                .enchantable(mat.enchantmentValue());
        if (ench != null) settings = settings.component(DataComponents.ENCHANTMENTS, ench);
        return Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id(id), new Item(settings));
    }
}
