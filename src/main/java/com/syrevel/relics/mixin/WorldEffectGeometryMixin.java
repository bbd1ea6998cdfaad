/*
 * Before CustomFeatureRenderer runs its solid or translucent pass, hands that pass's
 * per-render-type map of geometry submits to WorldEffectTransparency.defer. The nested accessor
 * opens the two private maps on the renderer's Storage, which is reached through the node
 * collection. The cast to StorageAccess works because Mixin applies that interface to Storage.
 * Because the hooks run at HEAD, defer sees each map before the vanilla pass reads it.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.WorldEffectTransparency;

import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.feature.CustomFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CustomFeatureRenderer.class)
abstract class WorldEffectGeometryMixin {
    @Inject(method = "renderSolid", at = @At("HEAD"))
    private void deferSolidEffectGeometry(SubmitNodeCollection nodes, MultiBufferSource.BufferSource buffers,
                                          CallbackInfo ci) {
        // The accessor returns the Storage field itself, so defer gets the same map the following
        // pass will draw from.
        StorageAccess storage = (StorageAccess) nodes.getCustomGeometrySubmits();
        WorldEffectTransparency.defer(storage.syrevel$solidGeometry());
    }

    @Inject(method = "renderTranslucent", at = @At("HEAD"))
    private void deferTranslucentEffectGeometry(SubmitNodeCollection nodes, MultiBufferSource.BufferSource buffers,
                                                CallbackInfo ci) {
        StorageAccess storage = (StorageAccess) nodes.getCustomGeometrySubmits();
        WorldEffectTransparency.defer(storage.syrevel$translucentGeometry());
    }

    @Mixin(CustomFeatureRenderer.Storage.class)
    interface StorageAccess {
        @Accessor("solidCustomGeometrySubmits")
        Map<RenderType, List<SubmitNodeStorage.CustomGeometrySubmit>> syrevel$solidGeometry();

        @Accessor("translucentCustomGeometrySubmits")
        Map<RenderType, List<SubmitNodeStorage.CustomGeometrySubmit>> syrevel$translucentGeometry();
    }
}
