// Stand-in for Minecraft's CraftingRecipe: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override default RecipeType<CraftingRecipe> getType() {
        return RecipeType.CRAFTING;
    }

    @Override RecipeSerializer<? extends CraftingRecipe> getSerializer();

    record CraftingBookInfo(CraftingBookCategory category, String group) {
        /**
         * An unknown category name makes valueOf throw an IllegalArgumentException here, where the
         * game's codec returns a decoding error.
         */
        public static final MapCodec<CraftingBookInfo> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC).forGetter(CraftingBookInfo::category),
                Codec.STRING.optionalFieldOf("group", "").forGetter(CraftingBookInfo::group)
        ).apply(i, CraftingBookInfo::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, CraftingBookInfo> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT.map(ordinal -> CraftingBookCategory.values()[ordinal], CraftingBookCategory::ordinal),
                CraftingBookInfo::category,
                ByteBufCodecs.STRING_UTF8, CraftingBookInfo::group,
                CraftingBookInfo::new);
    }
}
