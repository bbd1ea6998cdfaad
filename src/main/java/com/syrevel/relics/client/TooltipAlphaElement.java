package com.syrevel.relics.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

/**
 * A GUI element drawn with the alpha of every vertex scaled by the tooltip opacity in force when
 * it was added.
 */
public record TooltipAlphaElement(GuiElementRenderState element, float opacity) implements GuiElementRenderState {
    /**
     * Outside a transition, or once it is fully opaque, opacity() is 1 and the element is returned
     * as it is. The opacity is kept, because the vertices are built after the scope has closed.
     */
    public static GuiElementRenderState capture(GuiElementRenderState element) {
        double opacity = TooltipTransition.opacity();
        return opacity >= 1.0 ? element : new TooltipAlphaElement(element, (float) opacity);
    }

    @Override
    public void buildVertices(VertexConsumer out) {
        element.buildVertices(new FadedVertices(out, opacity));
    }

    @Override public RenderPipeline pipeline() { return element.pipeline(); }
    @Override public TextureSetup textureSetup() { return element.textureSetup(); }
    @Override public ScreenRectangle scissorArea() { return element.scissorArea(); }
    @Override public ScreenRectangle bounds() { return element.bounds(); }

    /**
     * Scales alpha by opacity and forwards everything else unchanged. For example, alpha 200 at
     * opacity 0.5 becomes 100.
     */
    private record FadedVertices(VertexConsumer delegate, float opacity) implements VertexConsumer {
        @Override public VertexConsumer addVertex(float x, float y, float z) { delegate.addVertex(x, y, z); return this; }
        @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { delegate.setColor(red, green, blue, Math.round(alpha * opacity)); return this; }
        @Override public VertexConsumer setColor(int color) { delegate.setColor(Math.round((color >>> 24) * opacity) << 24 | color & 0xFFFFFF); return this; }
        @Override public VertexConsumer setUv(float u, float v) { delegate.setUv(u, v); return this; }
        @Override public VertexConsumer setUv1(int u, int v) { delegate.setUv1(u, v); return this; }
        @Override public VertexConsumer setUv2(int u, int v) { delegate.setUv2(u, v); return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { delegate.setNormal(x, y, z); return this; }
        @Override public VertexConsumer setLineWidth(float width) { delegate.setLineWidth(width); return this; }
    }
}
