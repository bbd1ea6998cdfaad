// Stand-in for Minecraft's DustParticleOptions: not the game, only what syrevel-relics calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    public Vector3f getColor() {
        return new Vector3f((color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F, (color & 0xFF) / 255.0F);
    }

    public float getScale() { return scale; }

    @Override public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
