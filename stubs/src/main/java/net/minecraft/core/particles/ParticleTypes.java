// Stand-in for Minecraft's ParticleTypes: not the game, only what syrevel-relics calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers only some of the game's particle types, each under the minecraft namespace.
 */
public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", false);
    public static final SimpleParticleType CLOUD = register("cloud");
    public static final ParticleType<DustParticleOptions> DUST = register("dust", false);
    public static final ParticleType<BlockParticleOption> DUST_PILLAR = register("dust_pillar", false);
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark");
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType EXPLOSION = register("explosion");
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter");
    public static final SimpleParticleType FLAME = register("flame");
    public static final ParticleType<ColorParticleOption> FLASH = register("flash", false);
    public static final SimpleParticleType GUST_EMITTER_SMALL = register("gust_emitter_small");
    public static final SimpleParticleType PORTAL = register("portal");
    public static final SimpleParticleType SMALL_FLAME = register("small_flame");
    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame");
    public static final SimpleParticleType WHITE_SMOKE = register("white_smoke");

    private ParticleTypes() {}

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new SimpleParticleType(false));
    }

    private static <T extends ParticleOptions> ParticleType<T> register(String name, boolean overrideLimiter) {
        // These anonymous types carry no codec or stream codec, unlike the game's ParticleType
        // subclasses, which must supply both.
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new ParticleType<T>(overrideLimiter) {});
    }
}
