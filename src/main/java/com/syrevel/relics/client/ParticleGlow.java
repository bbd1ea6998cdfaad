/*
 * Draws soft halos around particles on two paths that merge once per frame. Particles extending
 * Sprite record their own glow each time their quad is extracted. Any other particle is stored in
 * a bounded queue with its birth tick and fades linearly over its lifetime. At the end of
 * extraction, both sources are merged into an immutable snapshot of at most LIMIT lights. After
 * translucent terrain, that snapshot is drawn as camera-facing billboards. All of this state is
 * tied to one client level and is cleared whenever the level changes or the client disconnects.
 */
package com.syrevel.relics.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Draws soft glow halos around tracked particles.
 */
final class ParticleGlow {

	/**
	 * Caps the lights captured from sprites, the queued entries and the merged snapshot.
	 */
	private static final int LIMIT = 256;

	private record Light(Vec3 center, double radius, int color, int alpha) {}
	private record Entry(Particle particle, int color, double radius, int alpha, long born) {}

	private static final ArrayDeque<Entry> lights = new ArrayDeque<>();
	private static final List<Light> extractedSprites = new ArrayList<>();
	/**
	 * Volatile, and always replaced by a new immutable list, so the render callback reads a
	 * complete snapshot.
	 */
	private static volatile List<Light> frame = List.of();
	private static ClientLevel world;

	private ParticleGlow() {}

	/** Quad particle that records its glow while its quad is extracted. */
	abstract static class Sprite extends SingleQuadParticle {

		private int glowColor;
		private int glowStrength;
		private double glowRadius;

		Sprite(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
			super(level, x, y, z, sprite);
		}

		@Override
		protected void extractRotatedQuad(QuadParticleRenderState particles, Camera camera,
				Quaternionf rotation, float delta) {
			super.extractRotatedQuad(particles, camera, rotation, delta);
			// A glow strength of 0 means track never set a glow on this sprite.
			if (this.glowStrength == 0 || this.alpha <= 0F || extractedSprites.size() >= LIMIT) return;
			Vec3 center = new Vec3(Mth.lerp(delta, this.xo, this.x),
					Mth.lerp(delta, this.yo, this.y), Mth.lerp(delta, this.zo, this.z));
			// Only emitters within 48 blocks of the camera glow.
			if (camera.position().distanceToSqr(center) > 48D * 48D) return;
			// The radius scales with the quad's current size, and the alpha multiplies the
			// particle's fade by the strength; for example, alpha 0.5 with strength 200 gives 100.
			extractedSprites.add(new Light(center, this.glowRadius * this.getQuadSize(delta),
					this.glowColor, (int) (this.alpha * this.glowStrength)));
		}
	}

	static void track(ClientLevel level, Particle particle, int color, double radius, int alpha) {
		// Clears state left from another level before this particle is recorded.
		reset(level);
		if (particle instanceof Sprite sprite) {
			sprite.glowColor = color;
			sprite.glowRadius = radius;
			sprite.glowStrength = alpha;
			return;
		}
		// When the queue is full, the oldest entry is dropped to make room.
		if (lights.size() >= LIMIT) lights.removeFirst();
		lights.addLast(new Entry(particle, color, radius, alpha, level.getGameTime()));
	}

	private static void reset(ClientLevel level) {
		// Returning early for the same level makes reset cheap enough to call every frame.
		if (world == level) return;
		world = level;
		lights.clear();
		extractedSprites.clear();
		frame = List.of();
	}

	static void initialize() {
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset(null));
		LevelRenderEvents.END_EXTRACTION.register(ctx -> {
			Minecraft minecraft = Minecraft.getInstance();
			reset(minecraft.level);
			if (world == null || !SoftGlow.enabled()) {
				extractedSprites.clear();
				frame = List.of();
				return;
			}

			// Returns early so that no snapshot is built when nothing was tracked.
			if (extractedSprites.isEmpty() && lights.isEmpty()) {
				frame = List.of();
				return;
			}
			// Dead particles are removed before fading, so the queue only holds live emitters.
			lights.removeIf(entry -> !entry.particle.isAlive());
			float delta = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
			double gameTime = world.getGameTime() + delta;
			// Sprite lights go first; queued entries fill only the slots left below LIMIT.
			ArrayList<Light> captured = new ArrayList<>(extractedSprites);
			extractedSprites.clear();
			for (Entry entry : lights) {
				if (captured.size() >= LIMIT) break;
				int lifetime = Math.max(1, entry.particle.getLifetime());
				// Math.max(1, …) avoids dividing by zero for a lifetime of 0. For example,
				// born=100, lifetime=40 and game time 120.5 give fade 1 - 20.5/40 = 0.4875, so
				// alpha 200 becomes 97.
				double fade = Math.clamp(1D - (gameTime - entry.born) / lifetime, 0D, 1D);
				captured.add(new Light(entry.particle.getBoundingBox().getCenter(),
						entry.radius, entry.color, (int) (entry.alpha * fade)));
			}
			frame = List.copyOf(captured);
		});
		LevelRenderEvents.AFTER_TRANSLUCENT_TERRAIN.register(ctx -> {
			// Reads the volatile field once, so the whole loop works on one snapshot.
			List<Light> lights = frame;
			if (lights.isEmpty() || !SoftGlow.enabled()) return;

			CameraRenderState camera = ctx.levelState().cameraRenderState;
			SoftGlow.Billboard billboard = SoftGlow.billboard(camera.orientation);
			Vec3 cameraPos = camera.pos;
			// The identity pose is enough because light positions are made relative to the camera
			// below.
			PoseStack.Pose view = new PoseStack().last();
			var buffer = ctx.bufferSource().getBuffer(SoftGlow.layer());
			for (Light light : lights) {
				// Halos with alpha below 2 are skipped, and distance is checked again against the
				// render camera.
				if (light.alpha < 2 || cameraPos.distanceToSqr(light.center) > 48D * 48D) continue;
				Vec3 cameraRelative = light.center.subtract(cameraPos);
				billboard.halo(view, buffer, cameraRelative, light.radius, light.radius,
						light.color, light.alpha);
			}
			// Flushes the glow layer immediately, so the halos are drawn at this stage of the
			// frame.
			ctx.bufferSource().endBatch(SoftGlow.layer());
		});
	}
}
