// Stand-in for Minecraft's Stats: not the game, only what syrevel-relics calls.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>("minecraft:used");

    private Stats() {}
}
