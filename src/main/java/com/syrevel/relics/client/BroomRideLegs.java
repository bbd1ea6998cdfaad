/*
 * Bends humanoid legs at the knee for one riding move. On a leg's first nonzero bend, cubes
 * crossing height 6 are cut in two: top halves stay on the leg, bottom halves go into a new child
 * part pivoting at the knee. Later calls swap between cut and original cubes and pose the knee.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.mixin.BroomModelPartAccessor;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.core.Direction;

/** Splits leg cubes at the knee so the riding pose can bend the lower half. */
public final class BroomRideLegs {
	/**
	 * Cubes before cutting, cubes drawn while bent, and the child holding the lower halves.
	 */
	private record Split(List<ModelPart.Cube> original, List<ModelPart.Cube> upper,
			ModelPart knee) {}

	private static final Map<ModelPart, Split> PARTS = new WeakHashMap<>();

	private static ModelPart.Cube half(ModelPart.Cube source, boolean lower) {
		ModelPart.Cube result = new ModelPart.Cube(0, 0,
				source.minX, 0.0F, source.minZ,
				source.maxX - source.minX, 6.0F, source.maxZ - source.minZ,
				0.0F, 0.0F, 0.0F, false, 64.0F, 64.0F,
				EnumSet.allOf(Direction.class));
		for (int f = 0; f < source.polygons.length; f++) {
			ModelPart.Polygon face = source.polygons[f];
			ModelPart.Vertex[] input = face.vertices();
			ModelPart.Vertex[] output = new ModelPart.Vertex[input.length];
			for (int i = 0; i < input.length; i++) {
				ModelPart.Vertex v = input[i];
				// Clamping at the knee keeps one half, e.g. a leg spanning 0..12 yields 0..6 and
				// 6..12.
				float y = lower ? Math.max(6.0F, v.y()) : Math.min(6.0F, v.y());
				float u = v.u(), uv = v.v();
				if (y != v.y()) for (ModelPart.Vertex other : input)
					if (Math.abs(other.x() - v.x()) < 0.001
							&& Math.abs(other.z() - v.z()) < 0.001
							&& Math.abs(other.y() - v.y()) > 0.001) {
						// Texture coordinates are re-interpolated toward the vertex sharing x and
						// z: moving y from 12 to 6 toward a vertex at 0 gives t = 0.5.
						float t = (y - v.y()) / (other.y() - v.y());
						u = v.u() + (other.u() - v.u()) * t;
						uv = v.v() + (other.v() - v.v()) * t;
						break;
					}
				// Lower halves shift up 6 because the knee part sits at y 6.
				output[i] = new ModelPart.Vertex(v.x(), y - (lower ? 6 : 0), v.z(), u, uv);
			}
			result.polygons[f] = new ModelPart.Polygon(output, face.normal());
		}
		return result;
	}

	private static void apply(ModelPart part, float bend, float side) {
		Split split = PARTS.get(part);
		if (split == null) {
			// Parts that never bend are never split.
			if (bend == 0.0F) return;
			BroomModelPartAccessor access = (BroomModelPartAccessor) part;
			List<ModelPart.Cube> original = access.broom$cubes();
			ArrayList<ModelPart.Cube> upper = new ArrayList<>(), lower = new ArrayList<>();
			for (ModelPart.Cube cube : original)
				if (cube.minY < 6.0F && cube.maxY > 6.0F) {
					upper.add(half(cube, false));
					lower.add(half(cube, true));
				} else upper.add(cube);
			ModelPart knee = new ModelPart(lower, new HashMap<>());
			knee.setPos(0.0F, 6.0F, 0.0F);
			knee.setInitialPose(knee.storePose());
			HashMap<String, ModelPart> children = new HashMap<>(access.broom$children());
			children.put("broom_ride_knee", knee);
			access.broom$children(children);
			split = new Split(original, upper, knee);
			PARTS.put(part, split);
		}

		((BroomModelPartAccessor) part).broom$cubes(bend > 0.0F ? split.upper : split.original);
		split.knee.visible = bend > 0.0F;
		split.knee.y = 6.0F;
		split.knee.xRot = 1.9F * bend;
		split.knee.yRot = 0.35F * side * bend;
	}

	/** Bends the leg and pants parts at the knee while riding. */
	public static void apply(HumanoidModel<?> model, BroomPlayerAnimation.Sample pose) {
		// Bend is zero except during move 14, rising over age 0 to 7; age 3.5 gives 0.5, which
		// smoothstep leaves at 0.5.
		float t = pose == null || pose.move() != 14 ? 0.0F
				: Math.clamp(pose.age() / 7.0F, 0.0F, 1.0F);
		t = t * t * (3.0F - 2.0F * t);
		apply(model.rightLeg, t, 1.0F);
		apply(model.leftLeg, t, -1.0F);
		if (model instanceof PlayerModel player) {
			apply(player.rightPants, t, 1.0F);
			apply(player.leftPants, t, -1.0F);
		}
	}
}
