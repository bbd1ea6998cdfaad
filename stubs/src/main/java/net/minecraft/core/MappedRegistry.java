// Stand-in for Minecraft's MappedRegistry: not the game, only what syrevel-relics calls.
// A map keyed by id; an id registers once. A registry made with a source fills a missing key on
// demand from it (data-driven registries read the mod's entries from data files that way).
// Tags come from the tag source (by default the tag files on the classpath), read once per tag.
// Lookups may run on worker threads too, so the maps are read and filled under the registry's lock.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new java.util.IdentityHashMap<>();
    private final Map<Identifier, Optional<Set<Identifier>>> tags = new java.util.HashMap<>();
    private final Function<Identifier, T> source;
    private Function<Identifier, Set<Identifier>> tagSource;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Function<Identifier, T> source) {
        this.key = key;
        this.source = source;
        this.tagSource = tag -> TagLoader.load(key, tag);
    }

    /** Where tag members come from: the ids in the tag, or null when there is no such tag. */
    public synchronized void setTagSource(Function<Identifier, Set<Identifier>> tagSource) {
        this.tagSource = tagSource;
        this.tags.clear();
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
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

    @Override public synchronized Optional<Holder.Reference<T>> get(Identifier id) {
        var holder = byId.get(id);
        if (holder == null && source != null) {
            T value = source.apply(id);
            if (value != null) holder = register(ResourceKey.create(key, id), value);
        }
        return Optional.ofNullable(holder);
    }

    @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        return members(tag.location()).map(ids -> new HolderSet.Named<>(tag, () -> {
            List<Holder<T>> holders = new java.util.ArrayList<>();
            for (Identifier id : ids) get(id).ifPresent(holders::add);
            return holders;
        }));
    }

    @Override public T getValue(Identifier id) {
        return get(id).map(Holder.Reference::value).orElse(null);
    }

    @Override public T getValue(ResourceKey<T> entryKey) {
        return getValue(entryKey.identifier());
    }

    @Override public synchronized Identifier getKey(T value) {
        var holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    @Override public synchronized Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override public synchronized Holder<T> wrapAsHolder(T value) {
        var holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override public synchronized boolean containsKey(Identifier id) { return byId.containsKey(id); }

    @Override public synchronized Set<Identifier> keySet() { return java.util.Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet())); }

    @Override public synchronized Stream<Holder.Reference<T>> listElements() { return List.copyOf(byId.values()).stream(); }

    @Override public Iterator<T> iterator() { return listElements().map(Holder::value).iterator(); }

    private synchronized Optional<Set<Identifier>> members(Identifier tag) {
        return tags.computeIfAbsent(tag, t -> Optional.ofNullable(tagSource.apply(t)));
    }

    boolean tagContains(TagKey<T> tag, Identifier id) {
        return members(tag.location()).map(ids -> ids.contains(id)).orElse(false);
    }
}
