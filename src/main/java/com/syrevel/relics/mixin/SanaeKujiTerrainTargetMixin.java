/*
 * Redirects color texture lookups on a render target to an isolated layer while Sanae Kuji terrain
 * shading supplies one. SanaeKujiTerrainShade maps the target to a layer, or to null for no
 * redirect. Both the texture and its view are redirected the same way, so callers get a consistent
 * pair.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.SanaeKujiTerrainShade;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RenderTarget.class)
abstract class SanaeKujiTerrainTargetMixin {
    @Inject(method = "getColorTextureView", at = @At("HEAD"), cancellable = true)
    private void syrevel$bindIsolatedTerrainView(CallbackInfoReturnable<GpuTextureView> cir) {
        // A null layer means no isolation applies, and the target's own texture view is returned.
        RenderTarget layer = SanaeKujiTerrainShade.isolatedColor((RenderTarget) (Object) this);
        if (layer != null) cir.setReturnValue(layer.getColorTextureView());
    }

    @Inject(method = "getColorTexture", at = @At("HEAD"), cancellable = true)
    private void syrevel$bindIsolatedTerrainTexture(CallbackInfoReturnable<GpuTexture> cir) {
        // This mirrors the view redirect, so the texture and its view come from the same layer.
        RenderTarget layer = SanaeKujiTerrainShade.isolatedColor((RenderTarget) (Object) this);
        if (layer != null) cir.setReturnValue(layer.getColorTexture());
    }
}
