// Stand-in for Fabric API's ParticleProviderRegistry: not Fabric, only what syrevel-relics calls.
// One provider per particle type; the client's ParticleEngine makes particles through them.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();
    private final Map<ParticleType<?>, Object> providers = new LinkedHashMap<>();

    private ParticleProviderRegistry() {}

    public static ParticleProviderRegistry getInstance() { return INSTANCE; }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        put(type, provider);
    }

    /** A provider that needs the type's sprites; it is made once the sprite set exists. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        put(type, factory);
    }

    private void put(ParticleType<?> type, Object provider) {
        if (providers.putIfAbsent(type, provider) != null) {
            throw new IllegalArgumentException("A particle provider is already registered for " + type);
        }
    }

    /** The registered provider of a type, made from the sprite set when it was pending; null if none. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> ParticleProvider<T> provider(ParticleType<T> type, FabricSpriteProvider sprites) {
        Object entry = providers.get(type);
        if (entry instanceof PendingParticleFactory<?> pending) {
            entry = ((PendingParticleFactory<T>) pending).create(sprites);
            providers.put(type, entry);
        }
        return (ParticleProvider<T>) entry;
    }

    public boolean has(ParticleType<?> type) { return providers.containsKey(type); }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(FabricSpriteProvider sprites);
    }
}
