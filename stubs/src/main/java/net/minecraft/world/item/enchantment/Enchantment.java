// Stand-in for Minecraft's Enchantment: not the game, only what syrevel-relics calls.
// A data-driven entry: its description and definition (levels, weight, costs, items, slots).
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, EnchantmentDefinition definition) {
    /** A list of entries, or one entry alone (as "#tag" or an id). */
    private static final Codec<List<String>> ONE_OR_MANY = Codec.of(Codec.STRING.listOf(), new com.mojang.serialization.Decoder<>() {
        @Override public <T> com.mojang.serialization.DataResult<com.mojang.datafixers.util.Pair<List<String>, T>> decode(
                com.mojang.serialization.DynamicOps<T> ops, T input) {
            var many = Codec.STRING.listOf().decode(ops, input);
            return many.isSuccess() ? many : Codec.STRING.decode(ops, input)
                    .map(one -> com.mojang.datafixers.util.Pair.of(List.of(one.getFirst()), one.getSecond()));
        }
    });
    /** An enchantment entry by id (reading needs RegistryOps). */
    public static final Codec<Holder<Enchantment>> CODEC = RegistryFixedCodec.create(Registries.ENCHANTMENT);
    /**
     * Reads only description and definition; the game's enchantment also reads exclusive_set and
     * effects, and other fields are ignored here.
     */
    public static final Codec<Enchantment> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            ComponentSerialization.CODEC.fieldOf("description").forGetter(Enchantment::description),
            EnchantmentDefinition.MAP_CODEC.forGetter(Enchantment::definition)
    ).apply(i, Enchantment::new));

    public static EnchantmentDefinition definition(List<String> supportedItems, int weight, int maxLevel, Cost minCost,
                                                   Cost maxCost, int anvilCost, List<String> slots) {
        return new EnchantmentDefinition(supportedItems, weight, maxLevel, minCost, maxCost, anvilCost, slots);
    }

    public static Cost dynamicCost(int base, int perLevelAboveFirst) {
        return new Cost(base, perLevelAboveFirst);
    }

    public int getMinLevel() { return 1; }

    public int getMaxLevel() { return definition.maxLevel(); }

    public int getMinCost(int level) { return definition.minCost().calculate(level); }

    public int getMaxCost(int level) { return definition.maxCost().calculate(level); }

    /** Supported items are item ids, or item tags written "#namespace:path". */
    public boolean canEnchant(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Entries are parsed at each call, so a malformed id throws from canEnchant; the game
        // checks supported items when the data is read.
        for (String entry : definition.supportedItems()) {
            if (entry.startsWith("#")) {
                if (stack.is(net.minecraft.tags.TagKey.create(Registries.ITEM,
                        Identifier.parse(entry.substring(1))))) return true;
            } else if (Identifier.parse(entry).equals(id)) {
                return true;
            }
        }
        return false;
    }

    public record Cost(int base, int perLevelAboveFirst) {
        public static final Codec<Cost> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("base").forGetter(Cost::base),
                Codec.INT.fieldOf("per_level_above_first").forGetter(Cost::perLevelAboveFirst)
        ).apply(i, Cost::new));

        public int calculate(int level) {
            return base + perLevelAboveFirst * (level - 1);
        }
    }

    public record EnchantmentDefinition(List<String> supportedItems, int weight, int maxLevel, Cost minCost, Cost maxCost,
                                        int anvilCost, List<String> slots) {
        /**
         * Has no primary_items field, which the game's definition reads as optional.
         */
        public static final MapCodec<EnchantmentDefinition> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                ONE_OR_MANY.fieldOf("supported_items").forGetter(EnchantmentDefinition::supportedItems),
                Codec.intRange(1, 1024).fieldOf("weight").forGetter(EnchantmentDefinition::weight),
                Codec.intRange(1, 255).fieldOf("max_level").forGetter(EnchantmentDefinition::maxLevel),
                Cost.CODEC.fieldOf("min_cost").forGetter(EnchantmentDefinition::minCost),
                Cost.CODEC.fieldOf("max_cost").forGetter(EnchantmentDefinition::maxCost),
                Codec.intRange(0, Integer.MAX_VALUE).fieldOf("anvil_cost").forGetter(EnchantmentDefinition::anvilCost),
                Codec.STRING.listOf().fieldOf("slots").forGetter(EnchantmentDefinition::slots)
        ).apply(i, EnchantmentDefinition::new));
    }
}
