// Stand-in for Minecraft's RecipeDisplay: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.crafting.display;

public interface RecipeDisplay {
    SlotDisplay result();

    SlotDisplay craftingStation();
}
