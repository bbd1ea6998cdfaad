/*
 * Turns a JSON crescent model into a flat float array and emits it as quads. Positions are divided
 * by units_per_block and UVs by the first texture_size value. Each vertex takes 8 floats, namely
 * position, UV and a flat face normal, and every face takes 4 vertices, so faces are 32 floats
 * apart. trailRoot and radius expose geometry that callers use for placement.
 */
package com.syrevel.relics.client.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

/// Crescent mesh parsed from JSON, scaled by its units per block into block units in model space.
public final class HisouSwordQiMesh {
	private final float[] vertexData;
	private final double radius;

	private HisouSwordQiMesh(float[] vertexData, double radius) {
		this.vertexData = vertexData;
		this.radius = radius;
	}

	public int vertexCount() {
		return vertexData.length / 8;
	}

	public double radius() {
		return radius;
	}

	/**
	 * Walks every face edge and takes the largest x where the edge crosses y = height. For
	 * example, an edge from (0,0) to (1,2) at height 1 gives x = 0.5, and the result is moved
	 * 0.025 inward. If no edge reaches that height, x is 0.
	 */
	public Vec3 trailRoot(double height) {
		double edge = Double.NEGATIVE_INFINITY;
		for (int face = 0; face < vertexData.length; face += 32) {
			for (int corner = 0; corner < 4; corner++) {
				int a = face + corner * 8;
				int b = face + ((corner + 1) % 4) * 8;
				double ay = vertexData[a + 1];
				double by = vertexData[b + 1];
				if (Math.abs(ay - height) < 1.0E-6) edge = Math.max(edge, vertexData[a]);
				// A strict crossing test, so the zero-length edge that a padded triangle repeats
				// never divides by zero.
				if (ay < height && by > height || ay > height && by < height) {
					edge = Math.max(edge, vertexData[a] + (vertexData[b] - vertexData[a]) * (height - ay) / (by - ay));
				}
			}
		}
		return new Vec3(Double.isFinite(edge) ? edge - 0.025 : 0, height, 0);
	}

	public static HisouSwordQiMesh parse(JsonObject root) {
		int size = root.getAsJsonArray("texture_size").get(0).getAsInt();
		double units = root.get("units_per_block").getAsDouble();
		if (size <= 0 || units <= 0) throw new IllegalArgumentException("Invalid crescent units or texture size");
		JsonObject vertices = root.getAsJsonObject("vertices");
		ArrayList<Float> out = new ArrayList<>();
		double radius = 0;
		for (JsonElement value : root.getAsJsonArray("faces")) {
			JsonObject face = value.getAsJsonObject();
			JsonArray names = face.getAsJsonArray("vertices");
			// Triangles are stored as quads by repeating the third corner, so each face always
			// emits 4 vertices.
			if (names.size() != 3 && names.size() != 4) {
				throw new IllegalArgumentException("Crescent faces must be triangles/quads");
			}
			float[][] p = new float[names.size()][3];
			for (int i = 0; i < p.length; i++) {
				JsonArray v = vertices.getAsJsonArray(names.get(i).getAsString());
				for (int j = 0; j < 3; j++) {
					p[i][j] = (float)(v.get(j).getAsDouble() / units);
					if (!Float.isFinite(p[i][j])) throw new IllegalArgumentException("Nonfinite crescent vertex");
				}
				// Radius is the largest distance from the model origin over all corners, in block
				// units.
				radius = Math.max(radius, Math.sqrt(p[i][0] * p[i][0] + p[i][1] * p[i][1] + p[i][2] * p[i][2]));
			}
			float ax = p[1][0] - p[0][0], ay = p[1][1] - p[0][1], az = p[1][2] - p[0][2];
			float bx = p[2][0] - p[0][0], by = p[2][1] - p[0][1], bz = p[2][2] - p[0][2];
			// The cross product of the first two edges gives one normal for the whole face; a
			// near-zero length means the corners are collinear or coincide.
			float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
			double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
			if (length < 1.0E-10) throw new IllegalArgumentException("Degenerate crescent face");
			for (int i = 0; i < 4; i++) {
				int corner = Math.min(i, p.length - 1);
				JsonArray uv = face.getAsJsonObject("uv").getAsJsonArray(names.get(corner).getAsString());
				for (float coordinate : p[corner]) out.add(coordinate);
				out.add(uv.get(0).getAsFloat() / size);
				out.add(uv.get(1).getAsFloat() / size);
				out.add((float)(nx / length));
				out.add((float)(ny / length));
				out.add((float)(nz / length));
			}
		}
		float[] vertexData = new float[out.size()];
		for (int i = 0; i < vertexData.length; i++) vertexData[i] = out.get(i);
		// 96,000 floats is 12,000 vertices or 3,000 faces; an empty mesh is rejected as well.
		if (vertexData.length == 0 || vertexData.length > 3 * 32_000) {
			throw new IllegalArgumentException("Invalid crescent vertex budget");
		}
		return new HisouSwordQiMesh(vertexData, radius);
	}

	public void emit(PoseStack.Pose pose, VertexConsumer out) {
		emit(pose, out, 0xFFFFFFFF);
	}

	/**
	 * Vertices get maximum packed block and sky light, so the crescent is lit the same everywhere,
	 * and the one-argument form passes opaque white.
	 */
	public void emit(PoseStack.Pose pose, VertexConsumer out, int color) {
		for (int i = 0; i < vertexData.length; i += 8) {
			out.addVertex(pose, vertexData[i], vertexData[i + 1], vertexData[i + 2])
					.setColor(color)
					.setUv(vertexData[i + 3], vertexData[i + 4])
					.setOverlay(OverlayTexture.NO_OVERLAY)
					.setLight(0xF000F0)
					.setNormal(pose, vertexData[i + 5], vertexData[i + 6], vertexData[i + 7]);
		}
	}
}
