// Stand-in for Minecraft's ItemLike: not the game, only what syrevel-relics calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
