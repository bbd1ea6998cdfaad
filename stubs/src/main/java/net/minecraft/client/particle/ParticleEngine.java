// Stand-in for Minecraft's ParticleEngine: not the game, only what syrevel-relics calls.
// Makes particles through the providers registered for their types and keeps the live ones;
// tick() ages them and drops the dead. Nothing is drawn. Each type's sprite set holds one 16x16
// sprite named after the type (the stand-in loads no particle textures).
package net.minecraft.client.particle;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private static final Identifier ATLAS = Identifier.withDefaultNamespace("textures/atlas/particles.png");
    private final List<Particle> particles = new ArrayList<>();
    private final Map<ParticleType<?>, FabricSpriteProvider> spriteSets = new HashMap<>();
    private final RandomSource random = RandomSource.create();
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    /** A particle from the type's provider, added to the live ones; null when the type has no provider. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double xd, double yd, double zd) {
        if (level == null) return null;
        var type = (ParticleType<T>) options.getType();
        ParticleProvider<T> provider = ParticleProviderRegistry.getInstance().provider(type, spriteSet(type));
        if (provider == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd, random);
        if (particle != null) add(particle);
        return particle;
    }

    public void add(Particle particle) { particles.add(particle); }

    public List<Particle> particles() { return Collections.unmodifiableList(particles); }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) {
            particle.tick();
            if (!particle.isAlive()) particles.remove(particle);
        }
    }

    private FabricSpriteProvider spriteSet(ParticleType<?> type) {
        return spriteSets.computeIfAbsent(type, t -> {
            Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(t);
            Identifier name = id == null ? Identifier.withDefaultNamespace("missingno") : id.withPrefix("particle/");
            var sprite = new TextureAtlasSprite(ATLAS, new SpriteContents(name, 16, 16, new NativeImage(16, 16, true)), 16, 16, 0, 0);
            return new SingleSprite(List.of(sprite));
        });
    }

    private record SingleSprite(List<TextureAtlasSprite> getSprites) implements FabricSpriteProvider {
        @Override public TextureAtlasSprite get(int age, int lifetime) { return getSprites.get(age * (getSprites.size() - 1) / Math.max(1, lifetime)); }
        @Override public TextureAtlasSprite get(RandomSource random) { return getSprites.get(random.nextInt(getSprites.size())); }
        @Override public TextureAtlasSprite first() { return getSprites.getFirst(); }
    }
}
