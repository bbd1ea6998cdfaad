/*
 * Factories for the render types that effects draw with. textured and repeated always wrap their
 * type in WorldEffectTransparency.layer, while translucent wraps only when no shader pack is
 * active. texture maps a short name to the mod's effect texture path.
 */
package com.syrevel.relics.client.render.item;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.WorldEffectTransparency;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public final class EffectRenderLayers {
    private EffectRenderLayers() {}

    public static RenderType translucent(Identifier texture) {
        // With a shader pack active, returns the plain translucent type unwrapped; otherwise the
        // emissive variant, wrapped.
        return GoheiShaderCompat.isShaderPackActive()
                ? RenderTypes.entityTranslucent(texture)
                : WorldEffectTransparency.layer(
                RenderTypes.entityTranslucentEmissive(texture));
    }

    public static RenderType textured(String name) {
        return WorldEffectTransparency.layer(
                RenderTypes.entityTranslucent(texture(name)));
    }

    public static RenderType repeated(String name, Identifier texture, FilterMode filter) {
        // Builds a translucent-entity setup with lightmap, overlay and sorting on upload. Its
        // sampler repeats, so UVs beyond 0–1 tile with the given filter; the type is created under
        // the given name.
        RenderSetup setup = RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT)
                .useLightmap()
                .useOverlay()
                .sortOnUpload()
                .withTexture("Sampler0", texture,
                        () -> RenderSystem.getSamplerCache().getRepeat(filter))
                .createRenderSetup();
        return WorldEffectTransparency.layer(SupernovaRenderTypeInvoker.createCosmos(name, setup));
    }

    public static Identifier texture(String name) {
        // "spark" becomes textures/effect/spark.png in the mod namespace.
        return SyrevelRelics.id("textures/effect/" + name + ".png");
    }
}
