/*
 * Draws a celestial portal block entity as a disc of rotating vortex texture, framed by glowing
 * bands and a thin cylindrical edge wall, centred 1.5 blocks up. extractRenderState copies the
 * block's facing axis and a time value into State, and submit reads only that State. submit turns
 * the ring to match the axis and draws the edge once. It then draws the face twice, the second
 * copy turned 180° about Y, so the portal shows from both sides. Each piece goes to the queue with
 * its own order value: edge -1, vortex 0, rim -1, glow bands 3 and soft glow 4.
 */
package com.syrevel.relics.client.render.block;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.block.CelestialPortalBlockEntity;
import com.syrevel.relics.client.SoftGlow;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

public final class CelestialPortalRenderer implements BlockEntityRenderer<CelestialPortalBlockEntity, CelestialPortalRenderer.State> {
	private static final Identifier VORTEX =
			SyrevelRelics.id("textures/entity/celestial_portal_vortex.png");
	private static final Identifier LIGHT =
			SyrevelRelics.id("textures/entity/celestial_portal_light.png");

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(CelestialPortalBlockEntity entity, State state, float delta,
			Vec3 camera,
			ModelFeatureRenderer.CrumblingOverlay overlay) {
		BlockEntityRenderer.super.extractRenderState(entity, state, delta, camera, overlay);
		state.facingAxis = entity.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING).getAxis();
		// Game time wraps at 24000 ticks, and the partial tick is added for smooth motion. 24000 ×
		// 1.2° is 28800°, exactly 80 turns, so the vortex angle shows no jump at the wrap. At tick
		// 100 with delta 0.5 the vortex sits at 120.6°. With no level the time is 0.
		state.time = entity.getLevel() == null ? 0.0F : (entity.getLevel().getGameTime() % 24000L) + delta;
	}

	/**
	 * The ring reaches 1.5 blocks from the centre, well past the block's own bounds, so it keeps
	 * rendering even when the block origin is off-screen.
	 */
	public boolean shouldRenderOffScreen() {
		return true;
	}

	public int getViewDistance() {
		return 96;
	}

	@Override
	public void submit(State render, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState camera) {
		matrices.pushPose();
		// Centres the ring horizontally in the block and lifts it 1.5 up, so the 1.5-radius ring
		// spans from the block's base to 3 blocks high.
		matrices.translate(0.5D, 1.5D, 0.5D);
		// The face is built in the XY plane with its normal along +Z; X-facing blocks turn it 90°
		// about Y.
		if (render.facingAxis == Direction.Axis.X) matrices.mulPose(Axis.YP.rotationDegrees(90.0F));
		sideWall(matrices, queue);
		// Draw the face on both sides of the ring.
		for (int side : new int[] {-1, 1}) {
			matrices.pushPose();
			if (side < 0) {
				matrices.mulPose(Axis.YP.rotationDegrees(180.0F));
			}
			// The vortex square sits at depth 0.061, just in front of the 0.060 edge-wall plane.
			layer(matrices, queue, 1.48F, render.time * 1.2F, 0.061F, 0xFFFFFFFF);
			// Order -1 uses the cutout type and paints a solid rim from 1.435 to 1.5.
			lightBand(matrices, queue, 1.435F, 1.500F, 0.060F, 0xFFFFE8AF, 0xFFFFE8AF, -1);
			// These three bands split the same span at z 0.065. Alpha fades in over the inner
			// band, holds at 0x9A in the middle one, then fades out over the outer band.
			lightBand(matrices, queue, 1.435F, 1.461F, 0.065F, 0x00FFF1BE, 0x70FFF1BE, 3);
			lightBand(matrices, queue, 1.461F, 1.477F, 0.065F, 0x9AFFF2C6, 0x9AFFF2C6, 3);
			lightBand(matrices, queue, 1.477F, 1.500F, 0.065F, 0x70FFF1BE, 0x00FFF1BE, 3);
			// The soft glow ring is added only when SoftGlow is enabled and sits at z 0.067, in
			// front of the bands.
			if (SoftGlow.enabled()) queue.order(4).submitCustomGeometry(matrices, SoftGlow.layer(), (pose, buffer) ->
					SoftGlow.ring(pose, buffer, new Vec3(0.0D, 0.0D, 0.067D),
							new Vec3(1.0D, 0.0D, 0.0D),
							new Vec3(0.0D, 1.0D, 0.0D),
							1.469D, 0.22D, 0x00FFDC9A, 0x78, 0x40));
			matrices.popPose();
		}
		matrices.popPose();
	}

	/**
	 * Builds a 64-segment open cylinder of radius 1.5, running from z -0.06 to 0.06. Each quad's
	 * normal points outward at the segment's middle angle. The fixed UV 0.5,0.5 samples one texel
	 * of LIGHT.
	 */
	private static void sideWall(PoseStack matrices, SubmitNodeCollector queue) {
		queue.order(-1).submitCustomGeometry(matrices, RenderTypes.entityCutout(LIGHT), (entry, buffer) -> {
			for (int i = 0; i < 64; i++) {
				// Each segment spans 2π/64 radians, about 5.625°.
				double a = i * Math.PI * 2.0D / 64.0D, b = (i + 1) * Math.PI * 2.0D / 64.0D;
				float x1 = (float) Math.cos(a) * 1.5F;
				float y1 = (float) Math.sin(a) * 1.5F;
				float x2 = (float) Math.cos(b) * 1.5F;
				float y2 = (float) Math.sin(b) * 1.5F;
				float nx = (float) Math.cos((a + b) * 0.5D);
				float ny = (float) Math.sin((a + b) * 0.5D);
				for (float[] p : new float[][] {{x1, y1, -0.060F}, {x2, y2, -0.060F}, {x2, y2, 0.060F}, {x1, y1, 0.060F}}) {
					buffer.addVertex(entry, p[0], p[1], p[2]).setColor(0xFFE4F5FF)
							.setUv(0.5F, 0.5F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
							.setNormal(entry, nx, ny, 0.0F);
				}
			}
		});
	}

	private static void lightBand(PoseStack matrices, SubmitNodeCollector queue,
			float inner, float outer, float depth, int inside, int outside, int order) {
		// A negative order selects the cutout render type, and any other order selects the eyes
		// type.
		queue.order(order).submitCustomGeometry(matrices, order < 0 ? RenderTypes.entityCutout(LIGHT) : RenderTypes.eyes(LIGHT), (entry, buffer) -> {
			for (int i = 0; i < 64; i++) {
				double a = i * Math.PI * 2.0D / 64.0D, b = (i + 1) * Math.PI * 2.0D / 64.0D;
				// Each segment is a quad from the inner to the outer radius, with inside colours
				// on the inner vertices and outside colours on the outer ones, so colour and alpha
				// blend across the band.
				vertex(buffer, entry, (float) Math.cos(a) * inner, (float) Math.sin(a) * inner, depth, 0.5F, 0.5F, inside);
				vertex(buffer, entry, (float) Math.cos(a) * outer, (float) Math.sin(a) * outer, depth, 0.5F, 0.5F, outside);
				vertex(buffer, entry, (float) Math.cos(b) * outer, (float) Math.sin(b) * outer, depth, 0.5F, 0.5F, outside);
				vertex(buffer, entry, (float) Math.cos(b) * inner, (float) Math.sin(b) * inner, depth, 0.5F, 0.5F, inside);
			}
		});
	}

	private static void layer(PoseStack matrices, SubmitNodeCollector queue,
			float radius, float degrees, float depth, int color) {
		// The Z rotation is pushed and popped around the submit so it turns only this quad.
		matrices.pushPose();
		matrices.mulPose(Axis.ZP.rotationDegrees(degrees));
		queue.order(0).submitCustomGeometry(matrices, RenderTypes.entityCutout(VORTEX), (entry, buffer) -> {
			// The corners map the whole texture, with v = 1 at the bottom (-y) edge.
			vertex(buffer, entry, -radius, -radius, depth, 0.0F, 1.0F, color);
			vertex(buffer, entry, radius, -radius, depth, 1.0F, 1.0F, color);
			vertex(buffer, entry, radius, radius, depth, 1.0F, 0.0F, color);
			vertex(buffer, entry, -radius, radius, depth, 0.0F, 0.0F, color);
		});
		matrices.popPose();
	}

	private static void vertex(VertexConsumer buffer, PoseStack.Pose entry, float x, float y,
			float z, float u, float v, int color) {
		// Every vertex gets full-bright light 0xF000F0 and a +Z normal.
		buffer.addVertex(entry, x, y, z).setColor(color).setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(entry, 0.0F, 0.0F, 1.0F);
	}

	public static final class State extends BlockEntityRenderState {
		public float time;
		public Direction.Axis facingAxis;
	}
}
