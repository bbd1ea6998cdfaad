/*
 * Builds the single ArmorMaterial for the origin golden armor pieces, tying its defense map and
 * repair tag to the ORIGIN_GOLDEN equipment asset key. Vanilla multiplies each piece's base
 * durability by the first argument, so a chestplate gets 16 × 300 = 4800 and boots get 13 × 300 =
 * 3900. Helmet, chestplate, leggings and boots together give 6 + 13 + 10 + 7 = 36 defense.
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
 * 本源黄金盔甲的材料定义类
 * 包含盔甲的耐久度、防御值、修复材料等核心属性
 */
public class OriginGoldenArmorMaterial {

    /**
     * 创建盔甲的防御值映射
     * 依次对应：靴子、护腿、胸甲、头盔、身体装备
     *
     * @return 防御值映射表
     */
    private static Map<ArmorType, Integer> createDefenseMap() {
        // Map.of rejects duplicate keys, and newEnumMap copies the pairs into ArmorType order, so
        // the order written here does not matter.
        return Maps.newEnumMap(Map.of(
                ArmorType.BOOTS, 7,
                ArmorType.LEGGINGS, 10,
                ArmorType.CHESTPLATE, 13,
                ArmorType.HELMET, 6,
                ArmorType.BODY, 4
        ));
    }

    // 修复材料标签：用于在铁砧中修复本源黄金盔甲
    private static final TagKey<Item> REPAIR_TAG =
            TagKey.create(BuiltInRegistries.ITEM.key(), SyrevelRelics.id("repairs_origin_golden_armor"));

    // 本源黄金盔甲材料实例
    public static final ArmorMaterial INSTANCE = new ArmorMaterial(
            // 耐久度乘数：300
            300,

            // 防御值映射
            createDefenseMap(),

            // 附魔能力值：60
            60,

            // 装备音效：沿用下界合金的装备音效
            Holder.direct(SoundEvents.ARMOR_EQUIP_NETHERITE.value()),

            // 韧性：12.0
            12.0f,

            // 击退抗性：0.5
            0.5f,

            // 修复材料标签：用于在铁砧中修复
            REPAIR_TAG,

            // 资源路径：指向本源黄金盔甲资源
            ModEquipmentAssetKeys.ORIGIN_GOLDEN
    );
}
