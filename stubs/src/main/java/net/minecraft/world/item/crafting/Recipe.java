// Stand-in for Minecraft's Recipe: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    /** Picks the serializer named by "type" and reads the rest of the object with its codec. */
    Codec<Recipe<?>> CODEC = Codec.STRING.<RecipeSerializer<?>>comapFlatMap(name -> {
        Identifier id = Identifier.tryParse(name);
        RecipeSerializer<?> serializer = id == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.getValue(id);
        return serializer == null ? DataResult.error(() -> "Unknown recipe serializer: " + name) : DataResult.success(serializer);
    }, serializer -> BuiltInRegistries.RECIPE_SERIALIZER.getKey(serializer).toString())
            .<Recipe<?>>dispatch("type", recipe -> recipe.getSerializer(), serializer -> serializer.codec());

    boolean matches(T input, Level level);

    ItemStack assemble(T input);

    RecipeSerializer<? extends Recipe<T>> getSerializer();

    RecipeType<? extends Recipe<T>> getType();

    default List<RecipeDisplay> display() {
        return List.of();
    }

    default String group() {
        return "";
    }

    record CommonInfo(boolean showNotification) {
        public static final MapCodec<CommonInfo> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.BOOL.optionalFieldOf("show_notification", true).forGetter(CommonInfo::showNotification)
        ).apply(i, CommonInfo::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, CommonInfo> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, CommonInfo::showNotification, CommonInfo::new);
    }
}
