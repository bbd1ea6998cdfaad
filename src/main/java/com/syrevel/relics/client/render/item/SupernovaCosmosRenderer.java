/*
 * Reads a block-style model JSON once through load and turns each element face into a Face holding
 * four corner positions, four UV pairs, a normal and a cosmic flag; the corners of all faces also
 * become the bounds. At render time method_65694 submits the same face list twice, once through a
 * textured render type with the caller's light and once through COSMOS at full light. emit filters
 * by the flag, so each face is drawn in one of the two passes. The static pipeline and render type
 * are built when the class loads, which the empty initialize triggers.
 */
package com.syrevel.relics.client.render.item;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_10515;
import net.minecraft.class_10789;
import net.minecraft.class_10799;
import net.minecraft.class_11659;
import net.minecraft.class_12247;
import net.minecraft.class_12249;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_811;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Draws the mini Hakkero item from the elements of a block-style model. Faces
 * of elements with light_emission 15 go through the supernova cosmos pipeline
 * at full brightness; all other faces use a plain textured render type with
 * the given light. Nothing is drawn during a shader pack's shadow pass.
 */
public final class SupernovaCosmosRenderer implements class_10515<Integer> {

	private static final class_2960 TEXTURE = SyrevelRelics.id("textures/item/mini_hakkero.png");
	/**
	 * Translucent blend with LEQUAL depth test and depth write on; culling is off, so faces show
	 * from both sides.
	 */
	private static final RenderPipeline PIPELINE = SupernovaPipelineInvoker.registerCosmos(
			RenderPipeline.builder()
					.withLocation(SyrevelRelics.id("pipeline/supernova_cosmos"))
					.withVertexShader(SyrevelRelics.id("core/supernova_cosmos"))
					.withFragmentShader(SyrevelRelics.id("core/supernova_cosmos"))
					.withUniform("DynamicTransforms", class_10789.field_60031)
					.withUniform("Projection", class_10789.field_60031)
					.withUniform("Globals", class_10789.field_60031)
					.withSampler("Sampler0")
					.withVertexFormat(class_10799.field_56907.getVertexFormat(), VertexFormat.class_5596.field_27382)
					.withCull(false)
					.withBlend(BlendFunction.TRANSLUCENT)
					.withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
					.withDepthWrite(true)
					.build());
	/**
	 * Binds the same TEXTURE to Sampler0 as the plain pass, so cosmic faces sample the item
	 * texture too.
	 */
	private static final class_1921 COSMOS =
			SupernovaRenderTypeInvoker.createCosmos(
					"syrevel_supernova_cosmos",
					class_12247.method_75927(PIPELINE)
							.method_75934("Sampler0", TEXTURE)
							.method_75938()
			);

	private final List<Face> faces;
	private final Vector3fc[] bounds;

	public static void initialize() {
	}

	private SupernovaCosmosRenderer(List<Face> faces) {
		this.faces = List.copyOf(faces);
		// Four corners per face go in, duplicates included, so shared corners appear more than
		// once in the bounds.
		this.bounds = faces.stream().flatMap(face -> Arrays.stream(face.p)).toArray(Vector3fc[]::new);
	}

	/** The corners of all faces, used as the item's render bounds. */
	public Vector3fc[] bounds() {
		// Returns the internal array itself, which SupernovaCosmosModel passes on as the part's
		// bounds.
		return bounds;
	}

	@Override
	public void method_72175(Consumer<Vector3fc> out) {
		for (Vector3fc point : bounds) {
			out.accept(point);
		}
	}

	/**
	 * Every stack yields 0; it reaches method_65694 as its first argument, which that method
	 * ignores.
	 */
	@Override
	public Integer method_65695(class_1799 stack) {
		return 0;
	}

	@Override
	public void method_65694(
			Integer unused,
			class_811 displayContext,
			class_4587 pose,
			class_11659 collector,
			int lightCoords,
			int overlayCoords,
			boolean hasFoil,
			int color
	) {
		// During a shader pack's shadow pass neither pass is submitted.
		if (GoheiShaderCompat.isShadowPass()) {
			return;
		}
		collector.method_73483(pose, class_12249.method_75994(TEXTURE),
				(entry, consumer) -> emit(entry, consumer, false, lightCoords, overlayCoords));
		// 15728880 is full block and sky light
		collector.method_73483(pose, COSMOS,
				(entry, consumer) -> emit(entry, consumer, true, 15728880, overlayCoords));
	}

	/**
	 * The cosmos flag picks which faces are emitted: false for the plain pass, true for the cosmic
	 * one.
	 */
	private void emit(class_4587.class_4665 entry, class_4588 consumer, boolean cosmos, int lightCoords, int overlayCoords) {
		for (Face face : faces) {
			if (face.cosmic != cosmos) {
				continue;
			}
			// Corners go out in the order load stored them, with opaque white colour so the
			// texture's own colours show.
			for (int index = 0; index < 4; index++) {
				consumer.method_56824(entry, face.p[index].x, face.p[index].y, face.p[index].z)
						.method_39415(0xFF_FFFFFF)
						.method_22913(face.uv[index][0], face.uv[index][1])
						.method_22922(overlayCoords)
						.method_60803(lightCoords)
						.method_60831(entry, face.normal.x, face.normal.y, face.normal.z);
			}
		}
	}

	private static Vector3f vec(JsonArray array) {
		return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
	}

	/** Parses the model's elements, including element and face rotations. */
	public static SupernovaCosmosRenderer load(class_2960 model) {
		// The resource id is built from "models/" plus the model's path plus ".json", and
		// try-with-resources closes the reader on every path out.
		try (BufferedReader reader = class_310.method_1551().method_1478()
				.getResourceOrThrow(model.method_45136("models/" + model.method_12832() + ".json"))
				.method_43039()) {
			JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			ArrayList<Face> faces = new ArrayList<>();
			for (JsonElement node : root.getAsJsonArray("elements")) {
				JsonObject element = node.getAsJsonObject();
				Vector3f from = vec(element.getAsJsonArray("from"));
				Vector3f to = vec(element.getAsJsonArray("to"));

				// Stays the identity when the element has no rotation, so its corners are used as
				// given.
				Matrix4f rotation = new Matrix4f();
				if (element.has("rotation")) {
					JsonObject spec = element.getAsJsonObject("rotation");
					Vector3f origin = vec(spec.getAsJsonArray("origin"));
					// Translate, rotate, then translate back turns the corners about the origin
					// point, which is in model units because the division by 16 happens after the
					// transform.
					rotation.translate(origin);
					if (spec.has("axis")) {
						float angle = (float) Math.toRadians(spec.get("angle").getAsFloat());
						switch (spec.get("axis").getAsString()) {
							case "x" -> rotation.rotateX(angle);
							case "y" -> rotation.rotateY(angle);
							// Any axis string other than "x" or "y" rotates about z.
							default -> rotation.rotateZ(angle);
						}
					} else {
						// Without an axis, each of x, y and z is a separate angle in degrees; a
						// missing one counts as 0.
						rotation.rotateXYZ(rad(spec, "x"), rad(spec, "y"), rad(spec, "z"));
					}
					rotation.translate(new Vector3f(origin).negate());
				}
				// Only a light_emission of exactly 15 marks the element cosmic; 14 or none draws
				// it in the plain pass.
				boolean cosmic = element.has("light_emission") && element.get("light_emission").getAsInt() == 15;

				for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject("faces").entrySet()) {
					float x0 = from.x, y0 = from.y, z0 = from.z, x1 = to.x, y1 = to.y, z1 = to.z;
					float[][] corners = switch (entry.getKey()) {
						case "up" -> new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
						case "north" -> new float[][]{{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
						case "south" -> new float[][]{{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
						case "east" -> new float[][]{{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
						case "west" -> new float[][]{{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
						// Any face key other than the five above gets the down face's corners.
						default -> new float[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
					};
					Vector3f[] positions = new Vector3f[4];
					for (int index = 0; index < 4; index++) {
						// Model units become block units, for example a corner at (16, 8, 0) ends
						// at (1, 0.5, 0).
						positions[index] = rotation.transformPosition(new Vector3f(corners[index])).div(16.0F);
					}
					// The normal is (p1 - p0) x (p2 - p0); for the up face that is (0, dx*dz, 0),
					// pointing +y when the element has positive size.
					Vector3f normal = new Vector3f(positions[1]).sub(positions[0])
							.cross(new Vector3f(positions[2]).sub(positions[0])).normalize();

					JsonObject face = entry.getValue().getAsJsonObject();
					JsonArray uv = face.getAsJsonArray("uv");
					// UVs are also divided by 16, so [0, 0, 8, 16] gives u0 = 0, v0 = 0, u1 = 0.5,
					// v1 = 1.
					float u0 = uv.get(0).getAsFloat() / 16.0F, v0 = uv.get(1).getAsFloat() / 16.0F;
					float u1 = uv.get(2).getAsFloat() / 16.0F, v1 = uv.get(3).getAsFloat() / 16.0F;
					float[][] coords = {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}};
					float[][] rotated = new float[4][];
					int turns = face.has("rotation") ? face.get("rotation").getAsInt() / 90 : 0;
					for (int index = 0; index < 4; index++) {
						// Each quarter turn shifts the UV pairs one corner along: with rotation
						// 90, turns is 1 and the first corner takes {u0, v1}.
						rotated[index] = coords[(index + turns) % 4];
					}
					faces.add(new Face(positions, rotated, normal, cosmic));
				}
			}
			return new SupernovaCosmosRenderer(faces);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot load supernova model " + model, e);
		}
	}

	private static float rad(JsonObject spec, String axis) {
		return spec.has(axis) ? (float) Math.toRadians(spec.get(axis).getAsFloat()) : 0.0F;
	}

	private record Face(Vector3f[] p, float[][] uv, Vector3f normal, boolean cosmic) {
	}
}
