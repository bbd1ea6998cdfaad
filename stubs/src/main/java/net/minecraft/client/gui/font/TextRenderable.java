// Stand-in for Minecraft's TextRenderable: not the game, only what syrevel-relics calls.
// Something a run of text draws (a glyph); it knows the GUI pipeline and textures it uses.
package net.minecraft.client.gui.font;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.network.chat.Style;

public interface TextRenderable {
    RenderPipeline guiPipeline();

    TextureSetup textureSetup();

    /** A glyph drawn in a style. */
    interface Styled extends TextRenderable {
        Style style();
    }
}
