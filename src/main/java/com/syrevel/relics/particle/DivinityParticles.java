/*
 * Registers the mod's simple particle types in the built-in particle registry. Each one is
 * registered from a static field initializer under an id in the mod's namespace. Calling
 * initialize loads the class, which runs every initializer in textual order. STARS groups a subset
 * of the star particles for code that picks among them.
 */
package com.syrevel.relics.particle;

import com.syrevel.relics.SyrevelRelics;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

/** Particle registry. */
public final class DivinityParticles {
    public static final SimpleParticleType BROOM_SLAM_FLASH =
            register("broom_slam_flash");
    public static final SimpleParticleType BROOM_HIT_BLUE =
            register("broom_hit_blue");
    public static final SimpleParticleType BROOM_HIT_CORE =
            register("broom_hit_core");

    public static final SimpleParticleType RITUAL_SPARK_WHITE =
            register("ritual_spark_white");
    public static final SimpleParticleType RITUAL_SPARK_BLUE =
            register("ritual_spark_blue");
    public static final SimpleParticleType RITUAL_WHITE =
            register("ritual_white");
    public static final SimpleParticleType RITUAL_BLUE =
            register("ritual_blue");
    public static final SimpleParticleType RITUAL_GOLD =
            register("ritual_gold");

    public static final SimpleParticleType YELLOW_STAR = register("yellow_star");
    public static final SimpleParticleType GREEN_STAR  = register("green_star");
    public static final SimpleParticleType SKY_STAR    = register("sky_star");
    public static final SimpleParticleType WHITE_STAR  = register("white_star");

    /**
     * SKY_STAR is left out, so the array holds three of the four star types. It is declared after
     * the star fields because static initializers run in order, and an earlier declaration would
     * capture null entries.
     */
    public static final SimpleParticleType[] STARS = {
            YELLOW_STAR, GREEN_STAR, WHITE_STAR
    };

    /**
     * Each name becomes a registry id, so every name passed here must be unique within the mod.
     */
    private static SimpleParticleType register(String name) {
        return Registry.register(
                BuiltInRegistries.PARTICLE_TYPE,
                SyrevelRelics.id(name),
                FabricParticleTypes.simple());
    }

    public static void initialize() {
        // Intentionally empty. The static initializers above run on class
        // load, registering the types. This method only forces the load.
    }
}
