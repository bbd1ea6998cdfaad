// Stand-in for Minecraft's ArmorMaterials: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.equipment;

import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;

/**
 * Only iron and diamond here; the game also declares leather, chainmail, gold, netherite and more.
 */
public interface ArmorMaterials {
    ArmorMaterial IRON = new ArmorMaterial(15, Map.of(ArmorType.BOOTS, 2, ArmorType.LEGGINGS, 5, ArmorType.CHESTPLATE, 6,
            ArmorType.HELMET, 2, ArmorType.BODY, 5), 9, SoundEvents.ARMOR_EQUIP_IRON, 0.0F, 0.0F,
            TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("repairs_iron_armor")), EquipmentAssets.IRON);
    ArmorMaterial DIAMOND = new ArmorMaterial(33, Map.of(ArmorType.BOOTS, 3, ArmorType.LEGGINGS, 6, ArmorType.CHESTPLATE, 8,
            ArmorType.HELMET, 3, ArmorType.BODY, 11), 10, SoundEvents.ARMOR_EQUIP_DIAMOND, 2.0F, 0.0F,
            TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("repairs_diamond_armor")), EquipmentAssets.DIAMOND);
}
