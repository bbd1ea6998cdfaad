/*
 * Registers a smithing template item whose four tooltip texts come from translation keys under the
 * item's own id and whose slot icon lists are empty. register() builds those components, registers
 * the item under TEMPLATE_KEY and stores the result in TEMPLATE, which stays null until it is
 * called. The subclass adds only an unconditional enchantment glint to the standard smithing
 * template behaviour.
 */
package com.syrevel.relics.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SmithingTemplateItem;

/**
 * 起源下界合金升级锻造模板。
 */
public class OriginNetheriteUpgradeTemplateItem {
    /**
     * The path here must match the segment used in the translation keys built in register().
     */
    public static final Identifier TEMPLATE_ID = Identifier.fromNamespaceAndPath("syrevel-relics", "origin_netherite_upgrade_smithing_template");
    public static final ResourceKey<Item> TEMPLATE_KEY = ResourceKey.create(Registries.ITEM, TEMPLATE_ID);

    public static Item TEMPLATE;

    public static class OriginNetheriteUpgradeTemplate extends SmithingTemplateItem {
        public OriginNetheriteUpgradeTemplate(Component appliesTo, Component ingredients, Component baseSlotDescription,
                                              Component additionsSlotDescription,
                                              List<Identifier> additionalAdditionsIcons,
                                              List<Identifier> additionalBaseIcons,
                                              Properties settings) {
            super(appliesTo, ingredients, baseSlotDescription, additionsSlotDescription,
                    additionalAdditionsIcons, additionalBaseIcons, settings);
        }

        @Override
        public boolean isFoil(ItemStack stack) {
            return true;
        }
    }

    /**
     * Registers by TEMPLATE_KEY, and the same key is given to the properties through setId, so the
     * item's id and its registry entry agree.
     */
    public static void register() {
        Component appliesTo = Component.translatable("item.syrevel-relics.origin_netherite_upgrade_smithing_template.applies_to");
        Component ingredients = Component.translatable("item.syrevel-relics.origin_netherite_upgrade_smithing_template.ingredients");
        Component baseSlotDescription = Component.translatable("item.syrevel-relics.origin_netherite_upgrade_smithing_template.base_slot_description");
        Component additionsSlotDescription = Component.translatable("item.syrevel-relics.origin_netherite_upgrade_smithing_template.additions_slot_description");
        // One immutable empty list serves as both the additions and the base icon list, so neither
        // slot cycles any extra icons.
        List<Identifier> emptyList = List.of();

        // stacksTo(64) lets templates stack like ordinary items; unlike the tools in ModTools,
        // this item is not marked fire resistant.
        TEMPLATE = Registry.register(BuiltInRegistries.ITEM, TEMPLATE_KEY,
                new OriginNetheriteUpgradeTemplate(appliesTo, ingredients, baseSlotDescription,
                        additionsSlotDescription, emptyList, emptyList,
                        new Item.Properties().setId(TEMPLATE_KEY).stacksTo(64)));
    }
}
