// Stand-in for Minecraft's SmeltingRecipe: not the game, only what syrevel-relics calls.
// The furnace's recipe, read from data as "minecraft:smelting" (the Hakkero furnace cooks by it).
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStackTemplate;

public class SmeltingRecipe extends AbstractCookingRecipe {
    /**
     * Reads no category field, so a cooking book category in the JSON is silently ignored; the
     * game's smelting codec reads it.
     */
    public static final RecipeSerializer<SmeltingRecipe> SERIALIZER = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
            Identifier.withDefaultNamespace("smelting"), new RecipeSerializer<>(
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Recipe.CommonInfo.MAP_CODEC.forGetter(recipe -> recipe.commonInfo),
                    Codec.STRING.optionalFieldOf("group", "").forGetter(SmeltingRecipe::group),
                    Ingredient.CODEC.fieldOf("ingredient").forGetter(SmeltingRecipe::input),
                    ItemStackTemplate.CODEC.fieldOf("result").forGetter(recipe -> recipe.result),
                    Codec.FLOAT.optionalFieldOf("experience", 0F).forGetter(SmeltingRecipe::experience),
                    Codec.INT.optionalFieldOf("cookingtime", 200).forGetter(SmeltingRecipe::cookingTime)
            ).apply(i, SmeltingRecipe::new)),
            StreamCodec.composite(
                    Recipe.CommonInfo.STREAM_CODEC, recipe -> recipe.commonInfo,
                    ByteBufCodecs.STRING_UTF8, SmeltingRecipe::group,
                    Ingredient.CONTENTS_STREAM_CODEC, SmeltingRecipe::input,
                    ItemStackTemplate.STREAM_CODEC, recipe -> recipe.result,
                    ByteBufCodecs.FLOAT, SmeltingRecipe::experience,
                    ByteBufCodecs.INT, SmeltingRecipe::cookingTime,
                    SmeltingRecipe::new)));

    public SmeltingRecipe(Recipe.CommonInfo commonInfo, String group, Ingredient input, ItemStackTemplate result,
                          float experience, int cookingTime) {
        super(commonInfo, group, input, result, experience, cookingTime);
    }

    @Override public RecipeSerializer<SmeltingRecipe> getSerializer() { return SERIALIZER; }

    @Override public RecipeType<AbstractCookingRecipe> getType() { return RecipeType.SMELTING; }
}
