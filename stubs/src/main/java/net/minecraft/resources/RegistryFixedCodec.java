// Stand-in for Minecraft's RegistryFixedCodec: not the game, only what syrevel-relics calls.
// A registry entry written as its id and read back through the RegistryOps' registries (or,
// without them, through the built-in registry of that key).
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * The game's codec fails with "Can't access registry" in both directions whenever the ops are not
 * RegistryOps, and on encode it checks that the holder belongs to those registries; this stub does
 * neither.
 */
public final class RegistryFixedCodec<E> implements Codec<Holder<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;

    private RegistryFixedCodec(ResourceKey<? extends Registry<E>> registryKey) {
        this.registryKey = registryKey;
    }

    public static <E> RegistryFixedCodec<E> create(ResourceKey<? extends Registry<E>> registryKey) {
        return new RegistryFixedCodec<>(registryKey);
    }

    @Override public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
        return input.unwrapKey()
                .map(key -> Identifier.CODEC.encode(key.identifier(), ops, prefix))
                .orElseGet(() -> DataResult.error(() -> "Elements from registry " + registryKey + " can't be serialized to a value"));
    }

    @SuppressWarnings("unchecked")
    @Override public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
        Optional<HolderGetter<E>> getter = ops instanceof RegistryOps<T> registryOps ? registryOps.getter(registryKey)
                : BuiltInRegistries.REGISTRIES.stream().filter(r -> r.key().equals(registryKey)).findFirst().map(r -> (HolderGetter<E>) r);
        if (getter.isEmpty()) return DataResult.error(() -> "Can't access registry " + registryKey);
        return Identifier.CODEC.decode(ops, input).flatMap(pair -> getter.get().get(ResourceKey.create(registryKey, pair.getFirst()))
                .map(holder -> DataResult.success(Pair.<Holder<E>, T>of(holder, pair.getSecond())))
                .orElseGet(() -> DataResult.error(() -> "Failed to get element " + pair.getFirst())));
    }

    @Override public String toString() { return "RegistryFixedCodec[" + registryKey + "]"; }
}
