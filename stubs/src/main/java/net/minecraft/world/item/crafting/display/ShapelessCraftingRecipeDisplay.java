// Stand-in for Minecraft's ShapelessCraftingRecipeDisplay: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.crafting.display;

import java.util.List;

public record ShapelessCraftingRecipeDisplay(List<SlotDisplay> ingredients, SlotDisplay result, SlotDisplay craftingStation)
        implements RecipeDisplay {
}
