// Stand-in for Minecraft's MappedRegistry: not the game, only what syrevel-relics calls.
// A map keyed by id; an id registers once. A registry made with a source fills a missing key on
// demand from it (data-driven registries read the mod's entries from data files that way).
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new java.util.IdentityHashMap<>();
    private final Map<Identifier, Set<Identifier>> tags = new java.util.HashMap<>();
    private final Function<Identifier, T> source;
    private Function<Identifier, Set<Identifier>> tagSource = id -> Set.of();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Function<Identifier, T> source) {
        this.key = key;
        this.source = source;
    }

    public void setTagSource(Function<Identifier, Set<Identifier>> tagSource) {
        this.tagSource = tagSource;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.identifier())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.identifier());
        }
        var holder = new Holder.Reference<>(this, entryKey, value);
        byId.put(entryKey.identifier(), holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return get(entryKey.identifier());
    }

    @Override public Optional<Holder.Reference<T>> get(Identifier id) {
        var holder = byId.get(id);
        if (holder == null && source != null) {
            T value = source.apply(id);
            if (value != null) holder = register(ResourceKey.create(key, id), value);
        }
        return Optional.ofNullable(holder);
    }

    @Override public T getValue(Identifier id) {
        return get(id).map(Holder.Reference::value).orElse(null);
    }

    @Override public T getValue(ResourceKey<T> entryKey) {
        return getValue(entryKey.identifier());
    }

    @Override public Identifier getKey(T value) {
        var holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    @Override public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override public Holder<T> wrapAsHolder(T value) {
        var holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    @Override public Set<Identifier> keySet() { return java.util.Collections.unmodifiableSet(byId.keySet()); }

    @Override public Stream<Holder.Reference<T>> listElements() { return byId.values().stream(); }

    @Override public Iterator<T> iterator() { return listElements().map(Holder::value).iterator(); }

    boolean tagContains(TagKey<T> tag, Identifier id) {
        return tags.computeIfAbsent(tag.location(), tagSource).contains(id);
    }
}
