// Stand-in for Minecraft's ParticleOptions: not the game, only what syrevel-relics calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
