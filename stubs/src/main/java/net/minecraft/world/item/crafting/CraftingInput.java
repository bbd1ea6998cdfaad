// Stand-in for Minecraft's CraftingInput: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public final class CraftingInput implements RecipeInput {
    public static final CraftingInput EMPTY = new CraftingInput(List.of());

    private final List<ItemStack> items;
    private final int ingredientCount;

    private CraftingInput(List<ItemStack> items) {
        this.items = items;
        int count = 0;
        for (ItemStack stack : items) if (!stack.isEmpty()) count++;
        this.ingredientCount = count;
    }

    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        if (items.size() != width * height) throw new IllegalArgumentException("Grid size does not match " + width + "x" + height);
        // Keeps the full grid; the game's of trims empty border rows and columns first.
        return width == 0 || height == 0 ? EMPTY : new CraftingInput(List.copyOf(items));
    }

    @Override public ItemStack getItem(int index) { return items.get(index); }

    @Override public int size() { return items.size(); }

    @Override public boolean isEmpty() { return ingredientCount == 0; }

    public int ingredientCount() { return ingredientCount; }

    public List<ItemStack> items() { return items; }
}
