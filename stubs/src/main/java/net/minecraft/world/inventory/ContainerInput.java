// Stand-in for Minecraft's ContainerInput (the kind of slot click): not the game, only what syrevel-relics calls.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
