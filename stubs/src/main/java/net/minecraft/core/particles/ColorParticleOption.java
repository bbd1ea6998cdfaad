// Stand-in for Minecraft's ColorParticleOption: not the game, only what syrevel-relics calls.
package net.minecraft.core.particles;

public record ColorParticleOption(ParticleType<ColorParticleOption> type, int argb) implements ParticleOptions {
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int argb) {
        return new ColorParticleOption(type, argb);
    }

    @Override public ParticleType<ColorParticleOption> getType() { return type; }
}
