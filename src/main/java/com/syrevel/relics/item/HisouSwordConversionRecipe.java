/*
 * Defines a shapeless crafting recipe that turns one item matching the input ingredient into the
 * result and carries over the input's component patch minus its ITEM_MODEL entry. One serializer
 * pairs a map codec for recipe data with a stream codec for the network, and both build recipes
 * through the private constructor, which forces the result count to 1. matches and assemble share
 * swordIn, so a grid that matches always assembles from the same stack. register adds the
 * serializer to the built-in registry under the hisou_sword_conversion id.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.NormalCraftingRecipe;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

/** Turns a single matching sword into the result, keeping its components except the item model. */
public final class HisouSwordConversionRecipe extends NormalCraftingRecipe {
    /**
     * Both codecs cover the same four fields in the same order: common info, book info, the
     * "input" ingredient and the "result" template. A change to one codec needs the matching
     * change in the other.
     */
    private static final RecipeSerializer<HisouSwordConversionRecipe> SERIALIZER = new RecipeSerializer<>(
            RecordCodecBuilder.mapCodec(builder -> builder.group(
                    Recipe.CommonInfo.MAP_CODEC.forGetter(recipe -> recipe.commonInfo),
                    CraftingRecipe.CraftingBookInfo.MAP_CODEC.forGetter(recipe -> recipe.bookInfo),
                    Ingredient.CODEC.fieldOf("input").forGetter(recipe -> recipe.ingredient),
                    ItemStackTemplate.CODEC.fieldOf("result").forGetter(recipe -> recipe.result)
            ).apply(builder, HisouSwordConversionRecipe::new)),
            StreamCodec.composite(
                    Recipe.CommonInfo.STREAM_CODEC, recipe -> recipe.commonInfo,
                    CraftingRecipe.CraftingBookInfo.STREAM_CODEC, recipe -> recipe.bookInfo,
                    Ingredient.CONTENTS_STREAM_CODEC, recipe -> recipe.ingredient,
                    ItemStackTemplate.STREAM_CODEC, recipe -> recipe.result,
                    HisouSwordConversionRecipe::new));

    private final Ingredient ingredient;
    private final ItemStackTemplate result;

    private HisouSwordConversionRecipe(Recipe.CommonInfo commonInfo, CraftingRecipe.CraftingBookInfo bookInfo,
                                       Ingredient ingredient, ItemStackTemplate result) {
        super(commonInfo, bookInfo);
        this.ingredient = ingredient;
        // Whatever count the result data gives, the output is a single item, because a conversion
        // consumes only one input.
        this.result = result.withCount(1);
    }

    public static void register() {
        Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
                SyrevelRelics.id("hisou_sword_conversion"), SERIALIZER);
    }

    @Override
    public RecipeSerializer<HisouSwordConversionRecipe> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public boolean matches(CraftingInput grid, Level level) {
        return !swordIn(grid).isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput grid) {
        ItemStack sword = swordIn(grid);
        // forget drops only the ITEM_MODEL entry from the input's patch, so the result shows its
        // own model while every other patched component carries over onto it.
        return sword.isEmpty() ? ItemStack.EMPTY : result.apply(
                sword.getComponentsPatch().forget(type -> type == DataComponents.ITEM_MODEL));
    }

    private ItemStack swordIn(CraftingInput grid) {
        // ingredientCount counts the non-empty slots, so a sword with any extra item, such as a
        // stick, is rejected. If the single item fails the ingredient, the loop falls through and
        // returns EMPTY as well.
        if (grid.ingredientCount() != 1) {
            return ItemStack.EMPTY;
        }
        for (ItemStack stack : grid.items()) {
            if (!stack.isEmpty() && ingredient.test(stack)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    protected PlacementInfo createPlacementInfo() {
        // The recipe book places this one ingredient when it fills the grid.
        return PlacementInfo.create(ingredient);
    }

    @Override
    public List<RecipeDisplay> display() {
        // The recipe book shows the ingredient turning into the result at a crafting table.
        return List.of(new ShapelessCraftingRecipeDisplay(
                List.of(ingredient.display()),
                new SlotDisplay.ItemStackSlotDisplay(result),
                new SlotDisplay.ItemSlotDisplay(Items.CRAFTING_TABLE.builtInRegistryHolder())));
    }
}
