/*
 * Overrides humanoid model poses for the Hisou slam and ready pose. The hook runs at the tail of
 * setupAnim, so the vanilla pose is set first and then overwritten. A slam sample takes priority
 * over a ready sample, and with neither the vanilla pose is kept.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.HisouReadyPose;
import com.syrevel.relics.client.HisouSlamAnimation;
import com.syrevel.relics.client.HisouSlamClient;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class HisouSlamPoseMixin {
    @Inject(
            method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V",
            at = @At("TAIL")
    )
    private void hisou$pose(HumanoidRenderState state, CallbackInfo ci) {
        if (state instanceof HisouSlamClient.Access access && access.hisou$slam() != null) {
            // The slam path gets the sample itself, while the ready path gets the whole accessor.
            HisouSlamAnimation.apply((HumanoidModel<?>) (Object) this, state, access.hisou$slam());
        } else if (state instanceof HisouReadyPose.Access access && access.hisou$ready() != null) {
            HisouReadyPose.apply((HumanoidModel<?>) (Object) this, state, access);
        }
    }
}
