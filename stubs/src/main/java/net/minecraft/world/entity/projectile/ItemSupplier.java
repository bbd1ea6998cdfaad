// Stand-in for Minecraft's ItemSupplier: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack getItem();
}
