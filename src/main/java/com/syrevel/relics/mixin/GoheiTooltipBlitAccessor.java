/*
 * Casting a GuiGraphicsExtractor to this interface lets callers invoke its non-public innerBlit
 * and read its guiRenderState field.
 */
package com.syrevel.relics.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes GuiGraphicsExtractor's innerBlit and its GUI render state. */
@Mixin(GuiGraphicsExtractor.class)
public interface GoheiTooltipBlitAccessor {
    /**
     * Takes the sprite rectangle as two corners, then the UV bounds in the order u0, u1, v0, v1
     * rather than paired by corner, then the tint.
     */
    @Invoker("innerBlit")
    void gohei$blit(
            RenderPipeline pipeline,
            Identifier sprite,
            int x0, int y0, int x1, int y1,
            float u0, float u1, float v0, float v1,
            int tint
    );

    @Accessor("guiRenderState")
    GuiRenderState hisou$renderState();
}
