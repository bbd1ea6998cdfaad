// Stand-in for Minecraft's Item: not the game, only what syrevel-relics calls.
package net.minecraft.world.item;

public class Item {
    public Item(Properties properties) {
    }

    public static class Properties {
    }
}
