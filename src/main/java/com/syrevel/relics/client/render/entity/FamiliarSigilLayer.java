/*
 * Holds one shared render type for familiar sigils: the EYES pipeline with CelestialSigil.WHITE
 * bound as Sampler0. It is created once when the class loads and is visible only within this
 * package.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

final class FamiliarSigilLayer {
    static final RenderType TYPE = SupernovaRenderTypeInvoker.createCosmos(
            "syrevel_familiar_sigil",
            RenderSetup.builder(RenderPipelines.EYES)
                    .withTexture("Sampler0", CelestialSigil.WHITE).createRenderSetup());

    private FamiliarSigilLayer() {}
}
