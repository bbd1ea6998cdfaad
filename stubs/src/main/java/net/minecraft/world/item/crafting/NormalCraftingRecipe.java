// Stand-in for Minecraft's NormalCraftingRecipe: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.crafting;

public abstract class NormalCraftingRecipe implements CraftingRecipe {
    protected final Recipe.CommonInfo commonInfo;
    protected final CraftingRecipe.CraftingBookInfo bookInfo;

    protected NormalCraftingRecipe(Recipe.CommonInfo commonInfo, CraftingRecipe.CraftingBookInfo bookInfo) {
        this.commonInfo = commonInfo;
        this.bookInfo = bookInfo;
    }

    protected abstract PlacementInfo createPlacementInfo();
}
