// Stand-in for Minecraft's ParticleType: not the game, only what syrevel-relics calls.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    /** The stand-in's particle engine has no limit for a type to override. */
    protected ParticleType(boolean overrideLimiter) {}
}
