// Stand-in for Minecraft's Ingredient: not the game, only what syrevel-relics calls.
// A set of items: listed ids, or an item tag ("#namespace:path").
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public final class Ingredient implements Predicate<ItemStack> {
    private static final Codec<Ingredient> SINGLE = Codec.STRING.comapFlatMap(Ingredient::parse, Ingredient::writeOne);
    /** One id or "#tag", or a list of ids. */
    public static final Codec<Ingredient> CODEC = Codec.of(
            new Encoder<>() {
                @Override public <T> DataResult<T> encode(Ingredient ingredient, DynamicOps<T> ops, T prefix) {
                    if (ingredient.tag.isPresent() || ingredient.items.size() == 1) return SINGLE.encode(ingredient, ops, prefix);
                    return Codec.STRING.listOf().encode(ingredient.itemIds(), ops, prefix);
                }
            },
            new Decoder<>() {
                @Override public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
                    var single = SINGLE.decode(ops, input);
                    if (single.isSuccess()) return single;
                    // Accepts an empty list as an ingredient that matches nothing, while the
                    // game's ingredient codec rejects an empty item list.
                    return Codec.STRING.listOf().decode(ops, input).flatMap(pair -> {
                        List<Holder<Item>> items = new ArrayList<>();
                        for (String id : pair.getFirst()) {
                            DataResult<Ingredient> one = Ingredient.parse(id);
                            if (one.isError() || one.getOrThrow().tag.isPresent()) return DataResult.error(() -> "Bad ingredient item: " + id);
                            items.addAll(one.getOrThrow().items);
                        }
                        return DataResult.success(Pair.of(new Ingredient(items, Optional.empty()), pair.getSecond()));
                    });
                }
            });
    /**
     * Writes each item id as a string and a tag as its current members, so a tag comes back as a
     * plain list; the game sends registry ids and sends tags by key.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                List<Holder<Item>> items = ingredient.items().toList();
                ByteBufCodecs.VAR_INT.encode(buf, items.size());
                for (Holder<Item> item : items) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, BuiltInRegistries.ITEM.getKey(item.value()).toString());
                }
            },
            buf -> {
                int size = ByteBufCodecs.VAR_INT.decode(buf);
                List<Holder<Item>> items = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    items.add(BuiltInRegistries.ITEM.getValue(Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(buf))).builtInRegistryHolder());
                }
                return new Ingredient(items, Optional.empty());
            });

    private final List<Holder<Item>> items;
    private final Optional<TagKey<Item>> tag;

    private Ingredient(List<Holder<Item>> items, Optional<TagKey<Item>> tag) {
        this.items = List.copyOf(items);
        this.tag = tag;
    }

    public static Ingredient of(Item... items) {
        List<Holder<Item>> holders = new ArrayList<>();
        for (Item item : items) holders.add(item.builtInRegistryHolder());
        return new Ingredient(holders, Optional.empty());
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), Optional.of(tag));
    }

    private static DataResult<Ingredient> parse(String text) {
        if (text.startsWith("#")) {
            Identifier id = Identifier.tryParse(text.substring(1));
            return id == null ? DataResult.error(() -> "Bad tag: " + text) : DataResult.success(of(TagKey.create(Registries.ITEM, id)));
        }
        Identifier id = Identifier.tryParse(text);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        return item == null ? DataResult.error(() -> "Unknown item: " + text) : DataResult.success(of(item));
    }

    private String writeOne() {
        return tag.map(t -> "#" + t.location()).orElseGet(() -> itemIds().getFirst());
    }

    private List<String> itemIds() {
        return items.stream().map(item -> BuiltInRegistries.ITEM.getKey(item.value()).toString()).toList();
    }

    @Override public boolean test(ItemStack stack) {
        if (tag.isPresent()) return stack.is(tag.get());
        for (Holder<Item> item : items) if (stack.is(item)) return true;
        return false;
    }

    /** The listed items, or every registered item in the tag. */
    public Stream<Holder<Item>> items() {
        if (tag.isEmpty()) return items.stream();
        return BuiltInRegistries.ITEM.listElements().filter(holder -> holder.is(tag.get())).map(holder -> (Holder<Item>) holder);
    }

    public SlotDisplay display() {
        if (tag.isPresent()) return new SlotDisplay.TagSlotDisplay(tag.get());
        if (items.size() == 1) return new SlotDisplay.ItemSlotDisplay(items.getFirst());
        return new SlotDisplay.Composite(items.stream().<SlotDisplay>map(SlotDisplay.ItemSlotDisplay::new).toList());
    }

    @Override public boolean equals(Object o) {
        return o instanceof Ingredient other && items.equals(other.items) && tag.equals(other.tag);
    }

    @Override public int hashCode() { return items.hashCode() * 31 + tag.hashCode(); }
}
