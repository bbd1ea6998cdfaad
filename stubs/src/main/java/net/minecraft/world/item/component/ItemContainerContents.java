// Stand-in for Minecraft's ItemContainerContents: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    /**
     * Encoded as a plain list of stacks in this stub, unlike Minecraft, which writes slot-indexed
     * entries capped at 256.
     */
    public static final Codec<ItemContainerContents> CODEC =
            ItemStack.OPTIONAL_CODEC.listOf().xmap(ItemContainerContents::fromItems, contents -> contents.items);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC = StreamCodec.of(
            (buf, contents) -> {
                ByteBufCodecs.VAR_INT.encode(buf, contents.items.size());
                for (ItemStack stack : contents.items) ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
            },
            buf -> {
                // The decoded size has no upper bound here, whereas Minecraft's stream codec
                // limits the list to 256 stacks.
                int size = ByteBufCodecs.VAR_INT.decode(buf);
                List<ItemStack> items = new ArrayList<>(size);
                for (int i = 0; i < size; i++) items.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
                return fromItems(items);
            });

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int last = stacks.size();
        while (last > 0 && stacks.get(last - 1).isEmpty()) last--;
        if (last == 0) return EMPTY;
        List<ItemStack> copies = new ArrayList<>(last);
        for (int i = 0; i < last; i++) copies.add(stacks.get(i).copy());
        return new ItemContainerContents(List.copyOf(copies));
    }

    /** A copy of the first stack, or EMPTY. */
    public ItemStack copyOne() {
        return items.isEmpty() ? ItemStack.EMPTY : items.getFirst().copy();
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
        return true;
    }

    @Override public int hashCode() {
        int hash = 0;
        for (ItemStack stack : items) hash = hash * 31 + stack.getCount() * 7 + stack.getItem().hashCode();
        return hash;
    }
}
