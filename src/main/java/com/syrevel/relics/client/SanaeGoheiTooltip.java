/*
 * Replaces the tooltip background with a shader-drawn circle. render measures the components and
 * shifts the tooltip so the circle's quad stays on screen. It then queues one quad twice, through
 * the rear pipeline and on the next stratum through the front one, then draws text and images on a
 * further stratum. ritualQuad turns the layout and the transition's opacity and time into a
 * RitualQuad clipped to the screen and active scissor, or null when nothing would show. Panel size
 * and time reach the shader through vertex colour and UV channels.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.mixin.GoheiTooltipBlitAccessor;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2f;

/**
 * Draws a tooltip on a shader-drawn ritual circle instead of the vanilla background, as a rear
 * pass and a front pass around the text. Falls back to the vanilla background when the circle is
 * faded out or clipped away.
 */
public final class SanaeGoheiTooltip {
    private SanaeGoheiTooltip() {}

    /** Horizontal stretch of the ritual circle relative to the framed panel's half width. */
    private static final float CIRCLE_SCALE = 1.45f;
    /** How far the drawn quad reaches beyond the circle radius. */
    private static final float DOMAIN_RADIUS = 1.06f;

    /**
     * Both pipelines are registered during class initialization and differ only by location and
     * the SANAE_RITUAL_FRONT define.
     */
    private static final RenderPipeline RITUAL_REAR = createPipeline(false);
    private static final RenderPipeline RITUAL_FRONT = createPipeline(true);

    private static RenderPipeline createPipeline(boolean additive) {
        // Vertex format, colour target and depth state come from the textured GUI pipeline, so
        // these passes take the same vertex layout.
        var base = RenderPipelines.GUI_TEXTURED;
        var shader = SyrevelRelics.id("core/sanae_forgotten_ritual");
        var builder = RenderPipeline.builder()
                .withLocation(SyrevelRelics.id(additive
                        ? "pipeline/sanae_ritual_front" : "pipeline/sanae_ritual_rear"))
                .withVertexShader(shader)
                .withFragmentShader(shader)
                .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
                .withUniform("Projection", UniformType.UNIFORM_BUFFER)
                .withVertexFormat(base.getVertexFormat(), base.getVertexFormatMode())
                .withColorTargetState(base.getColorTargetState())
                .withDepthStencilState(Optional.ofNullable(base.getDepthStencilState()))
                .withCull(false);
        if (additive) builder.withShaderDefine("SANAE_RITUAL_FRONT");
        return SupernovaPipelineInvoker.registerCosmos(builder.build());
    }

    public static void initialize() {
        // Empty; calling it loads the class and so registers the pipelines above.
    }

    public static void render(GuiGraphicsExtractor graphics, Font font,
                              List<ClientTooltipComponent> components, int mouseX, int mouseY,
                              ClientTooltipPositioner positioner) {
        int width = 0;
        // A single-component tooltip is 2 pixels shorter; with several, the draw loops add a
        // 2-pixel gap after the first.
        int height = components.size() == 1 ? -2 : 0;
        for (var component : components) {
            width = Math.max(width, component.getWidth(font));
            height += component.getHeight(font);
        }

        var screenWidth = graphics.guiWidth();
        var screenHeight = graphics.guiHeight();
        var position = positioner.positionTooltip(screenWidth, screenHeight, mouseX, mouseY, width, height);
        var contentX = position.x();
        var contentY = position.y();

        var centreX = contentX + width * 0.5f;
        var centreY = contentY + height * 0.5f;
        // The circle encloses the panel frame (half size + 5); the drawn quad reaches
        // DOMAIN_RADIUS further, plus a 3px margin.
        var circleRadius = Math.max((width * 0.5f + 5f) * CIRCLE_SCALE,
                height * 0.5f + 7f);
        // For a 100x40 tooltip, circleRadius is max(55 * 1.45, 27) = 79.75, the flare 84.535, and
        // clearance 87.535.
        var flareRadius = circleRadius * DOMAIN_RADIUS;
        var clearance = flareRadius + 3f;
        // Margins are capped at half the screen, so on a screen too small for the circle the clamp
        // pins the centre to the screen's middle.
        var marginX = Math.min(screenWidth * 0.5f, clearance);
        var marginY = Math.min(screenHeight * 0.5f, clearance);
        var safeCentreX = Math.clamp(centreX, marginX, screenWidth - marginX);
        var safeCentreY = Math.clamp(centreY, marginY, screenHeight - marginY);
        // Move the tooltip so the whole circle stays on screen.
        contentX = Math.round(safeCentreX - width * 0.5f);
        // Rounding the top-left to whole pixels keeps the text on the pixel grid; the circle is
        // then centred on that panel.
        contentY = Math.round(safeCentreY - height * 0.5f);
        var quad = ritualQuad(graphics, contentX + width * 0.5f, contentY + height * 0.5f,
                width * 0.5f + 5f, height * 0.5f + 5f, circleRadius, TooltipTransition.frame().time());
        if (quad != null) {
            submit(graphics, quad, RITUAL_REAR);
            // The front pass goes on its own stratum above the rear one.
            graphics.nextStratum();
            submit(graphics, quad, RITUAL_FRONT);
        } else {
            // Fully faded or fully scissored: use the vanilla background.
            TooltipRenderUtil.extractTooltipBackground(graphics, contentX, contentY, width, height, null);
        }
        // Text and images go on a stratum above the front pass, or above the vanilla background.
        graphics.nextStratum();

        int cursorY = contentY;
        // Text goes first for every component, then images in a second loop; both advance by the
        // same height plus gap.
        for (int i = 0; i < components.size(); i++) {
            var component = components.get(i);
            component.extractText(graphics, font, contentX, cursorY);
            cursorY += component.getHeight(font) + (i == 0 ? 2 : 0);
        }
        cursorY = contentY;
        for (int i = 0; i < components.size(); i++) {
            var component = components.get(i);
            component.extractImage(font, contentX, cursorY, width, height, graphics);
            cursorY += component.getHeight(font) + (i == 0 ? 2 : 0);
        }
    }

    private static RitualQuad ritualQuad(GuiGraphicsExtractor graphics, float centreX,
                                         float centreY, float halfWidth, float halfHeight,
                                         float radius, double time) {
        var opacity = TooltipTransition.opacity();
        // A null result makes render fall back to the vanilla background.
        if (opacity < 0.002 || radius <= 0f) return null;

        var expanded = radius * DOMAIN_RADIUS;
        var startX = (int) Math.floor(centreX - expanded);
        var startY = (int) Math.floor(centreY - expanded);
        var endX = (int) Math.ceil(centreX + expanded);
        var endY = (int) Math.ceil(centreY + expanded);
        // Copies the current pose so the queued pass keeps the transform in force at this call.
        var pose = new Matrix3x2f(graphics.pose());
        var screen = new ScreenRectangle(0, 0, graphics.guiWidth(), graphics.guiHeight())
                .transformMaxBounds(pose);
        var current = graphics.scissorStack.peek();
        // With no active scissor the whole transformed screen is the clip; an empty intersection
        // means nothing can show.
        var clip = current == null ? screen : screen.intersection(current);
        if (clip == null) return null;

        var bounds = new ScreenRectangle(startX, startY, endX - startX, endY - startY)
                .transformMaxBounds(pose)
                .intersection(clip);
        if (bounds == null || bounds.width() <= 0 || bounds.height() <= 0) return null;
        // panelHeight is the half-height over radius; panelWidth is the half-width over radius
        // scaled to a 0–255 channel. For the 100x40 case these are 25 / 79.75 ≈ 0.313 and
        // round(255 * 55 / 79.75) = 176.
        return new RitualQuad(pose, centreX, centreY, expanded, (float) time,
                halfHeight / radius, Math.round(255f * halfWidth / radius), clip, bounds);
    }

    /**
     * The pass goes straight into the GUI render state with its own scissor and bounds rather than
     * through the usual blit calls.
     */
    private static void submit(GuiGraphicsExtractor graphics, RitualQuad quad,
                               RenderPipeline pipeline) {
        ((GoheiTooltipBlitAccessor) (Object) graphics).hisou$renderState()
                .addGuiElement(new RitualPass(quad, pipeline));
    }

    private record RitualQuad(Matrix3x2f pose, float centreX, float centreY, float radius,
                              float time, float panelHeight, int panelWidth, ScreenRectangle scissor,
                              ScreenRectangle bounds) {
        private void vertex(VertexConsumer out, int x, int y) {
            // Corner (x, y), each -1 or 1, lands on a square of half size radius; red and green
            // flag the corner, blue carries panelWidth, and the UV carries time and panelHeight.
            out.addVertexWith2DPose(pose, centreX + x * radius, centreY + y * radius)
                    .setColor(x < 0 ? 0 : 0xFF, y < 0 ? 0 : 0xFF, panelWidth, 0xFF)
                    .setUv(time, panelHeight);
        }
    }

    private record RitualPass(RitualQuad quad, RenderPipeline pipeline)
            implements GuiElementRenderState {
        @Override
        public void buildVertices(VertexConsumer out) {
            // Corners go top-left, bottom-left, bottom-right, top-right.
            quad.vertex(out, -1, -1);
            quad.vertex(out, -1, 1);
            quad.vertex(out, 1, 1);
            quad.vertex(out, 1, -1);
        }

        @Override
        public TextureSetup textureSetup() {
            // No texture is bound; the shader draws the circle from vertex data alone.
            return TextureSetup.noTexture();
        }

        @Override
        public ScreenRectangle scissorArea() {
            return quad.scissor();
        }

        @Override
        public ScreenRectangle bounds() {
            return quad.bounds();
        }
    }
}
