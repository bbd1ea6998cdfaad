/*
 * Registers client particle providers for the mod's particle types, after ParticleGlow is
 * initialized. Each type is bound to a constructor with a fixed RGB colour, covering broom hit and
 * slam flash particles, ritual sparks, ritual clouds, and star particles. The star particles are
 * built by the vanilla end rod provider, then recoloured and handed to ParticleGlow.track.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.particle.DivinityParticles;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.particle.EndRodParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SimpleAnimatedParticle;
import net.minecraft.core.particles.SimpleParticleType;

public final class DivinityParticleFactories {
	public static void initialize() {
		ParticleGlow.initialize();
		// Only the slam flash passes the extra trailing 3.0F argument to BroomHitParticle.
		ParticleProviderRegistry.getInstance().register(DivinityParticles.BROOM_SLAM_FLASH, sprites ->
			(type, level, x, y, z, vx, vy, vz, random) -> new BroomHitParticle(level, x, y, z, vx, vy, vz, sprites, 0xF7FFFF, true, 3.0F));
		hit(DivinityParticles.BROOM_HIT_BLUE, 0x65CAFF, false);
		hit(DivinityParticles.BROOM_HIT_CORE, 0xF0FEFF, true);
		spark(DivinityParticles.RITUAL_SPARK_WHITE, 0xFFFFFF);
		spark(DivinityParticles.RITUAL_SPARK_BLUE, 0xD8F2FF);
		cloud(DivinityParticles.RITUAL_WHITE, 0xFFFFFF);
		cloud(DivinityParticles.RITUAL_BLUE, 0xB4E8FF);
		cloud(DivinityParticles.RITUAL_GOLD, 0xFFF0BA);
		register(DivinityParticles.YELLOW_STAR, 0xFFE34D);
		register(DivinityParticles.GREEN_STAR, 0x65FF87);
		register(DivinityParticles.SKY_STAR, 0x9BDFFF);
		register(DivinityParticles.WHITE_STAR, 0xFFFFFF);
	}

	private static void hit(SimpleParticleType type, int color, boolean bright) {
		ParticleProviderRegistry.getInstance().register(type, sprites ->
			(particleType, level, x, y, z, vx, vy, vz, random) -> new BroomHitParticle(level, x, y, z, vx, vy, vz, sprites, color, bright));
	}

	private static void spark(SimpleParticleType type, int color) {
		ParticleProviderRegistry.getInstance().register(type, sprites ->
			(particleType, level, x, y, z, vx, vy, vz, random) -> new RitualSparkParticle(level, x, y, z, vx, vy, vz, sprites, color));
	}

	private static void cloud(SimpleParticleType type, int color) {
		ParticleProviderRegistry.getInstance().register(type, sprites ->
			(particleType, level, x, y, z, vx, vy, vz, random) -> new RitualCloudParticle(level, x, y, z, vx, vy, vz, sprites, color));
	}

	private static void register(SimpleParticleType type, int color) {
		ParticleProviderRegistry.getInstance().register(type, sprites -> {
			// One end rod provider is built per sprite set and reused for every star of that type.
			EndRodParticle.Provider factory = new EndRodParticle.Provider(sprites);
			return (particleType, level, x, y, z, vx, vy, vz, random) -> {
				// The casts below hold only while the end rod provider returns a
				// SimpleAnimatedParticle; otherwise spawning throws ClassCastException. The colour
				// is split into channels, so 0xFFE34D gives 1.0, 0.89 and 0.30.
				Particle particle = factory.createParticle(particleType, level, x, y, z, vx, vy, vz, random);
				((SimpleAnimatedParticle) particle).setColor(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F, (color & 0xFF) / 255.0F);
				((SimpleAnimatedParticle) particle).setFadeColor(color);
				ParticleGlow.track(level, particle, color, 0.21D, 66);
				return particle;
			};
		});
	}
}
