/*
 * Exposes RenderPipelines' register method as a static call, so a custom pipeline can be added to
 * its registry; Mixin supplies the body in place of the throw.
 */
package com.syrevel.relics.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(RenderPipelines.class)
public interface SupernovaPipelineInvoker {
    @Invoker("register")
    static RenderPipeline registerCosmos(RenderPipeline pipeline) {
        throw new AssertionError();
    }
}
