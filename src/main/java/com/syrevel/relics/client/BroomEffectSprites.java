/*
 * Emits textured quads for broom effects into one full-bright translucent layer. The layer's
 * texture is treated as a 128-pixel square split into four 64-pixel tiles. ribbon stretches a tile
 * between two points using a caller-given normal, while quad centres a tile on a point and derives
 * its normal from right × up. Both pass four corners through vertex, which adds colour, UV, no
 * overlay, full light and a pose-transformed normal. Callers should draw with layer() so the UVs
 * match its texture.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

/** The render layer, tile UV layout and vertex helpers for broom effect sprites. */
final class BroomEffectSprites {
	enum Tile {
		RIBBON(0, 0),
		STAR(64, 0),
		SAND(0, 64),
		HALO(64, 64);

		final float u;
		final float v;
		final float endU;
		final float endV;

		/**
		 * Insets by half a pixel on each edge so filtering does not sample the neighbouring tile.
		 * For HALO, u = 64.5/128 and endU = 127.5/128.
		 */
		Tile(int x, int y) {
			u = (x + 0.5F) / 128.0F;
			v = (y + 0.5F) / 128.0F;
			endU = (x + 63.5F) / 128.0F;
			endV = (y + 63.5F) / 128.0F;
		}
	}

	private static final RenderType LAYER = RenderTypes.entityTranslucent(
			EffectRenderLayers.texture("broom_shader_effects"));

	private BroomEffectSprites() {
	}

	static RenderType layer() {
		return LAYER;
	}

	/**
	 * The strip is 2·|side| wide. Corners go a+side, a−side, b−side, b+side around the quad, with
	 * u running from a to b.
	 */
	static void ribbon(PoseStack.Pose pose, VertexConsumer out, Vec3 a, Vec3 b, Vec3 side, Vec3 normal, int tint) {
		Tile tile = Tile.RIBBON;
		vertex(pose, out, a.add(side), normal, tint, tile.u, tile.v);
		vertex(pose, out, a.subtract(side), normal, tint, tile.u, tile.endV);
		vertex(pose, out, b.subtract(side), normal, tint, tile.endU, tile.endV);
		vertex(pose, out, b.add(side), normal, tint, tile.endU, tile.v);
	}

	/**
	 * right and up are half-extents, so the quad measures 2·|right| by 2·|up|. Parallel vectors
	 * give a zero cross product and so no usable normal.
	 */
	static void quad(PoseStack.Pose pose, VertexConsumer out, Vec3 center, Vec3 right, Vec3 up, int tint, Tile tile) {
		Vec3 normal = right.cross(up).normalize();
		// Corners run bottom-left, bottom-right, top-right, top-left, and the bottom edge takes
		// endV so the tile appears upright.
		vertex(pose, out, center.subtract(right).subtract(up), normal, tint, tile.u, tile.endV);
		vertex(pose, out, center.add(right).subtract(up), normal, tint, tile.endU, tile.endV);
		vertex(pose, out, center.add(right).add(up), normal, tint, tile.endU, tile.v);
		vertex(pose, out, center.subtract(right).add(up), normal, tint, tile.u, tile.v);
	}

	private static void vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 point,
			Vec3 normal, int tint, float u, float v) {
		// FULL_BRIGHT ignores world lighting, and setNormal applies the pose so shading follows
		// the transformed orientation.
		out.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
				.setColor(tint)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(LightTexture.FULL_BRIGHT)
				.setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
	}
}
