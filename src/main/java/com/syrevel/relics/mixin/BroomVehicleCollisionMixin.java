/*
 * Routes movement collision for RideableBroomEntity through the broom's own clipBody, which
 * supplies the adjusted movement vector. Every other entity keeps vanilla collide.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.entity.RideableBroomEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
abstract class BroomVehicleCollisionMixin {
    @Inject(method = "collide", at = @At("HEAD"), cancellable = true)
    private void broom$clipBody(Vec3 movement, CallbackInfoReturnable<Vec3> cir) {
        if (((Object) this) instanceof RideableBroomEntity broom) {
            // Setting the return value cancels vanilla collide, so clipBody's vector is the only
            // collision applied to the broom.
            cir.setReturnValue(broom.clipBody(movement));
        }
    }
}
