// Stand-in for Minecraft's ItemTintSource: not the game, only what syrevel-relics calls.
package net.minecraft.client.color.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** The ARGB tint of one tint index of an item model. */
public interface ItemTintSource {
    int calculate(ItemStack stack, ClientLevel level, LivingEntity entity);
}
