// Stand-in for Minecraft's GlyphRenderState: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import org.joml.Matrix3x2fc;

public record GlyphRenderState(Matrix3x2fc pose, TextRenderable renderable, ScreenRectangle scissorArea)
        implements GuiElementRenderState {
    /**
     * Emits nothing in this stub; the game has the renderable emit the glyph quad.
     */
    @Override
    public void buildVertices(VertexConsumer consumer) {
    }

    @Override
    public RenderPipeline pipeline() {
        return renderable.guiPipeline();
    }

    @Override
    public TextureSetup textureSetup() {
        return renderable.textureSetup();
    }

    @Override
    public ScreenRectangle bounds() {
        return null;
    }
}
