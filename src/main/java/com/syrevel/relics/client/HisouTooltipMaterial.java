/*
 * Builds three shader pipelines from the vanilla textured GUI pipeline's vertex format, color
 * target and depth state, then submits one quad per call as a GUI render element that draws a
 * procedural tooltip background. fire covers the tooltip rectangle grown by 3 on each side.
 * keystone covers the circle's square from HisouKeystoneLayout, clipped to that grown panel.
 * fireOverKeystone redraws the fire additively only where the keystone square overlaps the panel.
 * Vertex color and UV carry shader parameters rather than a real color or texture coordinates, and
 * nothing is submitted while TooltipTransition.opacity() is below 0.002.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.mixin.GoheiTooltipBlitAccessor;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2f;

/**
 * Each instance is one quad with its own pipeline variant, scissor area and bounds, all fixed at
 * construction.
 */
public final class HisouTooltipMaterial implements GuiElementRenderState {

    // Three passes: the fire behind the panel, the keystone, and the fire
    // drawn again in front of the keystone's circle.
    private static final int FIRE_LAYER = 0;
    private static final int STONE_LAYER = 1;
    private static final int FIRE_FRONT_LAYER = 2;

    /**
     * These are static, so each variant is built and registered once, when the class initializes,
     * before any element can ask for it.
     */
    private static final RenderPipeline FIRE = create(FIRE_LAYER);
    private static final RenderPipeline STONE = create(STONE_LAYER);
    private static final RenderPipeline FIRE_FRONT = create(FIRE_FRONT_LAYER);

    /**
     * Only the layer changes the location suffix, the shader define and the blending; all three
     * variants share one vertex and fragment shader.
     */
    private static RenderPipeline create(int layer) {
        boolean stone = layer == STONE_LAYER;
        RenderPipeline vanilla = RenderPipelines.GUI_TEXTURED;
        var builder = RenderPipeline.builder()
                .withLocation(SyrevelRelics.id("pipeline/hisou_tooltip_" + (stone ? "keystone" : layer == FIRE_FRONT_LAYER ? "fire_front" : "fire")))
                .withVertexShader(SyrevelRelics.id("core/hisou_tooltip"))
                .withFragmentShader(SyrevelRelics.id("core/hisou_tooltip"))
                .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
                .withUniform("Projection", UniformType.UNIFORM_BUFFER)
                .withVertexFormat(vanilla.getVertexFormat(), vanilla.getVertexFormatMode())
                .withColorTargetState(vanilla.getColorTargetState())
                .withDepthStencilState(Optional.ofNullable(vanilla.getDepthStencilState()))
                // Quad windings depend on the pose, so nothing is culled.
                .withCull(false);
        if (stone) builder.withShaderDefine("HISOU_KEYSTONE");
        if (layer == FIRE_FRONT_LAYER) builder.withShaderDefine("HISOU_FIRE_FOREGROUND");
        // This replaces the vanilla color target set above, so this call must stay after that one:
        // source alpha with destination one is additive, which brightens what lies beneath instead
        // of covering it.
        if (layer == FIRE_FRONT_LAYER) builder.withColorTargetState(new ColorTargetState(new BlendFunction(SourceFactor.SRC_ALPHA, DestFactor.ONE)));
        return SupernovaPipelineInvoker.registerCosmos(builder.build());
    }

    public static void initialize() {
        // Class loading registers all three pipeline variants.
    }

    static void fire(GuiGraphicsExtractor g, int x, int y, int width, int height, double time) {
        // For example, x=10, y=20, width=100, height=40 gives a quad from (7,17) to (113,63),
        // scissored only to the screen.
        submit(g, x - 3, y - 3, x + width + 3, y + height + 3, time, FIRE_LAYER);
    }

    static void keystone(GuiGraphicsExtractor g, int x, int y, int width, int height, double time) {
        var layout = HisouKeystoneLayout.inside(width, height);
        // The keystone quad is placed from the layout's offsets, but its scissor is the grown
        // panel in screen space, so any part of the circle outside the panel is cut away.
        ScreenRectangle panel = new ScreenRectangle(x - 3, y - 3, width + 6, height + 6)
                .transformMaxBounds(g.pose());
        submit(g, (float) (x + layout.left()), (float) (y + layout.top()), (float) (x + layout.right()),
                (float) (y + layout.bottom()), time, STONE_LAYER, panel);
    }

    /**
     * Draws the fire again as a foreground layer, clipped to the part of the
     * keystone's circle that lies inside the panel.
     */
    static void fireOverKeystone(GuiGraphicsExtractor g, int x, int y, int width, int height, double time) {
        var layout = HisouKeystoneLayout.inside(width, height);
        // The left and top are floored and the size is ceil(2 * radius) + 1, so a fractional
        // circle is fully covered; a radius of 7.3 gives a 16-unit square.
        ScreenRectangle relic = new ScreenRectangle(
                (int) Math.floor(x + layout.left()),
                (int) Math.floor(y + layout.top()),
                (int) Math.ceil(layout.radius() * 2) + 1,
                (int) Math.ceil(layout.radius() * 2) + 1)
                .transformMaxBounds(g.pose());
        ScreenRectangle panel = new ScreenRectangle(x - 3, y - 3, width + 6, height + 6)
                .transformMaxBounds(g.pose());
        // When the square and the panel don't overlap, visible is null and no front pass is
        // submitted.
        ScreenRectangle visible = relic.intersection(panel);
        // This uses the same quad as fire, so both fire passes see identical quad-local
        // coordinates and line up; only the scissor limits this pass to the visible part of the
        // circle.
        if (visible != null) submit(g, x - 3, y - 3, x + width + 3, y + height + 3, time, FIRE_FRONT_LAYER, visible);
    }

    private static void submit(GuiGraphicsExtractor g, float l, float t, float r, float b, double time, int layer) {
        submit(g, l, t, r, b, time, layer, null);
    }

    private static void submit(GuiGraphicsExtractor g, float l, float t, float r, float b, double time, int layer, ScreenRectangle panel) {
        if (TooltipTransition.opacity() < 0.002) return;
        var element = new HisouTooltipMaterial(g, l, t, r, b, time, layer, panel);
        // bounds is null when the quad lies wholly outside its clip, and such an element is
        // dropped.
        if (element.bounds != null) ((GoheiTooltipBlitAccessor) g).hisou$renderState().addGuiElement(element);
    }

    private final Matrix3x2f pose;
    private final ScreenRectangle clip;
    private final ScreenRectangle bounds;
    private final float left, top, right, bottom, time, aspect;
    private final int layer, foregroundSpan;

    private HisouTooltipMaterial(GuiGraphicsExtractor g, float l, float t, float r, float b, double time, int layer, ScreenRectangle panel) {
        // The pose is copied, so later pushes or pops on the graphics pose don't move an element
        // already queued.
        this.pose = new Matrix3x2f(g.pose());
        this.left = l;
        this.top = t;
        this.right = r;
        this.bottom = b;
        this.time = (float) time;
        // The height is floored at 1 to avoid dividing by zero; a 106 by 46 quad gives an aspect
        // of about 2.30.
        this.aspect = (r - l) / Math.max(1.0F, b - t);
        // foregroundSpan rebuilds the layout from the quad shrunk by 6, which undoes
        // fireOverKeystone's 3-unit grow on each side; a radius of 10 in a 46-tall quad gives
        // round(255 * 10 / 46) = 55.
        this.layer = layer;
        // For the foreground layer, the keystone radius relative to the quad
        // height, scaled to 0..255; the other layers send 0.
        this.foregroundSpan = layer == FIRE_FRONT_LAYER
                ? (int) Math.round(255.0 * HisouKeystoneLayout.inside(r - l - 6.0F, b - t - 6.0F).radius() / (b - t))
                : 0;
        ScreenRectangle screen = new ScreenRectangle(0, 0, g.guiWidth(), g.guiHeight())
                .transformMaxBounds(g.pose());
        // The clip can be null when the panel and the screen rectangle don't meet, and a null clip
        // leaves bounds null below.
        this.clip = panel == null ? screen : panel.intersection(screen);
        // Flooring the origin and adding one to the ceiled size keeps fractional edges inside;
        // l=7.5 and r=20.2 give x=7 and width 14.
        ScreenRectangle projected = new ScreenRectangle((int) Math.floor(l), (int) Math.floor(t), (int) Math.ceil(r - l) + 1, (int) Math.ceil(b - t) + 1)
                .transformMaxBounds(this.pose);
        this.bounds = this.clip == null ? null : projected.intersection(this.clip);
    }

    @Override
    public void buildVertices(VertexConsumer out) {
        // The four corners get color channels 0 or 255, so the shader receives interpolated
        // quad-local coordinates running from 0 at the left and top to 255 at the right and
        // bottom.
        vertex(out, left, top, 0, 0);
        vertex(out, left, bottom, 0, 255);
        vertex(out, right, bottom, 255, 255);
        vertex(out, right, top, 255, 0);
    }

    private void vertex(VertexConsumer out, float x, float y, int u, int v) {
        // The color carries the quad-local coordinates and the foreground span;
        // the UV carries the time and the aspect ratio.
        out.addVertexWith2DPose(pose, x, y).setColor(u, v, foregroundSpan, 255).setUv(time, aspect);
    }

    /**
     * Any layer other than the keystone or the front layer falls back to FIRE.
     */
    @Override public RenderPipeline pipeline() { return layer == STONE_LAYER ? STONE : layer == FIRE_FRONT_LAYER ? FIRE_FRONT : FIRE; }
    @Override public TextureSetup textureSetup() { return TextureSetup.noTexture(); }
    @Override public ScreenRectangle scissorArea() { return clip; }
    @Override public ScreenRectangle bounds() { return bounds; }
}
