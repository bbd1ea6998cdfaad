// Stand-in for Minecraft's BlitRenderState: not the game, only what syrevel-relics calls.
// A textured rectangle: corners, the UVs at its edges and a tint, under a pose.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

public record BlitRenderState(RenderPipeline pipeline, TextureSetup textureSetup, Matrix3x2fc pose,
        int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1, int color,
        ScreenRectangle scissorArea, ScreenRectangle bounds) implements GuiElementRenderState {
    public BlitRenderState(RenderPipeline pipeline, TextureSetup textureSetup, Matrix3x2fc pose,
            int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1, int color, ScreenRectangle scissorArea) {
        this(pipeline, textureSetup, pose, x0, y0, x1, y1, u0, u1, v0, v1, color, scissorArea,
                ColoredRectangleRenderState.bounds(x0, y0, x1, y1, pose, scissorArea));
    }

    @Override
    public void buildVertices(VertexConsumer consumer) {
        Vector2f p = new Vector2f();
        pose.transformPosition(x0, y0, p); consumer.addVertex(p.x, p.y, 0.0F).setUv(u0, v0).setColor(color);
        pose.transformPosition(x0, y1, p); consumer.addVertex(p.x, p.y, 0.0F).setUv(u0, v1).setColor(color);
        pose.transformPosition(x1, y1, p); consumer.addVertex(p.x, p.y, 0.0F).setUv(u1, v1).setColor(color);
        pose.transformPosition(x1, y0, p); consumer.addVertex(p.x, p.y, 0.0F).setUv(u1, v0).setColor(color);
    }
}
