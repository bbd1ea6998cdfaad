/*
 * Darkens terrain inside seal fields through full-screen passes that read scene depth.
 * afterOpaqueTerrain uploads the field volumes and sets a pending Frame. Without a shader pack it
 * shades opaque terrain at once. The translucent terrain is then sent through isolatedColor into
 * an offscreen target and shaded as it is blended back. With a shader pack, depth is copied at
 * each stage and one masked pass runs in afterShaderPackComposite. beginFrame and
 * afterShaderPackComposite rotate the uniform ring buffer so each frame writes fresh storage, and
 * close frees the GPU objects.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Darkens terrain inside Nine Syllable Cuts fields, with or without a shader pack. */
public final class SanaeKujiTerrainShade {
	// Matches the client's field cap and the shader's field array size.
	static final int MAX_FIELDS = 24;
	// One header ivec4 plus two vec4s per field.
	private static final int UNIFORM_BYTES = 784;
	/**
	 * Neutral color, offset and texture matrix passed beside the model-view matrix when writing
	 * the transform uniform.
	 */
	private static final Vector4f WHITE = new Vector4f(1);
	private static final Vector3f ZERO = new Vector3f();
	private static final Matrix4f IDENTITY = new Matrix4f();
	/**
	 * Copies of the depth texture that the masked pass reads after the shader pack has changed the
	 * live depth.
	 */
	private static final DepthCopy OPAQUE_DEPTH = new DepthCopy("Nine Syllable Cuts opaque terrain");
	private static final DepthCopy BEFORE_WATER = new DepthCopy("Nine Syllable Cuts before translucent terrain");
	private static final DepthCopy AFTER_WATER = new DepthCopy("Nine Syllable Cuts after translucent terrain");
	/**
	 * Offscreen target that receives translucent terrain while it is redirected; created lazily
	 * and resized to match the main color target.
	 */
	private static TextureTarget translucentColor;
	/**
	 * Set only while the translucent render runs, which is the window in which isolatedColor hands
	 * out translucentColor.
	 */
	private static RenderTarget redirectedTarget;
	/**
	 * True once BEFORE_WATER and AFTER_WATER hold this frame's copies. Otherwise the masked pass
	 * uses opaque depth for both.
	 */
	private static boolean capturedTranslucent;
	private static MappableRingBuffer uniforms;
	/**
	 * The frame awaiting its translucent or composite pass; null when no field is being shaded.
	 */
	private static Frame pending;

	private SanaeKujiTerrainShade() {
	}

	record Volume(Vec3 center, float radius, float strength) {
	}

	private record Frame(RenderTarget target, GpuTextureView sceneDepth, GpuBufferSlice projection, GpuBufferSlice transform,
						 GpuBuffer buffer, boolean shaderPack) {
	}

	/**
	 * As a nested holder class, its pipelines are built and registered on first use, not when the
	 * outer class loads.
	 */
	private static final class Pipelines {
		static final RenderPipeline OPAQUE = pipeline("shade", null);
		static final RenderPipeline TRANSLUCENT = pipeline("shade_translucent", "KUJI_SHADE_TRANSLUCENT");
		static final RenderPipeline SHADER_PACK = pipeline("shade_masked", "KUJI_SHADE_MASK");
	}

	static void afterOpaqueTerrain(RenderTarget target, List<Volume> volumes) {
		GpuBufferSlice projection = RenderSystem.getProjectionMatrixBuffer();
		GpuTextureView depth = target.getDepthTextureView();
		// Without these, pending stays null, so this frame gets no shading and no later pass.
		if (projection == null || depth == null || target.getColorTextureView() == null) return;

		// Upload this frame's transform and field array now.
		GpuBufferSlice transform = RenderSystem.getDynamicUniforms().writeTransform(
				RenderSystem.getModelViewMatrix(), WHITE, ZERO, IDENTITY);
		Frame frame = new Frame(target, depth, projection, transform, upload(volumes),
				WorldEffectTransparency.hasShaderPackComposite());
		// Set before drawing so that later hooks in the frame see it.
		pending = frame;
		if (frame.shaderPack()) {
			// The shader pack draw waits for its composite; keep the opaque depth until then.
			OPAQUE_DEPTH.capture(depth.texture());
		} else {
			draw(frame, Pipelines.OPAQUE, target.getColorTextureView(), depth);
		}
	}

	/**
	 * The pending check also stops shading during shadow passes.
	 */
	public static boolean active() {
		return pending != null && !GoheiShaderCompat.isShadowPass();
	}

	/**
	 * Wraps the translucent terrain render, running it exactly once on every path.
	 */
	public static void renderTranslucentTerrain(RenderTarget target, Runnable render) {
		Frame frame = pending;
		if (frame == null) {
			render.run();
			return;
		}
		if (frame.shaderPack()) {
			// Depth before and after translucent terrain, for the masked pass.
			BEFORE_WATER.capture(frame.sceneDepth().texture());
			render.run();
			AFTER_WATER.capture(frame.sceneDepth().texture());
			capturedTranslucent = true;
			return;
		}

		GpuTextureView color = target.getColorTextureView();
		GpuTextureView depth = target.getDepthTextureView();
		if (color == null || depth == null) {
			render.run();
			return;
		}
		int width = color.getWidth(0);
		int height = color.getHeight(0);
		if (translucentColor == null) {
			translucentColor = new TextureTarget("Nine Syllable Cuts translucent terrain", width, height, false);
		} else if (translucentColor.width != width || translucentColor.height != height) {
			translucentColor.resize(width, height);
		}
		// Clear color left over from the previous frame before redirecting into it.
		RenderSystem.getDevice().createCommandEncoder().clearColorTexture(translucentColor.getColorTexture(), 0);
		redirectedTarget = target;
		// The finally block ends the redirect even if rendering throws.
		try {
			render.run();
		} finally {
			redirectedTarget = null;
		}
		// The translucent pipeline blends with premultiplied alpha and samples translucentColor as
		// TerrainColor.
		draw(frame, Pipelines.TRANSLUCENT, color, depth);
	}

	public static RenderTarget isolatedColor(RenderTarget target) {
		return target == redirectedTarget ? translucentColor : null;
	}

	/**
	 * Drops a frame whose composite never ran, recycling its uniform storage before the next
	 * frame writes into it.
	 */
	static void beginFrame() {
		// Only the non-shader-pack path leaves pending set at this point, so its buffer is rotated
		// here.
		if (pending != null) uniforms.rotate();
		pending = null;
		capturedTranslucent = false;
	}

	static void afterShaderPackComposite() {
		Frame frame = pending;
		pending = null;
		if (frame == null) return;
		try {
			GpuTextureView color = frame.target().getColorTextureView();
			// Skips the draw if the target's depth view is no longer the one captured earlier.
			if (!frame.shaderPack() || color == null || frame.target().getDepthTextureView() != frame.sceneDepth()) return;
			draw(frame, Pipelines.SHADER_PACK, color, OPAQUE_DEPTH.view);
		} finally {
			// Rotates even on early return, so the next frame never overwrites a buffer still in
			// use.
			uniforms.rotate();
			capturedTranslucent = false;
		}
	}

	/**
	 * Layout is a 16-byte header plus 32 bytes per field: 16 + 24 × 32 = 784. The effects cache
	 * evicts at MAX_FIELDS, so at most 24 volumes arrive.
	 */
	private static GpuBuffer upload(List<Volume> volumes) {
		GpuDevice device = RenderSystem.getDevice();
		if (uniforms == null) {
			uniforms = new MappableRingBuffer(() -> "Nine Syllable Cuts terrain shade", 130, UNIFORM_BYTES);
		}
		GpuBuffer buffer = uniforms.currentBuffer();

		// Header: field count and whether the device's depth range runs from zero to one.
		try (GpuBuffer.MappedView data = device.createCommandEncoder()
				.mapBuffer(buffer, false, true)) {
			Std140Builder builder = Std140Builder.intoBuffer(data.data());
			builder.putIVec4(volumes.size(), device.isZZeroToOne() ? 1 : 0, 0, 0);
			for (Volume volume : volumes) {
				Vec3 center = volume.center();
				builder.putVec4((float)center.x, (float)center.y, (float)center.z, volume.radius());
				builder.putVec4(volume.strength(), 0f, 0f, 0f);
			}
		}
		return buffer;
	}

	/**
	 * Draws three vertices with an empty vertex format; positions come from the shader.
	 */
	private static void draw(Frame frame, RenderPipeline pipeline, GpuTextureView output, GpuTextureView terrain) {
		CommandEncoder commands = RenderSystem.getDevice().createCommandEncoder();
		// Depth is sampled per pixel with nearest filtering, clamped at the edges.
		GpuSampler sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
		// With no clear color, the pass blends over what is already in the output.
		try (RenderPass pass = commands.createRenderPass(() -> "Nine Syllable Cuts terrain shade", output, OptionalInt.empty())) {
			pass.setPipeline(pipeline);
			pass.setUniform("Projection", frame.projection());
			pass.setUniform("DynamicTransforms", frame.transform());
			pass.setUniform("KujiShade", frame.buffer());
			pass.bindTexture("TerrainDepth", terrain, sampler);
			if (pipeline == Pipelines.TRANSLUCENT) {
				pass.bindTexture("TerrainColor", translucentColor.getColorTextureView(), sampler);
			} else if (pipeline == Pipelines.SHADER_PACK) {
				pass.bindTexture("SceneDepth", frame.sceneDepth(), sampler);
				// Without translucent copies, both bounds fall back to the opaque depth.
				pass.bindTexture("BeforeTranslucentDepth", capturedTranslucent ? BEFORE_WATER.view : terrain, sampler);
				pass.bindTexture("AfterTranslucentDepth", capturedTranslucent ? AFTER_WATER.view : terrain, sampler);
			}
			pass.draw(0, 3);
		}
	}

	/**
	 * Resets the frame state as well, so no pass uses the freed textures.
	 */
	static void close() {
		pending = null;
		redirectedTarget = null;
		capturedTranslucent = false;
		OPAQUE_DEPTH.close();
		BEFORE_WATER.close();
		AFTER_WATER.close();
		if (translucentColor != null) {
			translucentColor.destroyBuffers();
			translucentColor = null;
		}
		if (uniforms != null) {
			uniforms.close();
			uniforms = null;
		}
	}

	/**
	 * Every pipeline shares one shader, and mode picks the define and the extra samplers.
	 */
	private static RenderPipeline pipeline(String path, String mode) {
		Identifier shader = SyrevelRelics.id("core/sanae_kuji_shade");
		BlendFunction blend = "KUJI_SHADE_TRANSLUCENT".equals(mode)
				? BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA
				// Blends color while leaving destination alpha unchanged.
				: new BlendFunction(SourceFactor.SRC_ALPHA, DestFactor.ONE_MINUS_SRC_ALPHA, SourceFactor.ZERO, DestFactor.ONE);
		RenderPipeline.Builder builder = RenderPipeline.builder()
				.withLocation(SyrevelRelics.id("pipeline/sanae_kuji_" + path))
				.withVertexShader(shader)
				.withFragmentShader(shader)
				.withVertexFormat(DefaultVertexFormat.EMPTY, VertexFormat.Mode.TRIANGLES)
				.withDepthStencilState(Optional.empty())
				.withCull(false)
				.withColorTargetState(new ColorTargetState(blend))
				.withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
				.withUniform("Projection", UniformType.UNIFORM_BUFFER)
				.withUniform("KujiShade", UniformType.UNIFORM_BUFFER)
				.withShaderDefine("KUJI_MAX_FIELDS", MAX_FIELDS)
				.withSampler("TerrainDepth");
		if (mode != null) builder.withShaderDefine(mode);
		if ("KUJI_SHADE_TRANSLUCENT".equals(mode)) builder.withSampler("TerrainColor");
		if ("KUJI_SHADE_MASK".equals(mode)) {
			builder.withSampler("SceneDepth")
					.withSampler("BeforeTranslucentDepth")
					.withSampler("AfterTranslucentDepth");
		}
		return SupernovaPipelineInvoker.registerCosmos(builder.build());
	}

	private static final class DepthCopy {
		final String label;
		GpuTexture texture;
		GpuTextureView view;

		DepthCopy(String label) {
			this.label = label;
		}

		/**
		 * Reallocates only when the size or format changes, then copies all of mip level 0.
		 */
		void capture(GpuTexture source) {
			GpuDevice device = RenderSystem.getDevice();
			int width = source.getWidth(0);
			int height = source.getHeight(0);
			if (texture == null || texture.getWidth(0) != width || texture.getHeight(0) != height
					|| texture.getFormat() != source.getFormat()) {
				close();
				texture = device.createTexture(label, 5, source.getFormat(), width, height, 1, 1);
				view = device.createTextureView(texture);
			}
			device.createCommandEncoder().copyTextureToTexture(source, texture, 0, 0, 0, 0, 0, width, height);
		}

		/**
		 * Nulls its fields, so calling it twice is harmless.
		 */
		void close() {
			if (view != null) view.close();
			if (texture != null) texture.close();
			view = null;
			texture = null;
		}
	}
}
