/*
 * Creates and caches the render types used by the pocket-watch effects, and writes every vertex
 * for them. Two pipelines share one shader pair: an additive one for glows and a translucent one
 * for cores. Both are unculled and depth-tested without depth writes. geometry, core and layer
 * hand out one RenderType per texture from three maps, and switch to the vanilla
 * entity-translucent pipeline when fallback is set. ribbon, halo and solidVertex then emit quads
 * into those buffers, each sampling its own region of the texture.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;

final class PocketWatchEmission {
	private static final Identifier PROFILE = EffectRenderLayers.texture("eternal_clock_emission_profile");
	/**
	 * One cache per render path, so each RenderType is created once per texture and then reused.
	 */
	private static final Map<Identifier, RenderType> GLOW = new HashMap<>();
	private static final Map<Identifier, RenderType> CORES = new HashMap<>();
	private static final Map<Identifier, RenderType> FALLBACK = new HashMap<>();
	/**
	 * Color is added to the target, scaled by source alpha. The alpha factors (ZERO, ONE) leave
	 * destination alpha unchanged.
	 */
	private static final RenderPipeline PIPELINE = pipeline(
			"emission",
			new BlendFunction(
					SourceFactor.SRC_ALPHA, DestFactor.ONE,
					SourceFactor.ZERO, DestFactor.ONE
			)
	);
	private static final RenderPipeline CORE_PIPELINE = pipeline("core", BlendFunction.TRANSLUCENT);

	/**
	 * Depth is tested with less-or-equal but never written, so overlapping glows do not hide one
	 * another. Culling is off, so both faces draw.
	 */
	private static RenderPipeline pipeline(String name, BlendFunction blend) {
		return SupernovaPipelineInvoker.registerCosmos(RenderPipeline.builder()
				.withLocation(SyrevelRelics.id("pipeline/eternal_clock_" + name))
				.withVertexShader(SyrevelRelics.id("core/eternal_clock_cosmos"))
				.withFragmentShader(SyrevelRelics.id("core/eternal_clock_emission"))
				.withVertexFormat(RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE.getVertexFormat(),
						RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE.getVertexFormatMode())
				.withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
				.withUniform("Projection", UniformType.UNIFORM_BUFFER)
				.withSampler("Sampler0")
				.withCull(false)
				.withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
				.withColorTargetState(new ColorTargetState(blend))
				.build());
	}

	private PocketWatchEmission() {}

	/**
	 * The body is empty. Calling it forces class initialization, which builds and registers both
	 * pipelines through the static fields.
	 */
	static void initialize() {}

	/**
	 * Linear filtering with clamp-to-edge keeps UVs near 0 or 1 from wrapping. sortOnUpload orders
	 * translucent geometry before upload.
	 */
	static RenderSetup.RenderSetupBuilder linear(
			RenderPipeline pipeline,
			Identifier texture
	) {
		return RenderSetup.builder(pipeline)
				.sortOnUpload()
				.withTexture("Sampler0", texture,
						() -> RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
	}

	/**
	 * Every constellation and orbit draw uses the profile texture, so they share one cached type
	 * per fallback setting.
	 */
	static RenderType geometry(boolean fallback) {
		return layer(PROFILE, fallback);
	}

	static RenderType core(Identifier texture, boolean fallback) {
		// In fallback there is no core pipeline, so cores reuse the textured fallback type and its
		// cache in layer.
		if (fallback) return layer(texture, true);
		return CORES.computeIfAbsent(texture, id -> SupernovaRenderTypeInvoker.createCosmos(
				"syrevel_clock_core_" + id.getPath(),
				linear(CORE_PIPELINE, id)
						.createRenderSetup()));
	}

	static RenderType layer(Identifier texture, boolean fallback) {
		// The vanilla pipeline gets lightmap and overlay, but vertex() always writes full-bright
		// light and no overlay.
		if (fallback) {
			return FALLBACK.computeIfAbsent(texture, id -> SupernovaRenderTypeInvoker.createCosmos(
					"syrevel_clock_textured_" + id.getPath(),
					linear(RenderPipelines.ENTITY_TRANSLUCENT, id)
							.useLightmap()
							.useOverlay()
							.createRenderSetup()));
		}
		return GLOW.computeIfAbsent(texture, id -> SupernovaRenderTypeInvoker.createCosmos(
				"syrevel_clock_emission_" + id.getPath(),
				linear(PIPELINE, id).createRenderSetup()));
	}

	/**
	 * Writes one quad from start to end, offset by minus and plus the side vector at each end so
	 * the width can taper. The corners go around the perimeter. Ribbons sample the middle row (v
	 * 0.5) of the texture's left half from u 0.008 to 0.492, so linear filtering stays inside that
	 * half.
	 */
	static void ribbon(
			Matrix4fc matrix,
			VertexConsumer out,
			Vec3 start,
			Vec3 end,
			Vec3 startSide,
			Vec3 endSide,
			int startTint,
			int endTint
	) {
		vertex(matrix, out, start.subtract(startSide), 0.008F, 0.5F, startTint);
		vertex(matrix, out, end.subtract(endSide), 0.008F, 0.5F, endTint);
		vertex(matrix, out, end.add(endSide), 0.492F, 0.5F, endTint);
		vertex(matrix, out, start.add(startSide), 0.492F, 0.5F, startTint);
	}

	/**
	 * Writes a 2·right by 2·up rectangle around center that maps the texture's right half (u 0.508
	 * to 0.992). The lower edge gets v 0.992 and the upper edge v 0.008.
	 */
	static void halo(
			Matrix4fc matrix,
			VertexConsumer out,
			Vec3 center,
			Vec3 right,
			Vec3 up,
			int tint
	) {
		vertex(matrix, out, center.subtract(right).subtract(up), 0.508F, 0.992F, tint);
		vertex(matrix, out, center.add(right).subtract(up), 0.992F, 0.992F, tint);
		vertex(matrix, out, center.add(right).add(up), 0.992F, 0.008F, tint);
		vertex(matrix, out, center.subtract(right).add(up), 0.508F, 0.008F, tint);
	}

	/**
	 * Every solid vertex samples the single position u 0.25, v 0.5, which lies inside the ribbon
	 * region.
	 */
	static void solidVertex(Matrix4fc matrix, VertexConsumer out, Vec3 point, int tint) {
		vertex(matrix, out, point, 0.250F, 0.5F, tint);
	}

	private static void vertex(
			Matrix4fc matrix,
			VertexConsumer out,
			Vec3 point,
			float u,
			float v,
			int tint
	) {
		vertex(matrix, out, (float) point.x, (float) point.y, (float) point.z, u, v, tint);
	}

	/**
	 * Sets every attribute the entity format carries. Overlay, light and the +Z normal are fixed,
	 * so only position, tint and UV vary.
	 */
	static void vertex(
			Matrix4fc matrix,
			VertexConsumer out,
			float x,
			float y,
			float z,
			float u,
			float v,
			int tint
	) {
		out.addVertex(matrix, x, y, z)
				.setColor(tint)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(LightTexture.FULL_BRIGHT)
				.setNormal(0, 0, 1);
	}
}
