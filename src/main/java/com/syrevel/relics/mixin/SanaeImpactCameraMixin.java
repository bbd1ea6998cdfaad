/*
 * Adjusts the camera field of view on return from calculateFov, so the Sanae impact zoom works on
 * the final vanilla value. Panoramic mode is left untouched.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.SanaeSkillEffects;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Applies the Sanae impact zoom to the camera's field of view outside panoramic mode. */
@Mixin(Camera.class)
public abstract class SanaeImpactCameraMixin {
    @Inject(method = "calculateFov", at = @At("RETURN"), cancellable = true)
    private void sanae$impactFov(float partialTick, CallbackInfoReturnable<Float> cir) {
        Camera camera = (Camera) (Object) this;
        if (camera.isPanoramicMode()) return;
        float current = cir.getReturnValueF();
        // The zoom depends on the camera position, so it can vary with the distance to the impact.
        float adjusted = SanaeSkillEffects.impactFov(current, camera.position(), partialTick);
        // The return value is set only when the zoom changes it; otherwise the vanilla result
        // passes through.
        if (adjusted != current) cir.setReturnValue(adjusted);
    }
}
