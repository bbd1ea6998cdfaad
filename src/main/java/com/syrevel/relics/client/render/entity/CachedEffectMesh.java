/*
 * Records the vertices a drawing callback emits, then replays them into any VertexConsumer.
 * capture runs the callback against a Builder that keeps only position, normal and ARGB colour,
 * and ignores UV and the other attributes. finish compacts vertices four at a time as quads. When
 * asked, it merges a quad that is followed by its reverse-ordered twin, then stores a hue and a
 * brightness row per vertex. draw writes each vertex with full-bright light and alpha scaled by
 * opacity. It uses either the stored colour, or in palette mode white with UVs taken from the hue
 * plus a shift and the row.
 */
package com.syrevel.relics.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;
import java.util.Arrays;
import java.util.function.Consumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

public final class CachedEffectMesh {
	/**
	 * Per vertex: position xyz, normal xyz, hue, and brightness row.
	 */
	private static final int STRIDE = 8;
	private final float[] vertices;
	private final int[] colors;

	private CachedEffectMesh(float[] vertices, int[] colors) {
		this.vertices = vertices;
		this.colors = colors;
	}

	public int vertexCount() {
		return colors.length;
	}

	public static CachedEffectMesh capture(Consumer<VertexConsumer> draw, boolean removeReverseDuplicates) {
		Builder builder = new Builder();
		draw.accept(builder);
		return builder.finish(removeReverseDuplicates);
	}

	public void draw(PoseStack.Pose pose, VertexConsumer out, double opacity, double hueShift, boolean palette) {
		int i = 0;
		for (int j = 0; i < colors.length; i++, j += STRIDE) {
			int color = colors[i];
			// Only alpha is scaled, so 0x80 (128) at opacity 0.5 becomes 64.
			int alpha = (int) ((color >>> 24) * opacity);
			if (palette) {
				color = (alpha << 24) | 0x00FFFFFF;
			} else {
				color = (alpha << 24) | (color & 0x00FFFFFF);
			}
			// In palette mode the stored hue and brightness row select the texel.
			out.addVertex(pose, vertices[j], vertices[j + 1], vertices[j + 2])
					.setColor(color).setUv(palette ? vertices[j + 6] + (float) hueShift : 0.5F,
							palette ? vertices[j + 7] : 0.5F)
					.setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
					.setNormal(pose, vertices[j + 3], vertices[j + 4], vertices[j + 5]);
		}
	}

	private static final class Builder implements VertexConsumer {
		/**
		 * Initial room for 1024 vertices at 8 floats each.
		 */
		private float[] data = new float[8192];
		private int[] colors = new int[1024];
		private int size;

		@Override
		public VertexConsumer addVertex(float x, float y, float z) {
			// Both arrays double together, keeping data at exactly STRIDE floats per colour slot.
			if (size == colors.length) {
				colors = Arrays.copyOf(colors, size * 2);
				data = Arrays.copyOf(data, size * 2 * STRIDE);
			}
			int i = size++ * STRIDE;
			data[i] = x;
			data[i + 1] = y;
			data[i + 2] = z;
			// Until setNormal or setColor is called, the normal stays (0,0,1) and the colour
			// opaque white (-1).
			data[i + 5] = 1.0F;
			colors[size - 1] = -1;
			return this;
		}

		@Override
		public VertexConsumer setColor(int r, int g, int b, int a) {
			// Writes to the most recent vertex, so addVertex must come first.
			colors[size - 1] = (a << 24) | (r << 16) | (g << 8) | b;
			return this;
		}

		@Override
		public VertexConsumer setColor(int argb) {
			colors[size - 1] = argb;
			return this;
		}

		@Override
		public VertexConsumer setUv(float u, float v) {
			return this;
		}

		@Override
		public VertexConsumer setUv1(int u, int v) {
			return this;
		}

		@Override
		public VertexConsumer setUv2(int u, int v) {
			return this;
		}

		@Override
		public VertexConsumer setLineWidth(float width) {
			return this;
		}

		@Override
		public VertexConsumer setNormal(float x, float y, float z) {
			int i = (size - 1) * STRIDE;
			data[i + 3] = x;
			data[i + 4] = y;
			data[i + 5] = z;
			return this;
		}

		/**
		 * Returns true when vertex k of quad a matches vertex 3-k of quad b in colour and
		 * position; normals are not compared.
		 */
		private boolean reverse(int a, int b) {
			for (int k = 0; k < 4; k++) {
				int i = a + k, j = b + 3 - k;
				if (colors[i] != colors[j]) return false;
				for (int c = 0; c < 3; c++) {
					if (data[i * STRIDE + c] != data[j * STRIDE + c]) return false;
				}
			}
			return true;
		}

		CachedEffectMesh finish(boolean deduplicate) {
			int count = 0;
			for (int i = 0; i < size; i += 4) {
				// A quad followed by its reversed twin is kept once, with the alpha of both layered together.
				if (deduplicate && i + 8 <= size && reverse(i, i + 4)) {
					for (int k = 0; k < 4; k++) {
						int color = colors[i + k], alpha = color >>> 24;
						colors[i + k] = ((255 - (255 - alpha) * (255 - alpha) / 255) << 24) | (color & 0xFFFFFF);
					}
					// Copies 32 floats, which is four vertices. count never passes i, so this
					// in-place compaction reads each source before overwriting it.
					System.arraycopy(data, i * STRIDE, data, count * STRIDE, 32);
					System.arraycopy(colors, i, colors, count, 4);
					count += 4;
					// Together with the loop step, this skips the merged twin.
					i += 4;
				} else {
					System.arraycopy(data, i * STRIDE, data, count * STRIDE, 32);
					System.arraycopy(colors, i, colors, count, 4);
					count += 4;
				}
			}
			for (int i = 0; i < count; i++) {
				int c = colors[i], r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
				// A colour counts as white when every channel is at least 240; that picks row
				// 0.75, and any other colour row 0.25.
				boolean white = Math.min(r, Math.min(g, b)) >= 240;
				float hue = Color.RGBtoHSB(r, g, b, null)[0];
				data[i * STRIDE + 6] = hue;
				data[i * STRIDE + 7] = white ? 0.75F : 0.25F;
			}
			// Trims both arrays to the kept vertices.
			return new CachedEffectMesh(Arrays.copyOf(data, count * STRIDE), Arrays.copyOf(colors, count));
		}
	}
}
