// Stand-in for Minecraft's DataComponentMap: not the game, only what syrevel-relics calls.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public interface DataComponentMap {
    DataComponentMap EMPTY = new Simple(Map.of());

    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    default boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    static Builder builder() {
        return new Builder();
    }

    record Simple(Map<DataComponentType<?>, Object> map) implements DataComponentMap {
        @SuppressWarnings("unchecked")
        @Override public <T> T get(DataComponentType<? extends T> type) { return (T) map.get(type); }
        @Override public Set<DataComponentType<?>> keySet() { return Collections.unmodifiableSet(map.keySet()); }
    }

    final class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            if (value == null) map.remove(type);
            else map.put(type, value);
            return this;
        }

        public Builder addAll(DataComponentMap other) {
            for (DataComponentType<?> type : other.keySet()) map.put(type, other.get(type));
            return this;
        }

        public DataComponentMap build() {
            return new Simple(new LinkedHashMap<>(map));
        }
    }
}
