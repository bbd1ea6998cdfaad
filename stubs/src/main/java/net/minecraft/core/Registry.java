// Stand-in for Minecraft's Registry: not the game, only what syrevel-relics calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    @Override ResourceKey<? extends Registry<T>> key();

    /**
     * Any registry here takes new entries at any time, while in the game registering goes through
     * a writable registry and fails once that registry is frozen.
     */
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    Optional<Holder.Reference<T>> get(Identifier id);

    T getValue(Identifier id);

    T getValue(ResourceKey<T> key);

    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    Holder<T> wrapAsHolder(T value);

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();

    default Stream<T> stream() {
        return listElements().map(Holder::value);
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.register(ResourceKey.create(registry.key(), id), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return registry.register(key, value);
    }
}
