/*
 * Pulls custom-geometry submits for registered transparent layers out of the normal world pass and
 * draws them later against depth the code chooses. Without a shader pack, COLLECT_SUBMITS turns
 * collecting on, defer moves matching batches into QUEUED, and BEFORE_TRANSLUCENT_TERRAIN
 * snapshots the main depth texture. The queued batches are then drawn in
 * AFTER_TRANSLUCENT_TERRAIN, or in afterLevelComposite when an item entity target exists. With a
 * shader pack, beginShaderPackFrame opens collection, defer and captureIrisHand store world and
 * hand batches with the matrices seen at their first submit, and afterShaderPackComposite draws
 * them into the main target. All state is static, and disconnect resets it and frees the GPU
 * resources.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/// Centralized depth-aware composite for transparent world custom effects.
public final class WorldEffectTransparency {
	/**
	 * One layer plus an immutable snapshot of its submits, so later clearing of the caller's list
	 * does not empty the batch.
	 */
	private record Batch(RenderType layer, List<SubmitNodeStorage.CustomGeometrySubmit> geometry) {}

	private record DrawSpace(GpuBufferSlice projection, ProjectionType projectionType, Matrix4f modelView) {
		/**
		 * Returns null when no projection buffer is bound; the model-view matrix is copied so
		 * later edits to the live stack do not move stored batches.
		 */
		static DrawSpace capture() {
			GpuBufferSlice projection = RenderSystem.getProjectionMatrixBuffer();
			return projection == null ? null : new DrawSpace(
					projection,
					RenderSystem.getProjectionType(),
					new Matrix4f(RenderSystem.getModelViewMatrix()));
		}
	}

	/**
	 * Identity sets match by reference, so the exact RenderType instance returned by layer must be
	 * the key later passed to defer.
	 */
	private static final Set<RenderType> LAYERS = Collections.newSetFromMap(new IdentityHashMap<>());
	private static final List<Batch> QUEUED = new ArrayList<>();
	/**
	 * Every entry here is also in LAYERS, because irisLayer registers through layer.
	 */
	private static final Set<RenderType> IRIS_LAYERS = Collections.newSetFromMap(new IdentityHashMap<>());
	private static final List<Batch> IRIS_WORLD = new ArrayList<>();
	private static final List<Batch> IRIS_HAND = new ArrayList<>();
	/**
	 * Captured once per frame at the first stored batch and shared by every batch in the matching
	 * list; cleared by clearIrisFrame.
	 */
	private static DrawSpace irisWorldSpace;
	private static DrawSpace irisHandSpace;
	private static boolean irisCollecting;
	/**
	 * Allocated lazily with 262,144 bytes on first shader-pack draw, reused across frames, and
	 * closed only on disconnect.
	 */
	private static ByteBufferBuilder irisVertices;

	private static boolean collecting;
	private static GpuTexture depth;
	private static GpuTextureView depthView;
	/**
	 * When non-null, the queued batches wait for afterLevelComposite instead of
	 * AFTER_TRANSLUCENT_TERRAIN.
	 */
	private static MultiBufferSource.BufferSource compositeBuffer;

	private WorldEffectTransparency() {
	}

	public static RenderType layer(RenderType type) {
		LAYERS.add(type);
		return type;
	}

	/// Transparent layers safe for Iris' second composite.
	public static RenderType irisLayer(RenderType type) {
		IRIS_LAYERS.add(type);
		return layer(type);
	}

	/**
	 * Must run before defer and captureIrisHand in a frame: it drops the previous frame's batches
	 * before collection is reopened.
	 */
	public static void beginShaderPackFrame() {
		SanaeKujiTerrainShade.beginFrame();
		clearIrisFrame();
		irisCollecting = GoheiShaderCompat.isShaderPackActive();
	}

	public static boolean hasShaderPackComposite() {
		return irisCollecting;
	}

	/**
	 * Returns true when the hand geometry was taken and will be drawn after the shader-pack
	 * composite, and false when the caller must draw it itself, such as during a shadow pass or
	 * with no projection bound.
	 */
	public static boolean captureIrisHand(PoseStack pose, RenderType type,
			SubmitNodeCollector.CustomGeometryRenderer geometry) {
		if (!irisCollecting || GoheiShaderCompat.isShadowPass()) return false;
		if (irisHandSpace == null) irisHandSpace = DrawSpace.capture();
		if (irisHandSpace == null) return false;
		IRIS_HAND.add(new Batch(type, List.of(new SubmitNodeStorage.CustomGeometrySubmit(
				pose.last().copy(), geometry))));
		return true;
	}

	public static void initialize() {
		LevelRenderEvents.COLLECT_SUBMITS.register(context -> {
			if (GoheiShaderCompat.isShadowPass()) return;
			// Collection also needs a main depth texture, because copyDepth reads it, and no
			// output override, since those would send drawing elsewhere.
			collecting = !GoheiShaderCompat.isShaderPackActive()
					&& RenderSystem.outputColorTextureOverride == null
					&& RenderSystem.outputDepthTextureOverride == null
					&& Minecraft.getInstance().getMainRenderTarget().getDepthTexture() != null;
		});
		LevelRenderEvents.BEFORE_TRANSLUCENT_TERRAIN.register(context -> {
			// Closing collection here means submits arriving after this point are not deferred and
			// render normally.
			collecting = false;
			if (QUEUED.isEmpty()) return;
			RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
			copyDepth(main);
			// With an item entity target present, the queued batches are drawn after the level composite.
			if (Minecraft.getInstance().levelRenderer.getItemEntityTarget() != null) {
				compositeBuffer = context.bufferSource();
			}
		});
		LevelRenderEvents.AFTER_TRANSLUCENT_TERRAIN.register(context -> {
			if (compositeBuffer == null) draw(context.bufferSource());
		});
		// The reset runs on the client thread through execute, so it does not race the render
		// callbacks.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
			QUEUED.clear();
			collecting = false;
			compositeBuffer = null;
			closeDepth();
			clearIrisFrame();
			if (irisVertices != null) {
				irisVertices.close();
				irisVertices = null;
			}
		}));
	}

	/**
	 * Takes matching submits by clearing their lists in the caller's map, so the caller must draw
	 * only what remains. In shader-pack mode only Iris layers are taken, and if no projection is
	 * bound the rest of the map is left alone.
	 */
	public static void defer(Map<RenderType, List<SubmitNodeStorage.CustomGeometrySubmit>> geometry) {
		if (geometry.isEmpty()) return;
		if (irisCollecting) {
			if (GoheiShaderCompat.isShadowPass()) return;
			for (Map.Entry<RenderType, List<SubmitNodeStorage.CustomGeometrySubmit>> entry
					: geometry.entrySet()) {
				if (!IRIS_LAYERS.contains(entry.getKey()) || entry.getValue().isEmpty()) continue;
				if (irisWorldSpace == null) irisWorldSpace = DrawSpace.capture();
				if (irisWorldSpace == null) return;
				IRIS_WORLD.add(new Batch(entry.getKey(), List.copyOf(entry.getValue())));
				entry.getValue().clear();
			}
			return;
		}
		if (!collecting) return;
		for (Map.Entry<RenderType, List<SubmitNodeStorage.CustomGeometrySubmit>> entry : geometry.entrySet()) {
			if (!LAYERS.contains(entry.getKey()) || entry.getValue().isEmpty()) continue;
			QUEUED.add(new Batch(entry.getKey(), List.copyOf(entry.getValue())));
			entry.getValue().clear();
		}
	}

	/**
	 * compositeBuffer is cleared before drawing, so a second call in the same frame draws nothing.
	 */
	public static void afterLevelComposite() {
		if (compositeBuffer == null) return;
		MultiBufferSource.BufferSource buffers = compositeBuffer;
		compositeBuffer = null;
		draw(buffers);
	}

	/**
	 * Stops shader-pack collection, then draws world batches and hand batches, each with its own
	 * captured matrices.
	 */
	public static void afterShaderPackComposite() {
		irisCollecting = false;
		SanaeKujiTerrainShade.afterShaderPackComposite();
		if (IRIS_WORLD.isEmpty() && IRIS_HAND.isEmpty()) return;

		Minecraft client = Minecraft.getInstance();
		RenderTarget main = client.getMainRenderTarget();
		GpuTextureView previousColor = RenderSystem.outputColorTextureOverride;
		GpuTextureView previousDepth = RenderSystem.outputDepthTextureOverride;
		GpuBufferSlice projection = RenderSystem.getProjectionMatrixBuffer();
		ProjectionType projectionType = RenderSystem.getProjectionType();
		Matrix4fStack modelView = RenderSystem.getModelViewStack();
		// The push is undone in finally, because drawIrisBatches overwrites the model-view stack's
		// top matrix.
		modelView.pushMatrix();
		try {
			// Returning here still runs finally, which drops this frame's batches without drawing
			// them.
			if (main.getDepthTextureView() == null || main.getColorTextureView() == null
					|| projection == null) return;
			RenderSystem.outputColorTextureOverride = main.getColorTextureView();
			RenderSystem.outputDepthTextureOverride = main.getDepthTextureView();
			if (irisVertices == null) irisVertices = new ByteBufferBuilder(262_144);
			MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(irisVertices);
			drawIrisBatches(buffers, irisWorldSpace, IRIS_WORLD);
			drawIrisBatches(buffers, irisHandSpace, IRIS_HAND);
		} finally {
			modelView.popMatrix();
			// Restores the projection that was bound on entry, since drawIrisBatches replaced it.
			if (projection != null) RenderSystem.setProjectionMatrix(projection, projectionType);
			RenderSystem.outputColorTextureOverride = previousColor;
			RenderSystem.outputDepthTextureOverride = previousDepth;
			clearIrisFrame();
		}
	}

	/**
	 * Nothing is drawn without a captured space, so batches are never drawn with whatever matrices
	 * happen to be live.
	 */
	private static void drawIrisBatches(MultiBufferSource.BufferSource buffers, DrawSpace space,
			List<Batch> batches) {
		if (space == null || batches.isEmpty()) return;
		RenderSystem.setProjectionMatrix(space.projection(), space.projectionType());
		RenderSystem.getModelViewStack().set(space.modelView());
		drawBatches(buffers, batches);
	}

	private static void clearIrisFrame() {
		irisCollecting = false;
		IRIS_WORLD.clear();
		IRIS_HAND.clear();
		irisHandSpace = null;
		irisWorldSpace = null;
	}

	/**
	 * Reuses the copy while it is open and matches the source size and format; otherwise it
	 * recreates the texture and view, for example after a window resize.
	 */
	private static void copyDepth(RenderTarget main) {
		GpuTexture source = main.getDepthTexture();
		GpuDevice device = RenderSystem.getDevice();
		if (depth == null || depth.isClosed() || depthView.isClosed()
				|| depth.getWidth(0) != main.width || depth.getHeight(0) != main.height
				|| depth.getFormat() != source.getFormat()) {
			closeDepth();
			depth = device.createTexture("Syrevel effects scene depth",
					9,
					source.getFormat(), main.width, main.height, 1, 1);
			depthView = device.createTextureView(depth);
		}
		// Copies the whole of mip level 0 at origin 0,0, so later depth tests see the scene depth
		// from before translucent terrain.
		device.createCommandEncoder().copyTextureToTexture(source, depth, 0, 0, 0, 0, 0, main.width, main.height);
	}

	/**
	 * Drawing with the depth snapshot bound tests and writes against the copy, not the main depth.
	 * QUEUED is cleared in finally, so a failed draw is not replayed.
	 */
	private static void draw(MultiBufferSource.BufferSource buffers) {
		if (QUEUED.isEmpty()) return;
		GpuTextureView previousDepth = RenderSystem.outputDepthTextureOverride;
		try {
			RenderSystem.outputDepthTextureOverride = depthView;
			drawBatches(buffers, QUEUED);
		} finally {
			QUEUED.clear();
			RenderSystem.outputDepthTextureOverride = previousDepth;
		}
	}

	/**
	 * One buffer is fetched per batch, and endBatch flushes them all together at the end.
	 */
	private static void drawBatches(MultiBufferSource.BufferSource buffers, List<Batch> batches) {
		for (Batch batch : batches) {
			var vertices = buffers.getBuffer(batch.layer());
			for (SubmitNodeStorage.CustomGeometrySubmit submit : batch.geometry()) {
				submit.customGeometryRenderer().render(submit.pose(), vertices);
			}
		}
		buffers.endBatch();
	}

	/**
	 * Nulling both fields makes the next copyDepth allocate fresh ones and makes a repeated call
	 * harmless.
	 */
	private static void closeDepth() {
		if (depthView != null && !depthView.isClosed()) depthView.close();
		if (depth != null && !depth.isClosed()) depth.close();
		depthView = null;
		depth = null;
	}
}
