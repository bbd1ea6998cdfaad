/*
 * Invokes the private applyTransform of an item render layer state, applying that layer's
 * transform to the given pose.
 */
package com.syrevel.relics.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(targets = "net.minecraft.client.renderer.item.ItemStackRenderState$LayerRenderState")
public interface BroomItemLayerAccessor {
    @Invoker("applyTransform")
    void broom$transform(PoseStack.Pose pose);
}
