// Stand-in for Minecraft's Enchantable: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.enchantment;

public record Enchantable(int value) {
}
