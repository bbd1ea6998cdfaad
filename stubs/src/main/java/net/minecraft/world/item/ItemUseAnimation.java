// Stand-in for Minecraft's ItemUseAnimation: not the game, only what syrevel-relics calls.
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE, EAT, DRINK, BLOCK, BOW, TRIDENT, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH, BUNDLE, SPEAR
}
