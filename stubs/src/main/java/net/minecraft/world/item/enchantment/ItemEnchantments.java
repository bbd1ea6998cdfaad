// Stand-in for Minecraft's ItemEnchantments: not the game, only what syrevel-relics calls.
// Enchantment entries with their levels, in the order they were added.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    /** Enchantment ids to levels; reading needs RegistryOps to find the entries. */
    public static final Codec<ItemEnchantments> CODEC = Codec.unboundedMap(
            Enchantment.CODEC, Codec.intRange(1, 255))
            .xmap(map -> new ItemEnchantments(new LinkedHashMap<>(map)), enchantments -> enchantments.enchantments);

    private final Map<Holder<Enchantment>, Integer> enchantments;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments) {
        this.enchantments = enchantments;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    public Set<Holder<Enchantment>> keySet() {
        return Collections.unmodifiableSet(enchantments.keySet());
    }

    /**
     * Plain Map entries with boxed levels here; the game's entrySet gives fastutil Object2IntMap
     * entries.
     */
    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() {
        return Collections.unmodifiableMap(enchantments).entrySet();
    }

    public int size() { return enchantments.size(); }

    public boolean isEmpty() { return enchantments.isEmpty(); }

    @Override public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && enchantments.equals(other.enchantments);
    }

    @Override public int hashCode() { return enchantments.hashCode(); }

    @Override public String toString() { return "ItemEnchantments{" + enchantments + "}"; }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> enchantments;

        public Mutable(ItemEnchantments source) {
            this.enchantments = new LinkedHashMap<>(source.enchantments);
        }

        /** A level of 0 or less removes the enchantment. */
        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) enchantments.remove(enchantment);
            else enchantments.put(enchantment, Math.min(level, 255));
        }

        /** Keeps the higher of the current and the given level. */
        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) enchantments.merge(enchantment, Math.min(level, 255), Math::max);
        }

        public void removeIf(Predicate<Holder<Enchantment>> predicate) {
            enchantments.keySet().removeIf(predicate);
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return enchantments.getOrDefault(enchantment, 0);
        }

        public Set<Holder<Enchantment>> keySet() {
            return enchantments.keySet();
        }

        public ItemEnchantments toImmutable() {
            return enchantments.isEmpty() ? EMPTY : new ItemEnchantments(new LinkedHashMap<>(enchantments));
        }
    }
}
