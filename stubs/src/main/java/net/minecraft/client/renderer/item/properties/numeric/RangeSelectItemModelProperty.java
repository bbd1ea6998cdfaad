// Stand-in for Minecraft's RangeSelectItemModelProperty: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemStack;

/** A number read from an item and its holder, used to pick a model by range. */
public interface RangeSelectItemModelProperty {
    float get(ItemStack stack, ClientLevel level, ItemOwner owner, int seed);
}
