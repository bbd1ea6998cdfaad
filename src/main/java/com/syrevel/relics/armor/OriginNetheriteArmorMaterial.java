/*
 * Builds the single ArmorMaterial for the origin netherite armor pieces, pointing at the
 * ORIGIN_NETHERITE asset key and its own repair tag. Each piece's durability is its vanilla base
 * times 74, twice vanilla netherite's 37, so a chestplate gets 16 × 74 = 1184. A full set of
 * helmet, chestplate, leggings and boots gives 4 + 9 + 7 + 4 = 24 defense, and BODY is also mapped
 * to 4.
 */
package com.syrevel.relics.armor;

import com.syrevel.relics.SyrevelRelics;
import com.google.common.collect.Maps;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * 本源下界合金盔甲的材料定义类
 * 包含盔甲的耐久度、防御值、修复材料等核心属性
 */
public class OriginNetheriteArmorMaterial {

    /**
     * 创建盔甲的防御值映射
     * 依次对应：靴子、护腿、胸甲、头盔、身体装备
     *
     * @return 防御值映射表
     */
    private static Map<ArmorType, Integer> createDefenseMap() {
        // This is built the same way as the golden material: the EnumMap copy is ordered by
        // ArmorType whatever order the pairs are listed in, and a repeated key would make Map.of
        // throw.
        return Maps.newEnumMap(Map.of(
                ArmorType.BOOTS, 4,
                ArmorType.LEGGINGS, 7,
                ArmorType.CHESTPLATE, 9,
                ArmorType.HELMET, 4,
                ArmorType.BODY, 4
        ));
    }

    // 修复材料标签：用于在铁砧中修复本源下界合金盔甲
    private static final TagKey<Item> REPAIR_TAG =
            TagKey.create(BuiltInRegistries.ITEM.key(), SyrevelRelics.id("repairs_origin_netherite_armor"));

    // 本源下界合金盔甲材料实例
    public static final ArmorMaterial INSTANCE = new ArmorMaterial(
            // 耐久度乘数：74
            74,

            // 防御值映射
            createDefenseMap(),

            // 附魔能力值：15
            15,

            // 装备音效：沿用下界合金的装备音效
            Holder.direct(SoundEvents.ARMOR_EQUIP_NETHERITE.value()),

            // 韧性：4.0
            4.0f,

            // 击退抗性：0.2
            0.2f,

            // 修复材料标签：用于在铁砧中修复
            REPAIR_TAG,

            // 资源路径：指向本源下界合金盔甲资源
            ModEquipmentAssetKeys.ORIGIN_NETHERITE
    );
}
