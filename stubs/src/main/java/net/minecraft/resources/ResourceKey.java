// Stand-in for Minecraft's ResourceKey: not the game, only what syrevel-relics calls.
package net.minecraft.resources;

import java.util.Objects;
import net.minecraft.core.Registry;

/**
 * Unlike the game, which interns keys, each create here makes a new object that is compared by
 * registry and id, so two equal keys need not be ==.
 */
public final class ResourceKey<T> {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");
    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return new ResourceKey<>(registry.identifier, id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return new ResourceKey<>(ROOT, id);
    }

    public Identifier identifier() { return identifier; }
    public Identifier registry() { return registryName; }

    public boolean isFor(ResourceKey<? extends Registry<?>> registry) {
        return registryName.equals(registry.identifier());
    }

    @SuppressWarnings("unchecked")
    public <E> java.util.Optional<ResourceKey<E>> cast(ResourceKey<? extends Registry<E>> registry) {
        return isFor(registry) ? java.util.Optional.of((ResourceKey<E>) this) : java.util.Optional.empty();
    }

    @Override public String toString() { return "ResourceKey[" + registryName + " / " + identifier + "]"; }
    @Override public boolean equals(Object o) {
        return o instanceof ResourceKey<?> other && registryName.equals(other.registryName) && identifier.equals(other.identifier);
    }
    @Override public int hashCode() { return Objects.hash(registryName, identifier); }
}
