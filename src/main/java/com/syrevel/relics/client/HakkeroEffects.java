/*
 * Draws client-side beam-cast effects in two stages linked by the volatile frame snapshot. extract
 * runs at the end of level extraction. It builds one Cast per beam of each player whose beam is
 * active, turns beams that disappeared into fading afterglows, and publishes an immutable list.
 * submit runs while submits are collected. It reads that list and, for each cast within range,
 * queues a main translucent layer, an optional soft-glow layer, a flow layer once charged, and
 * cached magic circles. The maps, afterglow list and caches used between frames are cleared
 * whenever the client level object changes. A per-cast detail level, built from distance,
 * projection and a shared budget, is passed to every drawing helper as fidelity.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.entity.CelestialSigil;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.skill.HakkeroBeam;
import com.syrevel.relics.skill.HakkeroCastRules;
import com.syrevel.relics.skill.HakkeroPerformanceRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Holds only static state, and every method is static; the nested records carry per-frame data
 * between the two stages.
 */
public final class HakkeroEffects {

	/**
	 * These are 24-bit RGB values with no alpha byte, because vertex ORs the alpha into the top
	 * byte; any entry above 0xFFFFFF would corrupt the alpha.
	 */
	private static final int[] SAND_COLORS = {
			0xFF9DCD, 0xFFE988, 0x9EFFAC,
			0x8DEEFF, 0xC3A0FF, 0xFFB88C
	};

	/**
	 * Beam particles pick an entry by index modulo the eight entries, so every eighth particle
	 * starts again at white.
	 */
	private static final int[] BEAM_COLORS = {
			0xFFFFFF, 0xFF9DCD, 0xFFE988, 0x9EFFAC,
			0x8DEEFF, 0xC3A0FF, 0xFFB88C, 0xFFFFFF
	};

	/**
	 * Written only by extract and read once per call by submit. The reference is volatile and
	 * always points at a List.copyOf result or List.of(), so a reader gets a complete list.
	 */
	private static volatile List<Cast> frame = List.of();

	/**
	 * Hooks extract into END_EXTRACTION and submit into COLLECT_SUBMITS; nothing is drawn until
	 * this has run.
	 */
	public static void initialize() {
		LevelRenderEvents.END_EXTRACTION.register(HakkeroEffects::extract);
		LevelRenderEvents.COLLECT_SUBMITS.register(HakkeroEffects::submit);
	}

	private static void extract(LevelExtractionContext context) {
		Minecraft client = Minecraft.getInstance();
		// Compares the level by reference. On any change, including to or from null, the casts,
		// afterglows, thread cache and random cache from the old level are dropped so no effect
		// leaks into the new one.
		if (world != client.level) {
			activeCasts.clear();
			afterglows.clear();
			HakkeroBeamThreads.clear();
			HakkeroRandomCache.clear();
			frame = List.of();
			world = client.level;
		}
		// With no level loaded, an empty frame is published so submit returns at once.
		if (client.level == null) {
			frame = List.of();
			return;
		}
		float partialTick = client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
		// Game time in ticks plus the partial tick; afterglow start and expiry are measured on
		// this scale.
		double time = client.level.getGameTime() + partialTick;
		List<Cast> casts = new ArrayList<>();
		HashSet<Long> activeBeams = new HashSet<>();
		for (AbstractClientPlayer player : client.level.players()) {
			if (!HakkeroBeam.active(player)) continue;
			for (int index = 0; index < HakkeroBeam.beamCount(player); index++) {
				// stoppedAge is -1 for a live beam, opacity is full, the body point sits 0.9 above
				// the player's feet, and only beam index 0 is marked primary.
				Cast cast = new Cast(HakkeroBeam.beamOrigin(player, partialTick, index),
						HakkeroBeam.direction(player, partialTick, index),
						player.getPosition(partialTick).add(0.0, 0.9, 0.0),
						HakkeroBeam.visualAge(player, partialTick),
						player.getId(),
						1.0F,
						HakkeroBeam.profile(player).length(),
						HakkeroBeam.profile(player).radius(),
						-1.0F,
						index == 0,
						HakkeroBeam.origin(player, partialTick));
				// Player id in the upper bits, beam index in the lowest bit
				long key = ((long) player.getId() << 1) | index;
				casts.add(cast);
				// For player id 5, beams 0 and 1 get keys 10 and 11. The map keeps the newest Cast
				// for each key, so the last seen geometry is what fades out when the beam stops.
				activeCasts.put(key, cast);
				activeBeams.add(key);
			}
		}
		// Beams that stopped this frame keep fading out as afterglows
		activeCasts.entrySet().removeIf(entry -> {
			if (activeBeams.contains(entry.getKey())) return false;
			// The afterglow starts at the current interpolated time; the key is removed so the
			// same beam is not turned into an afterglow twice.
			afterglows.add(new Afterglow(entry.getValue(), time));
			return true;
		});
		// Afterglows expire after 12 ticks, matching the divisor of the fade below.
		afterglows.removeIf(glow -> time - glow.started >= 12.0);
		for (Afterglow glow : afterglows) {
			Cast cast = glow.cast;
			// Clamped so a time earlier than the start still gives full opacity.
			double elapsed = Math.max(0.0, time - glow.started);
			double fade = elapsed / 12.0;
			// Opacity is 1 minus smoothstep of the elapsed fraction. At 3 ticks, fade 0.25 gives
			// 0.156 and opacity about 0.84; at 6 ticks, fade 0.5 gives opacity 0.5.
			float opacity = (float) (1.0 - fade * fade * (3.0 - 2.0 * fade));
			// A beam that stopped while still charging keeps its frozen age; a charged beam keeps
			// animating, with its age advanced by the elapsed time.
			float age = cast.age < HakkeroCastRules.VISUAL_CHARGE_TICKS ? cast.age : (float) (cast.age + elapsed);
			// The original age goes into stoppedAge, which marks the copy as stopped for the
			// drawing helpers.
			casts.add(new Cast(cast.origin, cast.direction, cast.body,
					age, cast.seed, opacity, cast.length, cast.radius,
					cast.age, cast.primary, cast.emitter));
		}
		frame = List.copyOf(casts);
	}

	private static void submit(LevelRenderContext context) {
		List<Cast> casts = frame;
		// Nothing is drawn during the shader shadow pass.
		if (casts.isEmpty() || GoheiShaderCompat.isShadowPass()) return;
		Vec3 camera = context.levelState().cameraRenderState.pos;
		// The camera orientation turns the unit X and Y axes into world-space right and up
		// vectors, which are used for billboards and camera-facing rings.
		Quaternionf rotation = new Quaternionf(context.levelState().cameraRenderState.orientation);
		Vector3f right = rotation.transform(new Vector3f(1.0F, 0.0F, 0.0F));
		Vector3f up = rotation.transform(new Vector3f(0.0F, 1.0F, 0.0F));
		Vec3 cameraRight = new Vec3(right.x, right.y, right.z);
		Vec3 cameraUp = new Vec3(up.x, up.y, up.z);
		LocalPlayer localPlayer = Minecraft.getInstance().player;
		double projection = HakkeroVisualLod.projectionScale();
		// When softGlow is true, the glow layer is submitted and draw skips its flat disks,
		// leaving the halos in drawGlow to replace them.
		boolean softGlow = !GoheiShaderCompat.usesCameraSpaceHands();
		int casters = 0;
		// Counts casts not owned by the local player, afterglows included; with no local player,
		// every cast counts.
		for (Cast cast : casts)
			if (localPlayer == null || cast.seed != localPlayer.getId()) casters++;
		// Other players' beams share a fixed detail budget
		double casterShare = Math.min(1.0, 3.0 / Math.max(1, casters));
		for (Cast cast : casts) {
			// Projects the camera onto the beam axis and clamps the result to the segment, giving
			// the nearest beam point. This is a true distance along the axis only when direction
			// has unit length.
			double range = Math.clamp(camera.subtract(cast.origin).dot(cast.direction), 0.0, cast.length);
			double distance = camera.distanceTo(cast.origin.add(cast.direction.scale(range)));
			// Casts whose nearest point is more than 128 blocks away are not submitted at all.
			if (distance > 128.0) continue;
			// The fade runs from 0 at 16 blocks to 1 at 80 blocks.
			double fade = Math.clamp((distance - 16.0) / 64.0, 0.0, 1.0);
			// Detail is capped by a smoothstep ramp down to 0.25 at 80 blocks; at 48 blocks the
			// fade is 0.5 and the cap is 0.625. The result is then scaled by the caster share
			// unless the cast is the local player's own, so it never exceeds 1.
			double level = Math.min(HakkeroPerformanceRules.detail(cast.radius, distance, projection),
					1.0 - 0.75 * fade * fade * (3.0 - 2.0 * fade))
					* (localPlayer != null && cast.seed == localPlayer.getId() ? 1.0 : casterShare);
			// All geometry is built relative to the cast origin. The stack moves that origin to
			// its camera-relative position, and cameraOffset is the inverse, used for per-particle
			// distance checks.
			PoseStack stack = new PoseStack();
			stack.translate(cast.origin.subtract(camera));
			Vec3 cameraOffset = camera.subtract(cast.origin);
			SubmitNodeCollector collector = context.submitNodeCollector();
			// castLight scales every vertex alpha by the cast opacity and its RGB by
			// CORE_BRIGHTNESS.
			collector.submitCustomGeometry(stack, EffectRenderLayers.translucent(CelestialSigil.WHITE),
					(entry, sink) -> draw(entry, castLight(sink, cast.opacity), cast,
							cameraRight, cameraUp, level, cameraOffset, projection, softGlow));
			// The glow layer is drawn once charged, or earlier for the primary beam after 3 ticks.
			// Its wrapper uses brightness 1, so only the alpha is scaled, by GLOW_STRENGTH.
			if (softGlow && (cast.age >= HakkeroCastRules.VISUAL_CHARGE_TICKS || (cast.primary && cast.age > 3.0F)))
				collector.order(1).submitCustomGeometry(stack, SoftGlow.layer(),
						(entry, sink) -> drawGlow(entry, new LightVertices(sink, GLOW_STRENGTH, 1.0F), cast, cameraRight, cameraUp, cameraOffset, level));
			if (cast.age >= HakkeroCastRules.VISUAL_CHARGE_TICKS) {
				// Builds a frame around the beam: side is direction crossed with world up, falling
				// back to +X when the beam is nearly vertical and the cross product vanishes;
				// beamUp completes the frame.
				Vec3 axis = cast.direction.cross(new Vec3(0, 1, 0));
				if (axis.lengthSqr() < 0.001) axis = new Vec3(1, 0, 0);
				Vec3 side = axis.normalize();
				Vec3 beamUp = side.cross(cast.direction).normalize();
				context.submitNodeCollector().submitCustomGeometry(stack, HakkeroFlowPalette.flow(),
						(entry, sink) -> HakkeroBeamThreads.drawFlow(entry, castLight(sink, cast.opacity), cast.direction, side,
								beamUp, cameraRight.cross(cameraUp), cast.seed, cast.age, cast.stoppedAge,
								cast.length, cast.radius, level, effectDensity(cast), camera.subtract(cast.origin)));
			}
			// Magic circles are submitted for every in-range cast, charging or not, with the
			// emitter given relative to the origin.
			HakkeroMagicCircles.submitCached(stack, context.submitNodeCollector(), cast.direction, cast.age,
					cast.radius, cast.primary, cast.emitter.subtract(cast.origin), level, cast.opacity);
		}
	}

	/**
	 * seed is the caster's entity id. It is compared against the local player and multiplied into
	 * every random-sequence key. stoppedAge is negative while live and otherwise holds the age at
	 * which the beam stopped.
	 */
	private record Cast(Vec3 origin, Vec3 direction, Vec3 body, float age, int seed, float opacity,
			double length, double radius, float stoppedAge, boolean primary, Vec3 emitter) {}

	/**
	 * started is in interpolated game ticks, on the same scale as the time computed in extract.
	 */
	private record Afterglow(Cast cast, double started) {}

	/**
	 * Alpha multiplier for every vertex in the soft-glow layer.
	 */
	static final float GLOW_STRENGTH = 0.88F;
	/**
	 * RGB multiplier for the main and flow layers, applied through castLight.
	 */
	private static final float CORE_BRIGHTNESS = 0.96F;
	private static final Map<Long, Cast> activeCasts = new HashMap<>();
	private static final List<Afterglow> afterglows = new ArrayList<>();
	/**
	 * Used only for reference comparison against the client level.
	 */
	private static Object world;

	/**
	 * Copies both matrices into a fresh stack before translating, so the caller's pose is left
	 * unchanged and draw can return to beamPose.
	 */
	private static PoseStack.Pose shiftedPose(PoseStack.Pose pose, Vec3 offset) {
		PoseStack stack = new PoseStack();
		stack.last().pose().set(pose.pose());
		stack.last().normal().set(pose.normal());
		stack.translate(offset);
		return stack.last();
	}

	/**
	 * Three tiers by radius: up to 0.901 gives 0.65, at least the SUPERNOVA radius gives 4.2, and
	 * anything between gives 2.4. The 0.001 margins keep radii equal to those bounds inside their
	 * tier.
	 */
	private static double effectDensity(Cast cast) {
		return cast.radius <= 0.901 ? 0.65
				: cast.radius >= HakkeroBeam.SUPERNOVA.radius() - 0.001 ? MAX_EFFECT_DENSITY : 2.4;
	}

	/**
	 * Uses the same three radius tiers as effectDensity, giving 1.0, 1.4 and 1.7 for how far core
	 * effects reach.
	 */
	private static double effectSpread(Cast cast) {
		return cast.radius <= 0.901 ? 1.0
				: cast.radius >= HakkeroBeam.SUPERNOVA.radius() - 0.001 ? 1.7 : 1.4;
	}

	static final double MAX_EFFECT_DENSITY = 4.2;

	/**
	 * Only the fractional part is used as the hue, so 2.25 and 0.25 give the same color; the alpha
	 * byte from HSBtoRGB is masked off.
	 */
	private static int rainbow(double value) {
		return Color.HSBtoRGB((float) (value - Math.floor(value)), 0.80F, 1.0F) & 0xFFFFFF;
	}

	/**
	 * Every vertex is full-bright, samples the texture center, has no overlay and an upward
	 * normal. alpha must stay within 0 to 255 and rgb within 24 bits, since they are packed by
	 * shift and OR.
	 */
	private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, Vec3 position, int rgb, int alpha) {
		consumer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
				.setColor((alpha << 24) | rgb)
				.setUv(0.5F, 0.5F)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(LightTexture.FULL_BRIGHT)
				.setNormal(pose, 0.0F, 1.0F, 0.0F);
	}

	/**
	 * Emits one quad as top, right, bottom, left points. width extends along side and height along
	 * up, so unequal values give a thin bar.
	 */
	static void diamond(PoseStack.Pose pose, VertexConsumer consumer,
			Vec3 center, Vec3 side, Vec3 up, double width, double height, int rgb, int alpha) {
		vertex(pose, consumer, center.add(up.scale(height)), rgb, alpha);
		vertex(pose, consumer, center.add(side.scale(width)), rgb, alpha);
		vertex(pose, consumer, center.subtract(up.scale(height)), rgb, alpha);
		vertex(pose, consumer, center.subtract(side.scale(width)), rgb, alpha);
	}

	/**
	 * 48 segments cover a full turn, since the angle reaches 2π at index 48. Each segment is a
	 * degenerate quad of center, rim, rim, center, with full alpha at the center and zero at the
	 * rim, giving a radial falloff around the pose origin.
	 */
	private static void disk(PoseStack.Pose pose, VertexConsumer consumer, Vec3 side, Vec3 up,
			double radius, int rgb, int alpha) {
		for (int index = 0; index < 48; index++) {
			double first = Math.PI * index / 24.0;
			double second = Math.PI * (index + 1) / 24.0;
			vertex(pose, consumer, Vec3.ZERO, rgb, alpha);
			vertex(pose, consumer, side.scale(Math.cos(first) * radius)
					.add(up.scale(Math.sin(first) * radius)), rgb, 0);
			vertex(pose, consumer, side.scale(Math.cos(second) * radius)
					.add(up.scale(Math.sin(second) * radius)), rgb, 0);
			vertex(pose, consumer, Vec3.ZERO, rgb, alpha);
		}
	}

	private static Vec3 radial(Vec3 side, Vec3 up, double angle, double radius) {
		return side.scale(Math.cos(angle) * radius).add(up.scale(Math.sin(angle) * radius));
	}

	/**
	 * Builds the main translucent layer. charged is negative while the cast is still charging, and
	 * only the magic circles are drawn unconditionally.
	 */
	private static void draw(PoseStack.Pose pose, VertexConsumer consumer, Cast cast,
			Vec3 cameraRight, Vec3 cameraUp, double fidelity, Vec3 cameraOffset,
			double projectionScale, boolean softGlow) {
		double age = cast.age;
		double charged = age - HakkeroCastRules.VISUAL_CHARGE_TICKS;
		HakkeroMagicCircles.draw(pose, consumer, cast.direction, age, cast.radius, cast.primary,
				cast.emitter.subtract(cast.origin), fidelity);
		// Afterglows, which have opacity below 1, skip every primary effect and the particle beam,
		// and keep only the textured beam once charged.
		if (cast.opacity < 1.0F) {
			if (charged >= 0) {
				Vec3 right = cast.direction.cross(new Vec3(0, 1, 0));
				if (right.lengthSqr() < 0.001) right = new Vec3(1, 0, 0);
				right = right.normalize();
				Vec3 up = right.cross(cast.direction).normalize();
				texturedBeam(pose, consumer, cast, right, up, cameraRight.cross(cameraUp),
						fidelity, cameraOffset);
			}
			return;
		}
		Vec3 faceCamera = cameraRight.cross(cameraUp);
		// The primary branch moves the pose to the emitter; the beam pose is saved here and
		// restored afterwards.
		PoseStack.Pose beamPose = pose;
		if (cast.primary) {
			pose = shiftedPose(pose, cast.emitter.subtract(cast.origin));
			coreSparks(pose, consumer, cast, cameraRight, cameraUp, fidelity);
			muzzleFlares(pose, consumer, cast, fidelity);
			// The sequence length is 5000 × max(1, density). Each particle reads five values and
			// fidelity never exceeds 1, so at most 1000 × density particles fit. For density 2.4,
			// 2400 charging particles use all 12000 values.
			HakkeroRandomCache.Cursor constellation = HakkeroRandomCache.sequence(cast.seed * 7919L,
					(int) Math.ceil(5_000.0 * Math.max(1.0, effectDensity(cast))));
			// There are 1000 particles per unit of detail and density while charging, and 480
			// after.
			for (int index = 0, count = (int) ((charged < 0 ? 1_000 : 480) * fidelity * effectDensity(cast)); index < count; index++) {
				// Each particle cycles its progress from 0 to 1 at a shared rate, offset by its
				// own random start.
				double progress = (age * 0.035 + constellation.nextDouble()) % 1.0;
				double angle = constellation.nextDouble() * Math.PI * 2.0
						+ age * (0.035 + constellation.nextDouble() * 0.04);
				double radius = (0.35 + constellation.nextDouble() * 1.7) * (1.0 - progress * 0.8);
				double height = (constellation.nextDouble() - 0.5) * 2.5;
				// The ring is centered on the body point, relative to the emitter. Scaling by up
				// to 70% as progress rises pulls particles in toward the emitter while the radius
				// also shrinks, so they spiral inward.
				Vec3 world = cast.body.subtract(cast.emitter)
						.add(Math.cos(angle) * radius, height, Math.sin(angle) * radius)
						.scale(1.0 - progress * 0.7);
				double size = 0.0035 + index % 5 * 0.0011;
				// The sine makes each particle fade in and out over its cycle, peaking at 245
				// midway.
				int alpha = (int) (245.0 * Math.sin(Math.PI * progress));
				// Every fourth particle is white; the others rotate through the palette, shifting
				// by one every 9 ticks.
				int rgb = index % 4 == 0 ? 0xFFFFFF : SAND_COLORS[Math.floorMod(index + (int) (age / 9.0), SAND_COLORS.length)];
				// The particle position is relative to the emitter, so the emitter offset is added
				// back before measuring against cameraOffset, which is relative to the origin.
				alpha *= HakkeroPerformanceRules.grain(size, cameraOffset.distanceTo(world.add(cast.emitter.subtract(cast.origin))), projectionScale);
				if (alpha > 2) BroomAura.drawSand(pose, consumer, world, size, rgb, alpha, faceCamera);
			}

			// The core cubes and disks appear at 25 ticks and reach full size 0.8 at 38 ticks.
			if (age > 25.0) {
				double core = 0.8 * Math.min(1.0, (age - 25.0) / 13.0);
				cube(pose, consumer, 0.105 * core, age * 0.075, age * 0.100, 0xFFF6CC, 255);
				cube(pose, consumer, 0.145 * core, -age * 0.055, age * 0.065, 0xFFF1AB, 65);
				// The wide disk is drawn only without soft glow; otherwise drawGlow draws a halo
				// in its place.
				if (!softGlow) disk(pose, consumer, cameraRight, cameraUp, 0.38 * core, 0xFFE8A0, 130);
				disk(pose, consumer, cameraRight, cameraUp, 0.095 * core, 0xFFFFFF, 235);
			}

			// The flash spans the last 5 ticks before full charge, from charged = -5 up to, but
			// not including, 0.
			double birth = charged + 5.0;
			if (birth >= 0 && birth < 5.0) {
				double progress = birth / 5.0;
				// An ease-out curve from 0.08 to 1; at progress 0.5 the radius is 0.08 + 0.92 ×
				// 0.75 = 0.77.
				double ringRadius = 0.08 + 0.92 * (1.0 - Math.pow(1.0 - progress, 2.0));
				// The flash stays fully opaque until progress 2/3, then falls linearly to 0.
				double fade = Math.min(1.0, (1.0 - progress) * 3.0);
				double phiRotation = progress * Math.PI * 0.72;

				Vec3 horizontalAxis = cameraRight.scale(Math.cos(phiRotation)).add(cameraUp.scale(Math.sin(phiRotation)));
				Vec3 verticalAxis = cameraUp.scale(Math.cos(phiRotation)).subtract(cameraRight.scale(Math.sin(phiRotation)));
				if (!softGlow) {
					disk(pose, consumer, cameraRight, cameraUp, 3.5 * ringRadius,
							0xEDFFFF, (int) (220.0 * fade));
				}
				// Two crossed thin diamonds, one long on each axis, form a star cross that turns
				// by up to 0.72π during the flash.
				diamond(pose, consumer, Vec3.ZERO, horizontalAxis, verticalAxis,
						0.10 * ringRadius, 5.0 * ringRadius, 0xFFFFFF, (int) (255.0 * fade));
				diamond(pose, consumer, Vec3.ZERO, horizontalAxis, verticalAxis,
						5.0 * ringRadius, 0.10 * ringRadius, 0xFFFFFF, (int) (255.0 * fade));

				// Two concentric rings of 64 quads: a wide faint tube at alpha 65 and a thin
				// bright one at alpha 245.
				for (int layer = 0; layer < 2; layer++) {
					double major = 3.6 * ringRadius;
					double tube = (layer == 0 ? 0.075 : 0.023) * ringRadius;
					int alpha = (int) ((layer == 0 ? 65 : 245) * fade);
					for (int index = 0; index < 64; index++) {
						double first = Math.PI * index / 32.0;
						double second = Math.PI * (index + 1) / 32.0;
						vertex(pose, consumer, radial(cameraRight, cameraUp, first, major - tube), 0xEDFFFF, alpha);
						vertex(pose, consumer, radial(cameraRight, cameraUp, second, major - tube), 0xEDFFFF, alpha);
						vertex(pose, consumer, radial(cameraRight, cameraUp, second, major + tube), 0xEDFFFF, alpha);
						vertex(pose, consumer, radial(cameraRight, cameraUp, first, major + tube), 0xEDFFFF, alpha);
					}
				}
			}
		}
		pose = beamPose;

		// The particle and textured beam are drawn only once charging has finished.
		if (charged < 0) return;

		Vec3 side = cast.direction.cross(new Vec3(0, 1, 0));
		if (side.lengthSqr() < 0.001) side = new Vec3(1, 0, 0);
		side = side.normalize();
		Vec3 up = side.cross(cast.direction).normalize();
		double beamLength = cast.length;
		// Each particle reads exactly five values in a fixed order, so adding or reordering reads
		// changes every particle after it.
		HakkeroRandomCache.Cursor beamField = HakkeroRandomCache.sequence(cast.seed * 104_729L,
				(int) Math.ceil(13_200.0 * Math.max(1.0, effectDensity(cast))));
		for (int index = 0, count = (int) (2_200.0 * fidelity * effectDensity(cast)); index < count; index++) {
			double seed = beamField.nextDouble();
			// Particles loop along the beam at speeds varying between 0.006 and 0.012 per charged
			// tick.
			double progress = (seed + charged * (0.006 + beamField.nextDouble() * 0.006)) % 1.0;

			double angle = beamField.nextDouble() * Math.PI * 2.0
					+ charged * (0.025 + beamField.nextDouble() * 0.035);
			double radius = cast.radius + 0.035 + beamField.nextDouble() * 0.65;
			radius += 0.06 * Math.sin(charged * 0.12 + index);
			// The taper narrows the particle cloud to the thin tip near the origin.
			radius *= beamTaper(progress * beamLength);
			Vec3 world = cast.direction.scale(progress * beamLength)
					.add(radial(side, up, angle, radius));
			double size = 0.0035 + index % 5 * 0.0011;
			// The fade ramps in over the first 1/35 of the length, fades over the last 7 to 10
			// blocks, and grows in over the first 3 charged ticks, since (charged + 1) / 4 reaches
			// 1 at 3.
			double tailFade = Math.min(1.0, progress * 35.0)
					* beamEndFade(progress * beamLength, angle, age, beamLength)
					* Math.min(1.0, (charged + 1.0) / 4.0);
			// A per-particle flicker keeps alpha between 75% and 100% of the faded value.
			int alpha = (int) (245.0 * tailFade * (0.75 + 0.25 * Math.sin(charged * 0.18 + index * 1.7)));
			alpha *= HakkeroPerformanceRules.grain(size, cameraOffset.distanceTo(world), projectionScale);
			if (alpha > 2) BroomAura.drawSand(pose, consumer, world, size, BEAM_COLORS[index % BEAM_COLORS.length], alpha, faceCamera);
		}

		texturedBeam(pose, consumer, cast, side, up, faceCamera, fidelity, cameraOffset);
	}

	/**
	 * Eases out from 0.08 at phase 0 to 1 at phase 1, and matches the ring radius used in draw.
	 */
	private static double flashGrowth(double phase) {
		return 0.08 + 0.92 * (1.0 - Math.pow(1.0 - phase, 2.0));
	}

	/**
	 * Soft-glow counterpart to draw. The emitter halo and flash halos apply only to a live primary
	 * cast past 25 ticks, and the beam glow follows once charged.
	 */
	private static void drawGlow(PoseStack.Pose pose, VertexConsumer consumer, Cast cast,
			Vec3 cameraRight, Vec3 cameraUp, Vec3 cameraOffset, double fidelity) {
		HakkeroMagicCircles.drawGlow(pose, consumer, cast.direction, cast.age, cast.radius,
				cast.primary, cast.emitter.subtract(cast.origin), fidelity, cast.opacity);
		double charged = cast.age - HakkeroCastRules.VISUAL_CHARGE_TICKS;
		if (cast.primary && cast.stoppedAge < 0 && cast.age > 25.0F) {
			Vec3 origin = cast.emitter.subtract(cast.origin);
			// The halo grows to a diameter of 0.5 over the 13 ticks after age 25, in step with the
			// core in draw.
			double diameter = 0.50 * Math.clamp((cast.age - 25.0F) / 13.0F, 0.0F, 1.0F);
			SoftGlow.halo(pose, consumer, origin,
					cameraRight.scale(diameter), cameraUp.scale(diameter),
					0xFFE299, 145);
			double birth = charged + 5.0;
			if (birth >= 0 && birth < 5.0) {
				double progress = birth / 5.0;
				double ringRadius = flashGrowth(progress);
				double fade = Math.min(1.0, (1.0 - progress) * 3.0);
				double rotation = progress * Math.PI * 0.72;
				Vec3 squareRight = cameraRight.scale(Math.cos(rotation)).add(cameraUp.scale(Math.sin(rotation)));
				Vec3 squareUp = cameraUp.scale(Math.cos(rotation)).subtract(cameraRight.scale(Math.sin(rotation)));
				// Replaces the wide disk and crossed diamonds of the main layer, with the same
				// growth, fade and rotation.
				SoftGlow.halo(pose, consumer, origin, cameraRight.scale(3.5 * ringRadius),
						cameraUp.scale(3.5 * ringRadius), 0xEDFFFF, (int) (175.0 * fade));
				SoftGlow.halo(pose, consumer, origin, squareRight.scale(4.9 * ringRadius),
						squareUp.scale(0.19 * ringRadius), 0xF9FFFF, (int) (170.0 * fade));
				SoftGlow.halo(pose, consumer, origin, squareRight.scale(0.19 * ringRadius),
						squareUp.scale(4.9 * ringRadius), 0xF9FFFF, (int) (170.0 * fade));
			}
		}
		if (charged < 0) return;
		// Moves the stop age onto the charged time base; for example, stoppedAge 40 ticks past the
		// charge time becomes 40. -1 keeps the live marker.
		double stopped = cast.stoppedAge < 0 ? -1.0 : cast.stoppedAge - HakkeroCastRules.VISUAL_CHARGE_TICKS;
		// The glow keeps at least 55% of the cast opacity even at zero detail.
		HakkeroBeamThreads.drawGlow(pose, consumer, cast.direction, charged, stopped,
				cast.length, cast.radius, cast.age,
				cast.opacity * (0.55 + 0.45 * fidelity), cameraOffset, cameraRight);
	}

	private static void texturedBeam(PoseStack.Pose pose, VertexConsumer consumer, Cast cast,
			Vec3 side, Vec3 up, Vec3 faceCamera, double fidelity,
			Vec3 cameraOffset) {
		HakkeroBeamThreads.draw(pose, consumer, cast.direction, side, up, faceCamera, cast.seed,
				cast.age, cast.stoppedAge, cast.length, cast.radius, fidelity,
				effectDensity(cast), cameraOffset);
	}

	/**
	 * Smoothstep of the remaining distance over a softness of 7 to 10 blocks that varies with
	 * angle and age. At length 40, progress 36 and softness 8, the fraction is 0.5 and the result
	 * is 0.5.
	 */
	private static double beamEndFade(double progress, double angle, double age, double length) {
		double softness = 8.5 + 1.5 * Math.sin(angle * 3.0 + age * 0.09);
		double fade = Math.clamp((length - progress) / softness, 0.0, 1.0);
		return fade * fade * (3.0 - 2.0 * fade);
	}

	/**
	 * Returns 0.045 at the origin and 1.0 from 2 blocks on; at 1 block the taper is 0.5 and the
	 * result is 0.5225.
	 */
	static double beamTaper(double progress) {
		double taper = Math.clamp(progress / 2.0, 0.0, 1.0);
		// Smootherstep from a thin tip to full width over the first two blocks
		return 0.045 + 0.955 * taper * taper * taper * (taper * (taper * 6.0 - 15.0) + 10.0);
	}

	/**
	 * Three sine braids together change the radius by at most ±13.7%. The tail widens by up to 18%
	 * as the end fade drops to zero.
	 */
	private static double beamRadius(double radius, double progress, double angle, double age, double length) {
		double origin = beamTaper(progress);
		double braid = 0.075 * Math.sin(progress * 0.80 - age * 0.32 + angle * 3.0)
				+ 0.040 * Math.sin(progress * 1.70 - age * 0.63 - angle * 5.0)
				+ 0.022 * Math.sin(progress * 3.20 - age * 0.91 + angle * 9.0);
		double tailOpen = 1.0 + 0.18 * (1.0 - beamEndFade(progress, angle, age, length));
		return radius * origin * (1.0 + braid) * tailOpen;
	}

	/**
	 * Mixes five fixed colors using weights from sharpened sine waves of the swirl and angle; the
	 * 0.001 term keeps the divisor above zero. Shader mode squares the colored weights, shrinks
	 * white, then subtracts 72% of the smallest channel and scales by 0.88 to deepen saturation.
	 */
	static int beamTint(double progress, double age, double angle, boolean shader) {
		double swirl = progress * 0.48 - age * 0.14;
		double threads = swirl + 1.10 * Math.sin(angle * 3.0 + swirl * 0.7)
				+ 0.50 * Math.sin(swirl * 1.9 - angle * 2.0);
		double blue = Math.pow(0.5 + 0.5 * Math.sin(threads + Math.sin(angle * 2.0)), 3.0);
		double pink = Math.pow(0.5 + 0.5 * Math.sin(threads * 1.37 - angle * 3.0 + 2.1), 3.0);
		double gold = Math.pow(0.5 + 0.5 * Math.sin(threads * 0.83 + angle * 4.0 + 4.3), 5.0) * 0.65;
		double green = Math.pow(0.5 + 0.5 * Math.sin(threads * 1.71 - angle + 1.2), 5.0) * 0.45;
		double white = Math.pow(0.5 + 0.5 * Math.sin(threads * 2.13 + angle * 5.0), 8.0) * 0.70;
		if (shader) {
			blue *= blue;
			pink *= pink;
			gold *= gold;
			green *= green;
			white *= 0.18;
		}
		double weight = blue + pink + gold + green + white + 0.001;
		int red = (int) ((blue * 65.0 + pink * 255.0 + gold * 255.0 + green * 105.0 + white * 255.0) / weight);
		int grn = (int) ((blue * 235.0 + pink * 75.0 + gold * 215.0 + green * 255.0 + white * 255.0) / weight);
		int bl = (int) ((blue * 255.0 + pink * 235.0 + gold * 70.0 + green * 145.0 + white * 255.0) / weight);
		if (shader) {
			int floor = Math.min(red, Math.min(grn, bl));
			red = (int) Math.clamp((red - floor * 0.72) * 0.88, 0.0, 255.0);
			grn = (int) Math.clamp((grn - floor * 0.72) * 0.88, 0.0, 255.0);
			bl = (int) Math.clamp((bl - floor * 0.72) * 0.88, 0.0, 255.0);
		}
		return red << 16 | grn << 8 | bl;
	}

	/**
	 * Flares start at age 30 and reach full strength at 40. Each flare repeats every 18 ticks,
	 * offset 2.7 ticks per index, and shows only in the first 40% of its cycle. It is reseeded per
	 * cycle, so each appearance gets a new angle and length.
	 */
	private static void muzzleFlares(PoseStack.Pose pose, VertexConsumer consumer, Cast cast, double fidelity) {
		double startup = Math.clamp((cast.age - 30.0F) / 10.0F, 0.0F, 1.0F);
		if (startup <= 0) return;
		double spread = effectSpread(cast);
		Vec3 side = cast.direction.cross(new Vec3(0, 1, 0));
		if (side.lengthSqr() < 0.001) side = new Vec3(1, 0, 0);
		side = side.normalize();
		Vec3 up = side.cross(cast.direction).normalize();
		int[] hues = { 0xFF65BE, 0xFFB45D, 0xF5F29C, 0xB5FF9B, 0xFFC9E9 };
		for (int index = 0, count = (int) (5.0 * effectDensity(cast) * fidelity); index < count; index++) {
			double time = (cast.age + index * 2.7) / 18.0;
			long birth = (long) Math.floor(time);
			double age = time - birth;
			if (age > 0.40) continue;
			double life = age / 0.40;
			HakkeroRandomCache.Cursor random = HakkeroRandomCache.sequence(cast.seed * 8191L + index * 65_537L + birth * 7_919L, 64);
			double angle = random.nextDouble() * Math.PI * 2.0;
			Vec3 outward = side.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
			Vec3 tangent = side.scale(-Math.sin(angle)).add(up.scale(Math.cos(angle)));
			// The flare's inner end starts far out and moves in toward the axis as life advances,
			// while its length shrinks to zero.
			double start = 0.015 + 1.45 * spread * (1.0 - life * life);
			double length = (0.35 + random.nextDouble() * 0.60) * (1.0 - life) * startup * spread;
			double width = (0.022 + random.nextDouble() * 0.035) * startup * Math.sqrt(spread);
			double curve = 0.0;
			// Alpha ramps in over the first 1/12 of life and decays as (1 - life) raised to 0.7.
			int alpha = (int) (250.0 * startup * Math.min(1.0, life * 12.0) * Math.pow(1.0 - life, 0.7));
			// Three passes: a wide halo at 1.8 width and one sixth alpha, a colored body, and a
			// thin near-white core.
			for (int layer = 0; layer < 3; layer++) {
				double layerWidth = layer == 0 ? 1.8 : layer == 1 ? 1.0 : 0.30;
				int rgb = layer == 2 ? 0xFFFFF4 : hues[index % hues.length];
				int layerAlpha = layer == 0 ? alpha / 6 : alpha;
				// Eight segments with width following sin raised to 0.8 pinch to zero at both
				// ends; the offset along the beam direction grows quadratically, bending the flare
				// forward.
				for (int segment = 0; segment < 8; segment++) {
					double start0 = segment / 8.0;
					double start1 = (segment + 1) / 8.0;
					Vec3 near0 = outward.scale(start + length * start0)
							.add(tangent.scale(Math.sin(start0 * Math.PI) * curve))
							.add(cast.direction.scale(0.03 + 0.18 * start0 * start0));
					Vec3 near1 = outward.scale(start + length * start1)
							.add(tangent.scale(Math.sin(start1 * Math.PI) * curve))
							.add(cast.direction.scale(0.03 + 0.18 * start1 * start1));
					double width0 = width * Math.pow(Math.sin(start0 * Math.PI), 0.80) * layerWidth;
					double width1 = width * Math.pow(Math.sin(start1 * Math.PI), 0.80) * layerWidth;
					Vec3[] corners = {
							near0.subtract(tangent.scale(width0)),
							near1.subtract(tangent.scale(width1)),
							near1.add(tangent.scale(width1)),
							near0.add(tangent.scale(width0))
					};
					// Emit both windings so the quad shows from either side
					for (int corner = 0; corner < 4; corner++) {
						vertex(pose, consumer, corners[corner], rgb, layerAlpha);
					}
					for (int corner = 3; corner >= 0; corner--) {
						vertex(pose, consumer, corners[corner], rgb, layerAlpha);
					}
				}
			}
		}
	}

	/**
	 * Draws three passes around the emitter: jagged arcs, blinking stars and falling sparks. arcs
	 * is a smoothstep of charge progress, and opacity ramps in over the first 4 ticks.
	 */
	private static void coreSparks(PoseStack.Pose pose, VertexConsumer consumer, Cast cast,
			Vec3 cameraRight, Vec3 cameraUp, double fidelity) {
		double age = cast.age;
		double charging = Math.clamp(age / HakkeroCastRules.VISUAL_CHARGE_TICKS, 0.0, 1.0);
		double opacity = Math.clamp(age / 4.0, 0.0, 1.0);
		double arcs = charging * charging * (3.0 - 2.0 * charging);
		double spread = effectSpread(cast);
		Vec3 faceCamera = cameraRight.cross(cameraUp);
		// Arc count is 18 per unit of detail and density while charging, and 26 after.
		int arcCount = (int) ((age < HakkeroCastRules.VISUAL_CHARGE_TICKS ? 18 : 26) * effectDensity(cast) * fidelity);
		for (int index = 0; index < arcCount; index++) {
			double time = age + index * 0.73;
			// Each arc lives 5 ticks, offset 0.73 ticks per index, and is reseeded at every cycle
			// so its shape changes each time it reappears.
			long birth = (long) Math.floor(time / 5.0);
			double fade = time / 5.0 - birth;
			HakkeroRandomCache.Cursor random = HakkeroRandomCache.sequence(cast.seed * 7919L + index * 104_729L + birth * 31_337L, 64);
			Vec3 direction = new Vec3(random.nextDouble() * 2.0 - 1.0,
					random.nextDouble() * 2.0 - 1.0, random.nextDouble() * 2.0 - 1.0).normalize();
			double length = (0.18 + random.nextDouble() * 0.55) * (0.65 + 1.35 * arcs) * spread;
			int alpha = (int) (245.0 * opacity * Math.sin(Math.PI * fade));
			// The first test wins: index 12 gets the pale color, 3 and 9 get orange, and 5 gets
			// gold.
			int rgb = index % 4 == 0 ? 0xFFF1BD : index % 3 == 0 ? 0xFF992E : 0xFFD45A;
			Vec3 previous = direction.scale(0.04);
			for (int node = 1; node <= 6; node++) {
				double along = node / 6.0;
				// The last node has no jitter, so the arc ends exactly at its full length along
				// the chosen direction.
				double snap = node == 6 ? 0.0 : 0.085 * (1.0 + 0.55 * arcs) * (1.0 - along * 0.4);
				Vec3 current = direction.scale(length * along).add(
						(random.nextDouble() - 0.5) * snap,
						(random.nextDouble() - 0.5) * snap,
						(random.nextDouble() - 0.5) * snap);
				sparkLine(pose, consumer, previous, current, faceCamera, 0.0038, rgb, alpha);
				// Even-numbered arcs fork once at the middle node, with a thinner line at three
				// quarters alpha.
				if (node == 3 && index % 2 == 0) {
					double branch = 0.23 * (1.0 + arcs) * spread;
					Vec3 end = current.add((random.nextDouble() - 0.5) * branch,
							(random.nextDouble() - 0.5) * branch,
							(random.nextDouble() - 0.5) * branch);
					sparkLine(pose, consumer, current, end, faceCamera, 0.0021, rgb, alpha * 3 / 4);
				}
				previous = current;
			}
		}

		int starCount = (int) (42.0 * Math.max(1.0, effectDensity(cast)));
		for (int index = 0; index < starCount; index++) {
			// Spreads skip thresholds across indices so lower detail removes evenly spaced stars.
			// At fidelity 0.5, index 1 (17/43 ≈ 0.40) is kept and index 2 (34/43 ≈ 0.79) is
			// skipped.
			if (index * 17 % 43 / 43.0 >= fidelity) continue;
			if (effectDensity(cast) < 1.0 && index % 3 == 0) continue;
			// Within each block of 42, indices 0 to 23 are four-point stars, 24 to 33 are
			// five-point stars, and 34 to 41 are larger colored five-point stars.
			int kind = index % 42;
			boolean fivePoint = kind >= 24;
			boolean sevenColor = kind >= 34;
			// Stars live 14 ticks, offset 0.77 ticks per index, and drift outward on an ease-out
			// curve.
			double time = (age + index * 0.77) / 14.0;
			long birth = (long) Math.floor(time);
			double life = time - birth;
			HakkeroRandomCache.Cursor random = HakkeroRandomCache.sequence(cast.seed * 524_287L + index * 8_191L + birth * 97L, 64);
			Vec3 direction = new Vec3(random.nextDouble() * 2.0 - 1.0,
					random.nextDouble() * 2.0 - 1.0, random.nextDouble() * 2.0 - 1.0).normalize();
			double distance = (0.5 + random.nextDouble() * 2.4) * (1.0 - Math.pow(1.0 - life, 2.0)) * spread;
			Vec3 center = direction.scale(distance);
			double radius = (fivePoint ? 0.09 + Math.pow(random.nextDouble(), 2.0) * 0.18
					: 0.025 + Math.pow(random.nextDouble(), 2.0) * 0.12) * (1.0 - life * 0.60);
			radius *= Math.sqrt(spread) * (sevenColor ? 1.5 : 1.0);
			int rgb = sevenColor ? Color.HSBtoRGB((float) ((index - 34) * 0.137 + birth * 0.173), 0.65F, 1.0F) & 0xFFFFFF : 0xFFFFFF;
			int alpha = (int) (255.0 * opacity * Math.min(1.0, life * 12.0) * Math.pow(1.0 - life, 1.3));
			double roll = random.nextDouble() * Math.PI + life * 0.7;
			Vec3 right = cameraRight.scale(Math.cos(roll)).add(cameraUp.scale(Math.sin(roll)));
			Vec3 up = cameraUp.scale(Math.cos(roll)).subtract(cameraRight.scale(Math.sin(roll)));
			// Segments alternate between the full radius and the tip ratio, so 10 segments make
			// five points and 8 make four.
			int side = fivePoint ? 10 : 8;
			double tip = fivePoint ? 0.24 : 0.23;
			for (int layer = 0; layer < 2; layer++) {
				for (int point = 0; point < side; point++) {
					double start = point * Math.PI * 2.0 / side;
					double end = (point + 1) * Math.PI * 2.0 / side;
					double layerScale = layer == 0 ? 1.7 : 1.0;
					double startRadius = radius * layerScale * (point % 2 == 0 ? 1.0 : tip);
					double endRadius = radius * layerScale * (point % 2 == 0 ? tip : 1.0);
					Vec3 startPoint = center.add(right.scale(Math.cos(start) * startRadius))
							.add(up.scale(Math.sin(start) * startRadius));
					Vec3 endPoint = center.add(right.scale(Math.cos(end) * endRadius))
							.add(up.scale(Math.sin(end) * endRadius));
					int layerAlpha = layer == 0 ? alpha / 5 : alpha;
					// Each triangle is emitted as a degenerate quad of center, start, end, center.
					vertex(pose, consumer, center, rgb, layerAlpha);
					vertex(pose, consumer, startPoint, rgb, layerAlpha);
					vertex(pose, consumer, endPoint, rgb, layerAlpha);
					vertex(pose, consumer, center, rgb, layerAlpha);
				}
			}
		}

		// Sparks live 11 ticks, fly outward, drop by 0.18 × life squared, and fade as (1 - life)
		// squared.
		int sparkCount = (int) (120.0 * effectDensity(cast) * fidelity);
		for (int index = 0; index < sparkCount; index++) {
			double time = age + index * 0.618;
			long birth = (long) Math.floor(time / 11.0);
			double life = time / 11.0 - birth;
			HakkeroRandomCache.Cursor random = HakkeroRandomCache.sequence(cast.seed * 65_537L + index * 8_191L + birth * 97L, 64);
			Vec3 direction = new Vec3(random.nextDouble() * 2.0 - 1.0,
					random.nextDouble() * 2.0 - 1.0, random.nextDouble() * 2.0 - 1.0).normalize();
			double distance = life * (0.35 + random.nextDouble() * 0.85) * spread;
			Vec3 position = direction.scale(distance).add(0, -0.18 * life * life, 0);
			int alpha = (int) (255.0 * opacity * (1.0 - life) * (1.0 - life));
			int rgb = index % 3 == 0 ? 0xFFFFFF : index % 2 == 0 ? 0xFFE8AB : 0xB9F4FF;
			Vec3 tail = position.subtract(direction.scale(0.02 + 0.07 * (1.0 - life)));
			sparkLine(pose, consumer, tail, position, faceCamera, 0.0035, rgb, alpha);
			BroomAura.drawSand(pose, consumer, position, 0.0045, rgb, alpha, faceCamera);
		}
	}

	/**
	 * Widens the segment perpendicular to both itself and the view direction, so it faces the
	 * camera. Three passes draw a 3× faint halo, the base color and a 0.32× white core, each
	 * emitted in both windings.
	 */
	static void sparkLine(PoseStack.Pose pose, VertexConsumer consumer, Vec3 start, Vec3 end,
			Vec3 faceCamera, double width, int rgb, int alpha) {
		Vec3 outward = end.subtract(start).cross(faceCamera).normalize();
		for (int layer = 0; layer < 3; layer++) {
			Vec3 side = outward.scale(width * (layer == 0 ? 3.0 : layer == 1 ? 1.0 : 0.32));
			int color = layer == 2 ? 0xFFFFFF : rgb;
			int opacity = layer == 0 ? alpha / 5 : alpha;
			Vec3[] corners = {
					start.subtract(side), end.subtract(side),
					end.add(side), start.add(side)
			};
			for (int index = 0; index < 4; index++) {
				vertex(pose, consumer, corners[index], color, opacity);
			}
			for (int index = 3; index >= 0; index--) {
				vertex(pose, consumer, corners[index], color, opacity);
			}
		}
	}

	/**
	 * Bits 0, 1 and 2 of the corner index choose the sign of x, y and z. The corners are rotated
	 * by the given X and Y angles and a fixed 0.35 on Z, and each of the six faces is emitted as a
	 * quad.
	 */
	private static void cube(PoseStack.Pose pose, VertexConsumer consumer,
			double radius, double rotationX, double rotationY, int rgb, int alpha) {
		Quaternionf rotation = new Quaternionf().rotationXYZ((float) rotationX, (float) rotationY, 0.35F);
		Vec3[] vertices = new Vec3[8];
		for (int index = 0; index < 8; index++) {
			Vector3f rotated = rotation.transform(new Vector3f(
					(float) ((index & 1) == 0 ? -radius : radius),
					(float) ((index & 2) == 0 ? -radius : radius),
					(float) ((index & 4) == 0 ? -radius : radius)));
			vertices[index] = new Vec3(rotated.x, rotated.y, rotated.z);
		}
		int[][] faces = {
				{0, 2, 3, 1}, {4, 5, 7, 6}, {0, 4, 6, 2},
				{1, 3, 7, 5}, {0, 1, 5, 4}, {2, 6, 7, 3}
		};
		for (int[] face : faces) {
			for (int index : face) vertex(pose, consumer, vertices[index], rgb, alpha);
		}
	}
	/**
	 * Forwards vertex data unchanged except color: RGB is scaled by brightness only when it is
	 * below 1, and alpha is multiplied by opacity, so alpha 200 at 0.88 becomes 176. The four-int
	 * setColor goes through the packed form so both paths are adjusted.
	 */
	private record LightVertices(VertexConsumer delegate, float opacity, float brightness) implements VertexConsumer {
		@Override
		public VertexConsumer addVertex(float x, float y, float z) { delegate.addVertex(x, y, z); return this; }
		@Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { return setColor(ARGB.color(alpha, red, green, blue)); }
		@Override public VertexConsumer setColor(int color) {
			int adjusted = brightness < 1.0F ? ARGB.scaleRGB(color, brightness) : color;
			delegate.setColor((adjusted & 0xFF_FF_FF) | ((int) ((color >>> 24) * opacity) << 24));
			return this;
		}
		@Override public VertexConsumer setUv(float u, float v) { delegate.setUv(u, v); return this; }
		@Override public VertexConsumer setUv1(int u, int v) { delegate.setUv1(u, v); return this; }
		@Override public VertexConsumer setUv2(int u, int v) { delegate.setUv2(u, v); return this; }
		@Override public VertexConsumer setNormal(float x, float y, float z) { delegate.setNormal(x, y, z); return this; }
		@Override public VertexConsumer setLineWidth(float width) { delegate.setLineWidth(width); return this; }
	}
	/**
	 * Wraps a sink for the main and flow layers with the cast opacity and CORE_BRIGHTNESS.
	 */
	static VertexConsumer castLight(VertexConsumer sink, float opacity) { return new LightVertices(sink, opacity, CORE_BRIGHTNESS); }
}
