// Stand-in for Minecraft's RegistryAccess: not the game, only what syrevel-relics calls.
// Built-in registries answer by key; the server adds its data-driven ones.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    public RegistryAccess() {
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) registries.put(registry.key(), registry);
    }

    public void add(Registry<?> registry) {
        registries.put(registry.key(), registry);
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.ofNullable((Registry<T>) registries.get(key));
    }

    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    public Iterable<Registry<?>> registries() {
        return registries.values();
    }
}
