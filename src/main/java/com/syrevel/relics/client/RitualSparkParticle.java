/*
 * A small spark particle in a packed RGB color that coasts under drag, ignores world light and
 * fades quickly in and out.
 */
package com.syrevel.relics.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.LightTexture;

final class RitualSparkParticle extends ParticleGlow.Sprite {
    RitualSparkParticle(ClientLevel world, double x, double y, double z, double vx, double vy, double vz,
            SpriteSet sprites, int color) {
        super(world, x, y, z, sprites.first());
        setParticleSpeed(vx, vy, vz);
        hasPhysics = false;
        gravity = 0;
        friction = 0.96F;
        quadSize = 0.65F;
        lifetime = 32 + random.nextInt(12);
        setColor(((color >> 16) & 0xFF) / 255F, ((color >> 8) & 0xFF) / 255F, (color & 0xFF) / 255F);
        ParticleGlow.track(world, this, color, 1.5, 59);
    }

    @Override public SingleQuadParticle.Layer getLayer() {
        return SingleQuadParticle.Layer.TRANSLUCENT;
    }

    /**
     * Returns full brightness regardless of the surrounding block and sky light.
     */
    @Override protected int getLightCoords(float delta) {
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public void tick() {
        super.tick();
        // Ramps in over 3 ticks and out over the last 12; with lifetime 40 at age 34, alpha is
        // min(1, 34/3) × 6/12 = 0.5.
        alpha = Math.min(1F, age / 3F) * Math.min(1F, (lifetime - age) / 12F);
    }
}
