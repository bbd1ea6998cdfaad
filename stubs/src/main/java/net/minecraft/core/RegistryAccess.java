// Stand-in for Minecraft's RegistryAccess: not the game, only what syrevel-relics calls.
// Built-in registries answer by key, then the data-driven ones (read from data files on demand);
// the server may add more.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    public RegistryAccess() {
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) registries.put(registry.key(), registry);
        for (var data : RegistryDataLoader.WORLDGEN_REGISTRIES) add(RegistryDataLoader.load(data, this));
    }

    public void add(Registry<?> registry) {
        registries.put(registry.key(), registry);
    }

    @SuppressWarnings("unchecked")
    @Override public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.ofNullable((Registry<T>) registries.get(key));
    }

    @Override public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    public Iterable<Registry<?>> registries() {
        return registries.values();
    }
}
