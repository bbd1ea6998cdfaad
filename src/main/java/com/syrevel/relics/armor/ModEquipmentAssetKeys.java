package com.syrevel.relics.armor;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

/**
 * 自定义盔甲的资源键配置类
 * 用于定义盔甲的资源文件路径
 */
public class ModEquipmentAssetKeys {
    // 本源下界合金盔甲的资源键
    public static final ResourceKey<EquipmentAsset> ORIGIN_NETHERITE =
            ResourceKey.create(EquipmentAssets.ROOT_ID, SyrevelRelics.id("origin_netherite")); // ID：origin_netherite

    // 本源黄金盔甲的资源键
    public static final ResourceKey<EquipmentAsset> ORIGIN_GOLDEN =
            ResourceKey.create(EquipmentAssets.ROOT_ID, SyrevelRelics.id("origin_gold")); // ID：origin_gold
}
