/*
 * A tinted translucent cloud particle whose drag and lifetime depend on how fast it was launched,
 * fading in and out on each tick.
 */
package com.syrevel.relics.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;

final class RitualCloudParticle extends ParticleGlow.Sprite {
    RitualCloudParticle(ClientLevel world, double x, double y, double z, double vx, double vy, double vz,
            SpriteSet sprites, int color) {
        super(world, x, y, z, sprites.first());
        // Squared speed is compared, so 0.04 means a speed above 0.2 counts as a burst; for
        // example, velocity (0.3, 0, 0) gives 0.09, a burst with a 140 to 179 tick life.
        boolean burst = vx * vx + vy * vy + vz * vz > 0.04;
        setParticleSpeed(vx, vy, vz);
        hasPhysics = false;
        gravity = 0;
        friction = burst ? 0.98F : 0.975F;
        quadSize = 1.15F + random.nextFloat() * 0.45F;
        lifetime = burst ? 140 + random.nextInt(40) : 28 + random.nextInt(12);
        // Unpacks a 0xRRGGBB int into 0 to 1 channels, and bits above the low 24 are ignored.
        setColor(((color >> 16) & 0xFF) / 255F, ((color >> 8) & 0xFF) / 255F, (color & 0xFF) / 255F);
        ParticleGlow.track(world, this, color, 1.25, 23);
    }

    @Override public SingleQuadParticle.Layer getLayer() {
        return SingleQuadParticle.Layer.TRANSLUCENT;
    }

    @Override
    public void tick() {
        super.tick();
        float life = (float) age / lifetime;
        // Fades in over 4 ticks, then falls linearly to zero over the last three quarters of life;
        // at life 0.625 alpha is 0.92 × 0.5 = 0.46.
        alpha = 0.92F * Math.min(1F, age / 4F) * (1F - Math.max(0F, (life - 0.25F) / 0.75F));
    }
}
