/*
 * Overlays an animated glint on baked quads only where a time-shifting noise field is positive.
 * Each quad is subdivided into a grid sampled with noise, each cell's two triangles are clipped to
 * the positive region, and the survivors go to the glint render type in one submission; shadow
 * passes draw nothing.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Vector3f;

/** Draws an animated glint over baked quads, clipped to a moving noise pattern. */
public final class BroomSurfaceGlint {
	public interface Access {
		void broom$glint(boolean glint);
	}

	private record Sample(Vector3f point, double value) {}

	/**
	 * Quintic ease with zero first and second slope at 0 and 1, smoothing noise across cell
	 * borders.
	 */
	private static double fade(double t) {
		return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
	}

	/**
	 * Mixes lattice coordinates into one int, then scales its unsigned value to 0..1.
	 */
	private static double hash(int x, int y, int z) {
		int h = x * 374761393 + y * 668265263 + z * 1274126177;
		h = (h ^ (h >>> 13)) * 1274126177;
		h ^= h >>> 16;
		return Integer.toUnsignedLong(h) / 4294967295.0;
	}

	/**
	 * Trilinear blend of the eight surrounding lattice values; the weights sum to 1, so the result
	 * stays in 0..1.
	 */
	private static double noise(double x, double y, double z) {
		int ix = (int) Math.floor(x), iy = (int) Math.floor(y), iz = (int) Math.floor(z);
		double u = fade(x - ix), v = fade(y - iy), w = fade(z - iz), sum = 0.0;
		for (int a = 0; a < 2; a++) for (int b = 0; b < 2; b++) for (int c = 0; c < 2; c++)
			sum += hash(ix + a, iy + b, iz + c)
					* (a == 0 ? 1.0 - u : u) * (b == 0 ? 1.0 - v : v) * (c == 0 ? 1.0 - w : w);
		return sum;
	}

	private static Sample sample(Vector3f p, double time) {
		double x = p.x * 14.0F, y = p.y * 9.0F, z = p.z * 14.0F;
		// A warp term in -0.5..0.5 shifts the main octave; subtracting 0.55 keeps only points
		// where the two-octave sum exceeds 0.55.
		double warp = noise(x * 0.45 + time * 0.09, y * 0.45 - time * 0.13, z * 0.45 + time * 0.07) - 0.5;
		double value = 0.72 * noise(x + time * 0.22 + warp, y - time * 0.31, z + time * 0.16 - warp)
				+ 0.28 * noise(x * 1.93 - time * 0.27 + 13.0, y * 1.93 + time * 0.11, z * 1.93 + time * 0.19 + 31.0);
		return new Sample(p, value - 0.55);
	}

	private static void triangle(Sample a, Sample b, Sample c, List<Vector3f> output) {
		ArrayList<Vector3f> clipped = new ArrayList<>(4);
		Sample previous = c;
		for (Sample current : List.of(a, b, c)) {
			// Crossing points where the sign flips are interpolated linearly, e.g. values 0.2 then
			// -0.6 give t = 0.25.
			if ((previous.value >= 0.0) != (current.value >= 0.0)) {
				float t = (float) (previous.value / (previous.value - current.value));
				clipped.add(new Vector3f(previous.point).lerp(current.point, t));
			}
			if (current.value >= 0.0) clipped.add(current.point);
			previous = current;
		}
		// At most four clipped points remain; fanning from the first gives two triangles from
		// four, one from three, none from fewer.
		for (int i = 1; i + 1 < clipped.size(); i++) {
			output.add(clipped.get(0));
			output.add(clipped.get(i));
			output.add(clipped.get(i + 1));
		}
	}

	public static void submit(List<BakedQuad> quads, PoseStack pose, SubmitNodeCollector queue) {
		if (GoheiShaderCompat.isShadowPass()) return;

		// Falls back to wall-clock ticks when no level is loaded.
		Minecraft mc = Minecraft.getInstance();
		// Ticks run at 20 per second either way, so time is in seconds.
		double ticks = mc.level == null ? (System.nanoTime() / 1_000_000L) / 50.0
				: mc.level.getGameTime() + mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
		double time = ticks / 20.0;
		ArrayList<Vector3f> triangles = new ArrayList<>();
		for (BakedQuad quad : quads) {
			Vector3f p0 = new Vector3f(quad.position(0)), p1 = new Vector3f(quad.position(1));
			Vector3f p2 = new Vector3f(quad.position(2)), p3 = new Vector3f(quad.position(3));
			// Grid density follows the longer opposite edge, e.g. an edge of 0.25 gives ceil(7) =
			// 7 rows, capped between 1 and 48.
			int rows = Math.clamp((int) Math.ceil(Math.max(p0.distance(p1), p3.distance(p2)) * 28.0F), 1, 48);
			int cols = Math.clamp((int) Math.ceil(Math.max(p0.distance(p3), p1.distance(p2)) * 28.0F), 1, 48);
			Sample[][] grid = new Sample[rows + 1][cols + 1];
			for (int r = 0; r <= rows; r++) {
				float v = (float) r / rows;
				Vector3f left = new Vector3f(p0).lerp(p1, v), right = new Vector3f(p3).lerp(p2, v);
				for (int c = 0; c <= cols; c++)
					grid[r][c] = sample(new Vector3f(left).lerp(right, (float) c / cols), time);
			}
			for (int r = 0; r < rows; r++) for (int c = 0; c < cols; c++) {
				triangle(grid[r][c], grid[r + 1][c], grid[r + 1][c + 1], triangles);
				triangle(grid[r][c], grid[r + 1][c + 1], grid[r][c + 1], triangles);
			}
		}

		List<Vector3f> frozen = List.copyOf(triangles);
		queue.submitCustomGeometry(pose, RenderTypes.glint(), (entry, buffer) -> {
			for (int i = 0; i < frozen.size(); i += 3)
				for (int j = 0; j < 4; j++) {
					Vector3f p = frozen.get(i + Math.min(j, 2));
					buffer.addVertex(entry, p.x, p.y, p.z).setUv(p.x + p.z * 0.37F, p.y + p.z * 0.23F);
				}
		});
	}

	private BroomSurfaceGlint() {}
}
