package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.SyrevelRelics;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import org.junit.jupiter.api.Test;

class HisouSwordRecipeTest {
    @Test
    void aLoneHisouSwordCraftsIntoTheRevisedSwordKeepingItsComponents() {
        var game = StandInLauncher.boot(false);
        var level = game.overworld();
        var recipes = game.server().getRecipeManager();
        var sword = new ItemStack(ModItems.HISOU_SWORD);
        CustomData.update(DataComponents.CUSTOM_DATA, sword, tag -> tag.putInt("hisou_mode", 2));
        sword.set(DataComponents.REPAIR_COST, 7);
        sword.set(DataComponents.ITEM_MODEL, SyrevelRelics.id("some_other_model"));

        var grid = CraftingInput.of(2, 2, List.of(ItemStack.EMPTY, sword, ItemStack.EMPTY, ItemStack.EMPTY));
        var holder = recipes.getRecipeFor(RecipeType.CRAFTING, grid, level).orElseThrow();
        assertEquals(SyrevelRelics.id("hisou_sword_revised"), holder.id().identifier());
        var recipe = assertInstanceOf(HisouSwordConversionRecipe.class, holder.value());
        var revised = recipe.assemble(grid);
        assertTrue(revised.is(ModItems.HISOU_SWORD_REVISED));
        assertEquals(1, revised.getCount());
        assertEquals(sword.get(DataComponents.CUSTOM_DATA), revised.get(DataComponents.CUSTOM_DATA));
        assertEquals(7, revised.get(DataComponents.REPAIR_COST));
        assertEquals(new ItemStack(ModItems.HISOU_SWORD_REVISED).get(DataComponents.ITEM_MODEL), revised.get(DataComponents.ITEM_MODEL),
                "the revised sword keeps its own model");

        // Only a grid holding the sword alone converts.
        for (var other : List.of(new ItemStack(Items.EMERALD), new ItemStack(ModItems.HISOU_SWORD))) {
            var crowded = CraftingInput.of(2, 1, List.of(sword, other));
            assertTrue(recipes.getRecipeFor(RecipeType.CRAFTING, crowded, level).isEmpty(), "sword with " + other);
        }
        var revisedAlone = CraftingInput.of(1, 1, List.of(revised));
        assertTrue(recipes.getRecipeFor(RecipeType.CRAFTING, revisedAlone, level).isEmpty(), "the revised sword does not convert");
    }
}
