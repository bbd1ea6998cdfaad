// Stand-in for Minecraft's EnchantmentInstance: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;

public record EnchantmentInstance(Holder<Enchantment> enchantment, int level) {
}
