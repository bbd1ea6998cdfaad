// Stand-in for Minecraft's PatchedDataComponentMap: not the game, only what syrevel-relics calls.
// An item's default components plus this stack's own changes.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Offers only get, set, remove, applyPatch, asPatch, copy and keySet, while the game's class also
 * has methods such as restorePatch and clearPatch.
 */
public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this(prototype, new LinkedHashMap<>());
    }

    private PatchedDataComponentMap(DataComponentMap prototype, Map<DataComponentType<?>, Optional<?>> patch) {
        this.prototype = prototype;
        this.patch = patch;
    }

    @SuppressWarnings("unchecked")
    @Override public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        return changed != null ? (T) changed.orElse(null) : prototype.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        T previous = get(type);
        if (value == null) return remove(type);
        if (value.equals(prototype.get(type))) patch.remove(type);
        else patch.put(type, Optional.of(value));
        return previous;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (prototype.has(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
        return previous;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyPatch(DataComponentPatch changes) {
        for (var entry : changes.entrySet()) {
            DataComponentType type = entry.getKey();
            if (entry.getValue().isPresent()) set(type, entry.getValue().get());
            else remove(type);
        }
    }

    public DataComponentPatch asPatch() {
        return patch.isEmpty() ? DataComponentPatch.EMPTY : new DataComponentPatch(new LinkedHashMap<>(patch));
    }

    public PatchedDataComponentMap copy() {
        return new PatchedDataComponentMap(prototype, new LinkedHashMap<>(patch));
    }

    @Override public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new LinkedHashSet<>(prototype.keySet());
        for (var entry : patch.entrySet()) {
            if (entry.getValue().isPresent()) keys.add(entry.getKey());
            else keys.remove(entry.getKey());
        }
        return keys;
    }

    @Override public boolean equals(Object o) {
        return o instanceof PatchedDataComponentMap other && prototype.equals(other.prototype) && patch.equals(other.patch);
    }

    @Override public int hashCode() { return prototype.hashCode() * 31 + patch.hashCode(); }
}
