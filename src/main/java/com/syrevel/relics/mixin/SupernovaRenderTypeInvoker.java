/*
 * Exposes RenderType's create factory as a static call that builds a named render type from a
 * RenderSetup; Mixin supplies the body in place of the throw.
 */
package com.syrevel.relics.mixin;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(RenderType.class)
public interface SupernovaRenderTypeInvoker {

    @Invoker("create")
    static RenderType createCosmos(String name, RenderSetup setup) {
        throw new AssertionError();
    }
}
