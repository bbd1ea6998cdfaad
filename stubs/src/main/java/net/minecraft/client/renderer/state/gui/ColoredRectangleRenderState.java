// Stand-in for Minecraft's ColoredRectangleRenderState: not the game, only what syrevel-relics calls.
// A filled rectangle (a vertical gradient from the first colour to the second) under a pose.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

public record ColoredRectangleRenderState(RenderPipeline pipeline, TextureSetup textureSetup, Matrix3x2fc pose,
        int x0, int y0, int x1, int y1, int col1, int col2, ScreenRectangle scissorArea, ScreenRectangle bounds)
        implements GuiElementRenderState {
    public ColoredRectangleRenderState(RenderPipeline pipeline, TextureSetup textureSetup, Matrix3x2fc pose,
            int x0, int y0, int x1, int y1, int col1, int col2, ScreenRectangle scissorArea) {
        this(pipeline, textureSetup, pose, x0, y0, x1, y1, col1, col2, scissorArea, bounds(x0, y0, x1, y1, pose, scissorArea));
    }

    @Override
    public void buildVertices(VertexConsumer consumer) {
        Vector2f p = new Vector2f();
        pose.transformPosition(x0, y0, p); consumer.addVertex(p.x, p.y, 0.0F).setColor(col1);
        pose.transformPosition(x0, y1, p); consumer.addVertex(p.x, p.y, 0.0F).setColor(col2);
        pose.transformPosition(x1, y1, p); consumer.addVertex(p.x, p.y, 0.0F).setColor(col2);
        pose.transformPosition(x1, y0, p); consumer.addVertex(p.x, p.y, 0.0F).setColor(col1);
    }

    static ScreenRectangle bounds(int x0, int y0, int x1, int y1, Matrix3x2fc pose, ScreenRectangle scissor) {
        ScreenRectangle area = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(pose);
        return scissor != null ? scissor.intersection(area) : area;
    }
}
