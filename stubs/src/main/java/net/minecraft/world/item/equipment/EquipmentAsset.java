// Stand-in for Minecraft's EquipmentAsset: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
