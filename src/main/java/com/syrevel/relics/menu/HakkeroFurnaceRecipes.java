/*
 * Resolves the cooking job for a single input stack. It tries the four vanilla cooking types in a
 * fixed order, then other recipes that are cooking recipes or show a furnace display, checked in
 * recipe-id order. That second list is cached per RecipeManager in a weak map and rebuilt when the
 * manager's recipe collection object changes. Every candidate passes through job, which rejects
 * empty, disabled or oversized results and normalises ticks and experience.
 */
package com.syrevel.relics.menu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplay;

final class HakkeroFurnaceRecipes {
    private static final List<RecipeType<? extends AbstractCookingRecipe>> VANILLA = List.of(
            RecipeType.SMELTING, RecipeType.BLASTING, RecipeType.SMOKING, RecipeType.CAMPFIRE_COOKING);
    /**
     * Keys are held weakly, so an entry goes away once its RecipeManager is no longer referenced
     * elsewhere.
     */
    private static final WeakHashMap<RecipeManager, Index> INDEX = new WeakHashMap<>();

    /**
     * A resolved job: recipe id, assembled result, ticks of at least 1 and finite, non-negative
     * experience.
     */
    record Job(ResourceKey<Recipe<?>> id, ItemStack result, int ticks, float experience) {}
    private record Custom(RecipeHolder<?> recipe, int ticks, float experience) {}
    private record Index(Collection<RecipeHolder<?>> source, List<Custom> recipes) {}

    private HakkeroFurnaceRecipes() {
    }

    static Job find(ServerLevel level, ItemStack stack) {
        // Empty input never matches. The stack is copied into the recipe input so matching cannot
        // alter the caller's slot.
        if (stack.isEmpty()) return null;
        RecipeManager manager = level.recipeAccess();
        SingleRecipeInput input = new SingleRecipeInput(stack.copy());
        for (RecipeType<? extends AbstractCookingRecipe> type : VANILLA) {
            var found = manager.getRecipeFor(type, input, level);
            if (found.isEmpty()) continue;
            RecipeHolder<? extends AbstractCookingRecipe> holder = found.get();
            AbstractCookingRecipe recipe = holder.value();
            Job job = job(level, holder.id(), recipe.assemble(input), recipe.cookingTime(), recipe.experience());
            // A vanilla match rejected by job does not end the search; the next type is tried.
            if (job != null) return job;
        }
        for (Custom custom : index(manager)) {
            Job job = matchCustom(level, input, custom);
            if (job != null) return job;
        }
        return null;
    }

    private static List<Custom> index(RecipeManager manager) {
        var source = manager.getRecipes();
        Index index = INDEX.get(manager);
        // The collection is compared by identity, so any new collection from the manager triggers
        // a rebuild.
        if (index != null && index.source() == source) return index.recipes();

        ArrayList<Custom> recipes = new ArrayList<>();
        for (RecipeHolder<?> holder : source) {
            Recipe<?> recipe = holder.value();
            // The vanilla types were already tried in find and are skipped here.
            if (VANILLA.contains(recipe.getType())) continue;
            if (recipe instanceof AbstractCookingRecipe cooking) recipes.add(
                    new Custom(holder, cooking.cookingTime(), cooking.experience()));
            else for (RecipeDisplay display : recipe.display()) if (display instanceof FurnaceRecipeDisplay furnace) {
                recipes.add(new Custom(holder, furnace.duration(), furnace.experience()));
                break;
            }
        }
        // Sorting by id string gives a fixed match order, independent of how the collection
        // iterates.
        recipes.sort(Comparator.comparing(custom -> custom.recipe().id().identifier().toString()));
        INDEX.put(manager, new Index(source, recipes));
        return recipes;
    }

    /**
     * The cast assumes a single-item input. Recipes built for other inputs may throw
     * ClassCastException or IndexOutOfBoundsException while matching or assembling, and these are
     * treated as no match.
     */
    @SuppressWarnings("unchecked")
    private static Job matchCustom(ServerLevel level, SingleRecipeInput input, Custom custom) {
        Recipe<SingleRecipeInput> recipe = (Recipe<SingleRecipeInput>) custom.recipe().value();
        try {
            if (!recipe.matches(input, level)) return null;
            return job(level, custom.recipe().id(), recipe.assemble(input), custom.ticks(), custom.experience());
        } catch (ClassCastException | IndexOutOfBoundsException ignored) {
            return null;
        }
    }

    private static Job job(
            ServerLevel level, ResourceKey<Recipe<?>> id, ItemStack result, int ticks, float experience
    ) {
        // Rejects empty results, items not enabled in the level's features, and stacks above their
        // own maximum size.
        if (result.isEmpty() || !result.isItemEnabled(level.enabledFeatures())
                || result.getCount() > result.getMaxStackSize()) return null;
        // Ticks are raised to at least 1, so the menu's cook loop and progress division never see
        // zero. Non-finite experience becomes 0 and negative experience is raised to 0.
        return new Job(id, result, Math.max(1, ticks), Float.isFinite(experience) ? Math.max(0, experience) : 0);
    }
}
