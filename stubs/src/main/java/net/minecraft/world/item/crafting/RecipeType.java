// Stand-in for Minecraft's RecipeType: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    RecipeType<AbstractCookingRecipe> SMELTING = register("smelting");
    RecipeType<AbstractCookingRecipe> BLASTING = register("blasting");
    RecipeType<AbstractCookingRecipe> SMOKING = register("smoking");
    RecipeType<AbstractCookingRecipe> CAMPFIRE_COOKING = register("campfire_cooking");

    static <T extends Recipe<?>> RecipeType<T> register(String name) {
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, Identifier.withDefaultNamespace(name), new RecipeType<T>() {
            @Override public String toString() { return name; }
        });
    }
}
