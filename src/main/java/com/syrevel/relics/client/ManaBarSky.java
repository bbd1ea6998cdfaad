/*
 * Queues a GUI quad whose pixels come from a sky fragment shader rather than a texture, using one
 * of two custom pipelines built on the vanilla textured-GUI vertex format. The static draw methods
 * are the entry points. They resolve the pose and clipping, drop rectangles that end up fully
 * clipped, and add a record to the GUI render state. The record later writes its four corners,
 * passing per-bar data to the shader through the vertex colour.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.mixin.GoheiTooltipBlitAccessor;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;

/**
 * GUI element that fills a rectangle with a shader-drawn sky.
 */
record ManaBarSky(Matrix3x2f pose, int x, int y, int width, int height,
		ScreenRectangle scissorArea, ScreenRectangle bounds,
		RenderPipeline pipeline, int vertexData) implements GuiElementRenderState {

	private static final RenderPipeline MANA = createPipeline("mana_bar_sky");
	private static final RenderPipeline FAITH = createPipeline("faith_bar_sky");

	private static RenderPipeline createPipeline(String name) {
		// Vertex format, blend state and depth state are copied from the vanilla textured GUI
		// pipeline, so the quads batch like other GUI elements.
		RenderPipeline vanilla = RenderPipelines.GUI_TEXTURED;
		return SupernovaPipelineInvoker.registerCosmos(RenderPipeline.builder()
				.withLocation(SyrevelRelics.id("pipeline/" + name))
				.withVertexShader(Identifier.withDefaultNamespace("core/position_tex_color"))
				.withFragmentShader(SyrevelRelics.id("core/" + name))
				.withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
				.withUniform("Projection", UniformType.UNIFORM_BUFFER)
				.withUniform("Globals", UniformType.UNIFORM_BUFFER)
				.withVertexFormat(vanilla.getVertexFormat(), vanilla.getVertexFormatMode())
				.withColorTargetState(vanilla.getColorTargetState())
				.withDepthStencilState(Optional.ofNullable(vanilla.getDepthStencilState()))
				.withCull(false)
				.build());
	}


	static void draw(GuiGraphicsExtractor g, int x, int y, int width, int height) {
		// A value of -1 sets every colour channel and alpha to full, so the mana shader gets no
		// packed data.
		draw(g, x, y, width, height, MANA, -1);
	}

	static void drawFaith(GuiGraphicsExtractor g, int x, int y, int width, int height, int filled, int pulse) {
		// Fill, width and pulse are packed into the vertex colour for the shader.
		int packed = 0xff000000 | filled << 16 | width << 8 | pulse;
		int border = 2;
		// The faith quad grows by the border on every side, while the packed colour keeps the
		// inner width. For example, x=10 and width=50 draw from 8 with width 54; filled=30,
		// width=50 and pulse=7 pack to 0xff1e3207.
		draw(g, x - border, y - border, width + 2 * border, height + 2 * border, FAITH, packed);
	}

	private static void draw(GuiGraphicsExtractor g, int x, int y, int width, int height, RenderPipeline pipeline, int vertexData) {
		// Copies the current pose so that later changes to the graphics pose stack do not move
		// this element before its vertices are built.
		Matrix3x2f pose = new Matrix3x2f(g.pose());
		ScreenRectangle scissor = g.scissorStack.peek();
		ScreenRectangle bounds = new ScreenRectangle(x, y, width, height).transformMaxBounds(pose);
		if (scissor != null) bounds = bounds.intersection(scissor);
		// The intersection is null or empty when the rectangle lies outside the scissor, and then
		// nothing is queued.
		if (bounds == null || bounds.width() <= 0 || bounds.height() <= 0) return;
		((GoheiTooltipBlitAccessor) g).hisou$renderState()
				.addGuiElement(new ManaBarSky(pose, x, y, width, height, scissor, bounds, pipeline, vertexData));
	}

	@Override
	public void buildVertices(VertexConsumer out) {
		vertex(out, 0, 0);
		vertex(out, 0, height);
		vertex(out, width, height);
		vertex(out, width, 0);
	}

	private void vertex(VertexConsumer out, int u, int v) {
		// UVs are pixel offsets from the corner, not 0 to 1, so the shader sees local pixel
		// coordinates. The colour carries the packed data.
		out.addVertexWith2DPose(pose, x + u, y + v).setUv(u, v).setColor(vertexData);
	}

	@Override
	public TextureSetup textureSetup() {
		// No texture is bound; the fragment shader produces the whole image.
		return TextureSetup.noTexture();
	}
}
