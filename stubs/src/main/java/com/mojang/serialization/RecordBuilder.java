// Stand-in for DataFixerUpper's RecordBuilder: not the library, only what syrevel-relics calls.
// Collects the fields a map codec writes, then merges them into the prefix value.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, T value);

    RecordBuilder<T> add(String key, DataResult<T> value);

    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    DataResult<T> build(T prefix);

    default RecordBuilder<T> add(String key, T value) {
        return add(ops().createString(key), value);
    }

    default <E> RecordBuilder<T> add(String key, E value, Encoder<E> encoder) {
        return add(key, encoder.encodeStart(ops(), value));
    }

    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final List<Pair<T, T>> entries = new ArrayList<>();
        private final List<Supplier<String>> errors = new ArrayList<>();

        public MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        @Override public DynamicOps<T> ops() { return ops; }

        @Override public RecordBuilder<T> add(T key, T value) {
            entries.add(Pair.of(key, value));
            return this;
        }

        @Override public RecordBuilder<T> add(String key, DataResult<T> value) {
            value.partialResult().ifPresent(v -> add(key, v));
            value.error().ifPresent(e -> errors.add(e.messageSupplier()));
            return this;
        }

        @Override public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            result.error().ifPresent(e -> errors.add(e.messageSupplier()));
            return this;
        }

        /**
         * Unlike DataFixerUpper, whose builder starts empty again after each build, this stub
         * keeps its entries and errors, so building twice writes the earlier fields and errors
         * again.
         */
        @Override public DataResult<T> build(T prefix) {
            Stream<Pair<T, T>> merged = entries.stream();
            if (prefix != null && !prefix.equals(ops.empty())) {
                var existing = ops.getMapValues(prefix);
                if (existing.isError()) return DataResult.error(() -> "Not a map: " + prefix, prefix);
                merged = Stream.concat(existing.getOrThrow(), merged);
            }
            T built = ops.createMap(merged);
            if (errors.isEmpty()) return DataResult.success(built);
            List<Supplier<String>> copy = List.copyOf(errors);
            return DataResult.error(() -> String.join("; ", copy.stream().map(Supplier::get).toList()), built);
        }
    }
}
