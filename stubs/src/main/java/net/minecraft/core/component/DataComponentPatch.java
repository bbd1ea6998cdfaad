// Stand-in for Minecraft's DataComponentPatch: not the game, only what syrevel-relics calls.
// Each entry is either a set value or a removal (Optional.empty()) against an item's defaults.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    /** A map from component id to value; "!id" marks a removed default. Transient components are left out. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
            var builder = ops.mapBuilder();
            for (var entry : patch.map.entrySet()) {
                DataComponentType type = entry.getKey();
                if (type.isTransient()) continue;
                String id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString();
                if (entry.getValue().isPresent()) builder.add(id, type.codecOrThrow().encodeStart(ops, entry.getValue().get()));
                else builder.add("!" + id, ops.createMap(java.util.stream.Stream.empty()));
            }
            return builder.build(prefix);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Builder builder = builder();
                for (Pair<T, T> entry : (Iterable<Pair<T, T>>) entries::iterator) {
                    String key = ops.getStringValue(entry.getFirst()).result().orElse("");
                    boolean removed = key.startsWith("!");
                    Identifier id = Identifier.tryParse(removed ? key.substring(1) : key);
                    DataComponentType type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null || type.isTransient()) return DataResult.error(() -> "Unknown component: " + key);
                    if (removed) {
                        builder.remove(type);
                        continue;
                    }
                    DataResult<?> value = type.codecOrThrow().parse(ops, entry.getSecond());
                    if (value.isError()) return DataResult.error(() -> "Bad component " + key + ": " + value.error().get().message());
                    builder.set(type, value.getOrThrow());
                }
                return DataResult.success(Pair.of(builder.build(), input));
            });
        }
    };

    private final Map<DataComponentType<?>, Optional<?>> map;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Null when the patch leaves the type alone; empty when it removes it. */
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) map.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return Collections.unmodifiableSet(map.entrySet());
    }

    public DataComponentPatch forget(Predicate<DataComponentType<?>> predicate) {
        Map<DataComponentType<?>, Optional<?>> kept = new LinkedHashMap<>(map);
        kept.keySet().removeIf(predicate);
        return kept.isEmpty() ? EMPTY : new DataComponentPatch(kept);
    }

    @Override public boolean equals(Object o) {
        return o instanceof DataComponentPatch other && map.equals(other.map);
    }

    @Override public int hashCode() { return map.hashCode(); }

    /**
     * This stub prints the backing map, so a removal shows as Optional.empty, unlike Minecraft's
     * patch, which writes a removal as !type and a set value as type=>value.
     */
    @Override public String toString() { return map.toString(); }

    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            map.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return map.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(map));
        }
    }
}
