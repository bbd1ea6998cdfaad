/*
 * Draws a rotating clock behind every visible player who carries a pocket watch, along with orbit,
 * constellation and wireframe effects. At the end of extraction it snapshots each such player into
 * a Visual: a point behind the body, the body yaw, the clock time and the animation time in
 * seconds. During submit collection it skips snapshots that are too far away or outside the
 * frustum. It fades the rest with distance, submits the body-aligned effects, then turns the clock
 * face toward the camera and layers a gear, a cross, the dial and two hands. Explicit order values
 * keep the coplanar layers stacked. Which of two layer sets is used depends on whether a shader
 * pack is active.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.item.PocketWatchItem;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Renders a clock aura in the world behind players carrying a pocket watch. */
public final class PocketWatchAura {

	private static final double MAX_DISTANCE = 48.0;
	private static final int FULL_BRIGHT = 0xF000F0;

	/**
	 * Edge of the cube used for the frustum test.
	 */
	private static final float EFFECT_DIAMETER = 10.0F;
	private static final float DIAL_RADIUS = 2.2F;
	private static final float CROSS_RADIUS = 4.32F;
	private static final float GEAR_RADIUS = 2.94F;
	/**
	 * Base height of the clock centre above the player's feet.
	 */
	private static final double CENTER_HEIGHT = 1.92;
	private static final float CROSS_BACK = 0.42F;
	private static final float GEAR_BACK = 0.58F;
	private static final double GEAR_ROTATION_SECONDS = 24.0;
	private static final double CROSS_ROTATION_SECONDS = 17.0;
	/**
	 * The hand arrays are indexed together: index 0 is the hour hand and index 1 the minute hand.
	 */
	private static final float[] HANDS_LENGTH = { 1.0120001F, 1.4520001F };
	private static final float[] HANDS_WIDTH = { 0.0750000F, 0.0550000F };
	private static final int[] HANDS_TURNS_PER_DAY = {
			PocketWatchClock.HOUR, PocketWatchClock.MINUTE };
	private static final int[] HANDS_COLOR = { 0xFFF1C8, 0xD2F7FF };

	/**
	 * worldTime drives the hands in day ticks; time is game time in seconds and drives the spin
	 * and shimmer.
	 */
	private record Visual(Vec3 center, Vec3 back, float yaw, double worldTime, double time) {}
	private static List<Visual> frame = List.of();

	private PocketWatchAura() {}

	public static void initialize() {
		PocketWatchEmission.initialize();
		LevelRenderEvents.END_EXTRACTION.register(ctx -> {
			Minecraft client = Minecraft.getInstance();
			// Cleared first so that with no level, nothing from an earlier frame is drawn.
			frame = List.of();
			if (client.level == null) return;
			float delta = client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
			double displayedTime = PocketWatchClock.time(client.level, delta);
			double animationTime = ((double) client.level.getGameTime() + delta) / 20.0;
			// The camera's own wearer is hidden in first person.
			var firstPerson = client.options.getCameraType().isFirstPerson()
					? client.getCameraEntity() : null;
			ArrayList<Visual> visuals = new ArrayList<>();
			for (AbstractClientPlayer player : client.level.players()) {
				if (player == firstPerson || !player.isAlive() || player.isSpectator()
						|| player.isInvisible() || !PocketWatchItem.carries(player)) continue;
				float yaw = Mth.rotLerp(delta, player.yBodyRotO, player.yBodyRot);
				// Negating the facing direction gives a horizontal vector pointing out of the
				// player's back.
				Vec3 back = Vec3.directionFromRotation(0.0F, yaw).scale(-1.0);
				double height = CENTER_HEIGHT
						+ Math.max(0.0, player.getBbHeight() - 1.8) * 0.45;
				Vec3 center = player.getPosition(delta).add(back.scale(0.58))
						.add(0.0, height, 0.0);
				visuals.add(new Visual(center, back, yaw, displayedTime, animationTime));
			}
			frame = List.copyOf(visuals);
		});
		LevelRenderEvents.COLLECT_SUBMITS.register(ctx -> {
			// Nothing is submitted during a shader pack's shadow pass.
			if (frame.isEmpty() || GoheiShaderCompat.isShadowPass()) return;

			CameraRenderState camera = ctx.levelState().cameraRenderState;
			boolean shader = GoheiShaderCompat.isShaderPackActive();
			SubmitNodeCollector collector = ctx.submitNodeCollector();
			for (Visual visual : frame) {
				Vec3 cameraRelative = visual.center.subtract(camera.pos);
				double distance = cameraRelative.length();
				if (distance >= MAX_DISTANCE) continue;
				// Skip auras outside the view frustum.
				if (camera.cullFrustum != null && !camera.cullFrustum
						.isVisible(AABB.ofSize(visual.center, EFFECT_DIAMETER, EFFECT_DIAMETER, EFFECT_DIAMETER))) {
					continue;
				}
				// Alpha stays full up to 36 blocks and falls to 0 at 48; a distance of 42 gives 6
				// / 12 = 0.5.
				float alpha = (float) Math.clamp((MAX_DISTANCE - distance) / (MAX_DISTANCE / 4.0), 0.0, 1.0);
				// True when the camera views the clock from behind the player, meaning the
				// camera-to-centre vector points against the back direction.
				boolean back = cameraRelative.dot(visual.back) <= 0.0;
				PoseStack face = new PoseStack();
				face.translate(cameraRelative);
				// The body-aligned rotation is pushed and popped, so the clock face below starts
				// from the translation alone.
				face.pushPose();
				face.mulPose(Axis.YP.rotationDegrees(180.0F - visual.yaw));
				PocketWatchOrbits.submit(face, collector, visual.time, alpha, distance, back, shader);
				PocketWatchConstellations.submit(face, collector, visual.time, alpha, distance, shader);
				PocketWatchWireframes.submit(face, collector, visual.time, alpha, distance, shader);
				face.popPose();
				// Turn the clock face towards the camera.
				face.mulPose(Axis.YP.rotationDegrees((back ? 180 : 0) - visual.yaw));
				// The side value is +1 when viewing from behind and -1 otherwise. It flips the
				// depth offsets and spin signs to match the 180-degree turn, so the gear and cross
				// stay on the same side of the dial as seen by the camera.
				submit(face, collector, visual, alpha, back ? 1 : -1, shader);
			}
		});
	}

	private static void submit(PoseStack pose, SubmitNodeCollector collector, Visual visual,
			float alpha, int side, boolean shader) {
		double time = visual.time;
		// The gear and cross sit slightly behind the dial.
		pose.pushPose();
		// The gear lies at 0.58 and the cross at 0.42 along local z, so the gear sits deeper than
		// the cross.
		pose.translate(0F, 0F, side * GEAR_BACK);
		// The gear and cross spin in opposite directions.
		pose.mulPose(Axis.ZP.rotation(side * rotation(time, GEAR_ROTATION_SECONDS)));
		face(pose, collector, Layers.GEAR, GEAR_RADIUS, false, time,
				alpha * 0.94F, 0, shader);
		pose.popPose();

		pose.pushPose();
		pose.translate(0F, 0F, side * CROSS_BACK);
		pose.mulPose(Axis.ZP.rotation(-side * rotation(time, CROSS_ROTATION_SECONDS)));
		// The cross alpha shimmers between about 0.926 and 1.0 times the faded alpha.
		float crossAlpha = alpha * (0.963F + 0.037F * (float) Math.sin(time * 1.6));
		face(pose, collector, Layers.CROSS, CROSS_RADIUS, false, time,
				crossAlpha, 3, shader);
		pose.popPose();

		// Coplanar layers are drawn in explicit order.
		face(pose, collector, Layers.DIAL, DIAL_RADIUS, true, time, alpha, 7, shader);

		// Orders run as gear 0–2, cross 3–5, dial 7–9 and hands 10–11. Each hand's glow is drawn
		// before its core, and both are drawn above the dial.
		for (int i = 0; i < HANDS_TURNS_PER_DAY.length; i++) {
			float length = HANDS_LENGTH[i];
			float halfWidth = HANDS_WIDTH[i];
			int glowColor = tint(HANDS_COLOR[i], alpha);
			pose.pushPose();
			// The hands sit 0.012 and 0.015 in front of the dial. They start 0.105 below the
			// pivot, so each has a short tail.
			pose.translate(0.0, 0.0, 0.012 + 0.003 * i);
			pose.mulPose(Axis.ZP.rotation(PocketWatchClock.angle(
					visual.worldTime, HANDS_TURNS_PER_DAY[i])));
			collector.order(10).submitCustomGeometry(pose,
					PocketWatchEmission.layer(Layers.HAND_GLOW, shader), (entry, buffer) -> quad(entry, buffer,
					halfWidth, -0.105F, length, glowColor));
			collector.order(11).submitCustomGeometry(pose,
					PocketWatchEmission.core(Layers.HAND, shader), (entry, buffer) -> quad(entry, buffer,
					halfWidth, -0.105F, length, glowColor));
			pose.popPose();
		}
	}

	private static float rotation(double time, double seconds) {
		// Elapsed time within one period, converted to radians; time 30 with period 24 gives 6 *
		// 2π / 24 = π/2.
		return (float) (time % seconds * (Math.PI * 2.0 / seconds));
	}

	private static void face(PoseStack pose, SubmitNodeCollector collector, Material material, float radius,
			boolean dial, double time, float alpha, int order, boolean shader) {
		int glow = tint(0xFFFFFF, alpha);
		pose.pushPose();
		if (shader) {
			// Nudge the glow slightly along the face normal, on the side given by the plane test.
			Matrix4f matrix = pose.last().pose();
			// m30–m32 are the face origin in camera space and m20–m22 its local z axis. A positive
			// dot product means that moving along +z takes the glow away from the camera, so the
			// glow ends up behind the sky layers.
			float toCamera = matrix.m30() * matrix.m20() + matrix.m31() * matrix.m21()
					+ matrix.m32() * matrix.m22();
			pose.translate(0F, 0F, Math.copySign(0.008F, toCamera));
		}
		collector.order(order).submitCustomGeometry(pose,
				PocketWatchEmission.layer(material.glow, shader), (entry, buffer) -> quad(entry, buffer,
				radius, -radius, radius, glow));
		pose.popPose();
		// With a shader pack, two masked layers draw clouds and stars at order+1 and order+2.
		// Without one, a single cosmic layer at order+1 is tinted white for the dial and black for
		// the gear and cross.
		if (shader) {
			collector.order(order + 1).submitCustomGeometry(pose, material.masked, (entry, buffer) ->
					PocketWatchSky.drawClouds(entry, buffer, radius, time, alpha, dial));
			collector.order(order + 2).submitCustomGeometry(pose, material.masked, (entry, buffer) ->
					PocketWatchSky.drawStars(entry, buffer, radius, time, alpha, dial));
		} else {
			int cosmicTint = tint(dial ? 0xFFFFFF : 0x000000, alpha);
			collector.order(order + 1).submitCustomGeometry(pose, material.cosmic, (entry, buffer) ->
					quad(entry, buffer, radius, -radius, radius, cosmicTint));
		}
	}

	private static int tint(int rgb, float alpha) {
		// Maps alpha from 0–1 to 0–255; 0.5 rounds to 128.
		return SoftGlow.tint(rgb, Math.round(255.0F * alpha));
	}

	private static void quad(PoseStack.Pose pose, VertexConsumer consumer, float halfWidth,
			float bottom, float top, int color) {
		// Corners run counter-clockwise from the top left, with UV (0,0) at the top left and (1,1)
		// at the bottom right.
		vertex(pose, consumer, -halfWidth, top, 0.0F, 0.0F, color);
		vertex(pose, consumer, -halfWidth, bottom, 0.0F, 1.0F, color);
		vertex(pose, consumer, halfWidth, bottom, 1.0F, 1.0F, color);
		vertex(pose, consumer, halfWidth, top, 1.0F, 0.0F, color);
	}

	private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, float x, float y,
			float u, float v, int color) {
		// Every vertex gets full-bright light, no overlay, and a normal along the face's +z.
		consumer.addVertex(pose, x, y, 0.0F).setColor(color).setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT)
				.setNormal(pose, 0.0F, 0.0F, 1.0F);
	}

	/**
	 * Each clock part carries its cosmic layer for the path without a shader pack, its masked
	 * layer for the shader-pack path, and its glow texture.
	 */
	private record Material(RenderType cosmic, RenderType masked, Identifier glow) {
		private Material(String name) {
			this(cosmicLayer(name),
					PocketWatchEmission.layer(EffectRenderLayers.texture(name), true),
					EffectRenderLayers.texture(name + "_glow"));
		}
	}

	private static RenderType cosmicLayer(String name) {
		Identifier texture = EffectRenderLayers.texture(name);
		// The render type is named after the texture with a "syrevel_" prefix and samples that
		// texture through the clock cosmos pipeline.
		return SupernovaRenderTypeInvoker.createCosmos("syrevel_" + name,
				PocketWatchEmission.linear(CLOCK_COSMOS_PIPELINE, texture).createRenderSetup());
	}

	/**
	 * In a nested class, these materials are created on first use, after the outer class has set
	 * CLOCK_COSMOS_PIPELINE. As outer fields declared above it, they would read it as null.
	 */
	private static final class Layers {
		private static final Material DIAL =
				new Material("eternal_clock_dial");
		private static final Material CROSS =
				new Material("eternal_clock_cross");
		private static final Material GEAR =
				new Material("eternal_clock_gear");
		/**
		 * The hand textures go through the emission layers directly rather than through a
		 * Material.
		 */
		private static final net.minecraft.resources.Identifier HAND =
				EffectRenderLayers.texture("eternal_clock_hand");
		private static final net.minecraft.resources.Identifier HAND_GLOW =
				EffectRenderLayers.texture("eternal_clock_hand_glow");
	}

	/** Translucent, non-culled cosmos pipeline for the clock textures. */
	private static final RenderPipeline CLOCK_COSMOS_PIPELINE = SupernovaPipelineInvoker.registerCosmos(RenderPipeline.builder()
			.withLocation(SyrevelRelics.id("pipeline/eternal_clock_cosmos"))
			.withVertexShader(SyrevelRelics.id("core/eternal_clock_cosmos"))
			.withFragmentShader(SyrevelRelics.id("core/eternal_clock_cosmos"))
			.withVertexFormat(RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE.getVertexFormat(),
					RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE.getVertexFormatMode())
			.withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
			.withUniform("Projection", UniformType.UNIFORM_BUFFER)
			.withUniform("Globals", UniformType.UNIFORM_BUFFER)
			.withSampler("Sampler0")
			.withCull(false)
			.withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
			.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
			.build());
}
