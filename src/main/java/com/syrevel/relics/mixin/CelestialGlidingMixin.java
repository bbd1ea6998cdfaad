/*
 * Denies gliding to players inside a CelestialFlightField by making canGlide return false. Other
 * entities, and players outside the field, keep the vanilla answer.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.entity.CelestialFlightField;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class CelestialGlidingMixin {
    @Inject(method = "canGlide", at = @At("HEAD"), cancellable = true)
    private void preventGliding(CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value at HEAD skips every vanilla gliding check.
        if ((Object) this instanceof Player p && CelestialFlightField.contains(p))
            cir.setReturnValue(false);
    }
}
