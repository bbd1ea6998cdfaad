// Stand-in for Minecraft's FurnaceRecipeDisplay: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.crafting.display;

public record FurnaceRecipeDisplay(SlotDisplay ingredient, SlotDisplay fuel, SlotDisplay result, SlotDisplay craftingStation,
                                   int duration, float experience) implements RecipeDisplay {
}
