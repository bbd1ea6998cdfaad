/*
 * Swaps the GUI text render pipeline for glyphs styled as Hisou cosmic text. The style's insertion
 * string serves as the variant key, and HisouCosmicText decides which variants it renders. Plain
 * and intensity GUI text pipelines are swapped for a cosmic pipeline; any other pipeline, and any
 * unstyled or unknown glyph, keeps the vanilla result.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.HisouCosmicText;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GlyphRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GlyphRenderState.class)
public abstract class HisouCosmicGlyphMixin {
    @Inject(method = "pipeline", at = @At("HEAD"), cancellable = true)
    private void syrevel$hisouGlyphPipeline(CallbackInfoReturnable<RenderPipeline> cir) {
        TextRenderable renderable = ((GlyphRenderState) (Object) this).renderable();
        // Only styled glyphs carry a Style to read the variant from; others keep the default
        // pipeline.
        if (!(renderable instanceof TextRenderable.Styled styled)) return;
        String variant = styled.style().getInsertion();
        if (!HisouCosmicText.rendered(variant)) return;
        RenderPipeline original = renderable.guiPipeline();
        // Only the two GUI text pipelines are replaced, and the boolean tells forGlyph whether the
        // intensity form was in use.
        if (original == RenderPipelines.GUI_TEXT || original == RenderPipelines.GUI_TEXT_INTENSITY) {
            cir.setReturnValue(HisouCosmicText.forGlyph(
                    original == RenderPipelines.GUI_TEXT_INTENSITY, variant));
        }
    }
}
