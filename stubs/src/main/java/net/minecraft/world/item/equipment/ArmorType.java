// Stand-in for Minecraft's ArmorType: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.equipment;

public enum ArmorType {
    HELMET, CHESTPLATE, LEGGINGS, BOOTS, BODY
}
