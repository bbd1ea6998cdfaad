// Stand-in for Minecraft's NormalCraftingRecipe: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.crafting;

public abstract class NormalCraftingRecipe implements CraftingRecipe {
    protected final Recipe.CommonInfo commonInfo;
    protected final CraftingRecipe.CraftingBookInfo bookInfo;
    private PlacementInfo placementInfo;

    protected NormalCraftingRecipe(Recipe.CommonInfo commonInfo, CraftingRecipe.CraftingBookInfo bookInfo) {
        this.commonInfo = commonInfo;
        this.bookInfo = bookInfo;
    }

    protected abstract PlacementInfo createPlacementInfo();

    @Override public final PlacementInfo placementInfo() {
        if (placementInfo == null) placementInfo = createPlacementInfo();
        return placementInfo;
    }

    @Override public boolean showNotification() { return commonInfo.showNotification(); }

    @Override public String group() { return bookInfo.group(); }

    @Override public CraftingBookCategory category() { return bookInfo.category(); }
}
