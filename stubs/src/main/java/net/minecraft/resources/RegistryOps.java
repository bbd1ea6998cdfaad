// Stand-in for Minecraft's RegistryOps: not the game, only what syrevel-relics calls.
// Another format's ops, plus the registries that codecs of registry entries look values up in.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;

/**
 * The game's RegistryOps also gives codecs an owner lookup, which they use to check that an
 * encoded holder belongs to these registries; this stub offers getter only.
 */
public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider lookup;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookup) {
        this.delegate = delegate;
        this.lookup = lookup;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookup) {
        return new RegistryOps<>(delegate instanceof RegistryOps<T> r ? r.delegate : delegate, lookup);
    }

    public <E> Optional<HolderGetter<E>> getter(ResourceKey<? extends Registry<? extends E>> registry) {
        return lookup.<E>lookup(registry).map(r -> r);
    }

    @Override public T empty() { return delegate.empty(); }
    @Override public T createNumeric(Number value) { return delegate.createNumeric(value); }
    @Override public T createByte(byte value) { return delegate.createByte(value); }
    @Override public T createShort(short value) { return delegate.createShort(value); }
    @Override public T createInt(int value) { return delegate.createInt(value); }
    @Override public T createLong(long value) { return delegate.createLong(value); }
    @Override public T createFloat(float value) { return delegate.createFloat(value); }
    @Override public T createDouble(double value) { return delegate.createDouble(value); }
    @Override public T createBoolean(boolean value) { return delegate.createBoolean(value); }
    @Override public T createString(String value) { return delegate.createString(value); }
    @Override public T createList(Stream<T> values) { return delegate.createList(values); }
    @Override public T createMap(Stream<Pair<T, T>> entries) { return delegate.createMap(entries); }
    @Override public T createMap(Map<T, T> map) { return delegate.createMap(map); }
    @Override public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
    @Override public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }
    @Override public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
    @Override public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }
    @Override public DataResult<Stream<Pair<T, T>>> getMapValues(T input) { return delegate.getMapValues(input); }
    @Override public DataResult<MapLike<T>> getMap(T input) { return delegate.getMap(input); }
    @Override public RecordBuilder<T> mapBuilder() { return new RecordBuilder.MapBuilder<>(this); }
    @Override public <U> U convertTo(DynamicOps<U> out, T input) { return delegate.convertTo(out, input); }
    @Override public String toString() { return "Registry[" + delegate + "]"; }
}
