// Stand-in for Minecraft's ItemStackTemplate: not the game, only what syrevel-relics calls.
// An item, a count and component changes from which stacks are made (a recipe's result).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record ItemStackTemplate(Holder<Item> item, int count, DataComponentPatch components) {
    public static final Codec<ItemStackTemplate> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(i -> i.group(
            ItemStack.ITEM_CODEC.<Holder<Item>>xmap(Item::builtInRegistryHolder, Holder::value).fieldOf("id").forGetter(ItemStackTemplate::item),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStackTemplate::count),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStackTemplate::components)
    ).apply(i, ItemStackTemplate::new)));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStackTemplate> STREAM_CODEC =
            ItemStack.STREAM_CODEC.map(ItemStackTemplate::fromStack, ItemStackTemplate::create);

    public ItemStackTemplate(Item item) {
        this(item.builtInRegistryHolder(), 1, DataComponentPatch.EMPTY);
    }

    public static ItemStackTemplate fromStack(ItemStack stack) {
        return new ItemStackTemplate(stack.getItemHolder(), stack.getCount(), stack.getComponentsPatch());
    }

    public ItemStackTemplate withCount(int count) {
        return new ItemStackTemplate(item, count, components);
    }

    public ItemStack create() {
        return new ItemStack(item, count, components);
    }

    /** A new stack of this template with the given component changes applied on top. */
    public ItemStack apply(DataComponentPatch patch) {
        ItemStack stack = create();
        stack.applyComponents(patch);
        return stack;
    }
}
