// Stand-in for Minecraft's Holder: not the game, only what syrevel-relics calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(key::equals).orElse(false);
    }

    default boolean is(Identifier id) {
        return unwrapKey().map(k -> k.identifier().equals(id)).orElse(false);
    }

    default boolean is(TagKey<T> tag) {
        return false;
    }

    default boolean is(Holder<T> other) {
        return value() == other.value();
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
    }

    final class Reference<T> implements Holder<T> {
        private final MappedRegistry<T> owner;
        private final ResourceKey<T> key;
        private final T value;

        Reference(MappedRegistry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override public T value() { return value; }

        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        /**
         * Reads the tag's members from the owning registry's tag source on each check, whereas a
         * game reference answers from tags bound to it and throws while none are bound.
         */
        @Override public boolean is(TagKey<T> tag) {
            return owner.tagContains(tag, key.identifier());
        }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
