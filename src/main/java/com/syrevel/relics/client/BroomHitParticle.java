package com.syrevel.relics.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.phys.Vec3;

/**
 * A single burst piece: a textured quad that flies out of the strike point, slows,
 * shrinks and fades. Core pieces also trigger a light flash.
 */
final class BroomHitParticle extends ParticleGlow.Sprite {

    /**
     * Base size; tick rescales quadSize from it every tick.
     */
    private final float size;
    /** Whether this is the large central flash rather than a spark. */
    private final boolean core;

    BroomHitParticle(ClientLevel world, double x, double y, double z,
                     double vx, double vy, double vz,
                     SpriteSet sprites, int color, boolean core) {
        this(world, x, y, z, vx, vy, vz, sprites, color, core, 1f);
    }

    BroomHitParticle(ClientLevel world, double x, double y, double z,
                     double vx, double vy, double vz,
                     SpriteSet sprites, int color, boolean core, float sizeMult) {
        super(world, x, y, z, sprites.first());
        this.core = core;
        if (core) {
            BroomEffectLights.flash(world, new Vec3(x, y, z));
        }

        this.setParticleSpeed(vx, vy, vz);
        this.hasPhysics = false;          // sparks fly through blocks
        this.gravity = 0f;
        // Velocity is multiplied by 0.82 each tick, so after ten ticks about 14% of the launch
        // speed remains.
        this.friction = 0.82f;
        // The core is 1.9 and sparks are 0.22 to 0.46, both multiplied by sizeMult.
        this.size = (core ? 1.9f : 0.22f + this.random.nextFloat() * 0.24f) * sizeMult;
        this.quadSize = this.size;
        // The core lives 14 ticks and sparks live 16 to 20.
        this.lifetime = core ? 14 : 16 + this.random.nextInt(5);

        // Color is packed as 0xRRGGBB, and bits above 23 are ignored.
        this.setColor(((color >> 16) & 0xFF) / 255f,
                ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f);

        ParticleGlow.track(world, this, color,
                core ? 1.18 : 1.8, core ? 49 : 98);
    }

    @Override
    public SingleQuadParticle.Layer getLayer() {
        return SingleQuadParticle.Layer.TRANSLUCENT;
    }

    /**
     * 0xF000F0 packs block and sky light at level 15.
     */
    @Override
    protected int getLightCoords(float partialTick) {
        // Always full brightness.
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public void tick() {
        super.tick();
        // life runs from 1 to 0. A spark with lifetime 16 at age 12 has life 0.25, alpha 0.5 and
        // 0.625 of base size. The core keeps alpha 0.76 until half its life.
        float life = Math.max(0f, 1f - (float) this.age / this.lifetime);
        // The core grows and fades late; sparks fade early and shrink.
        this.alpha = core ? 0.76f * Math.min(1f, life * 2f) : (float) Math.sqrt(life);
        this.quadSize = size * (core ? 0.85f + 0.35f * (1f - life) : 0.5f + 0.5f * life);
    }
}
