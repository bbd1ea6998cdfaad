/*
 * Calls CelestialFlightField.suppress before and after each player aiStep. Any flight state turned
 * on during the step is suppressed again before the step ends.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.entity.CelestialFlightField;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class CelestialFlightMovementMixin {
    @Inject(method = "aiStep", at = @At("HEAD"))
    private void beforeFlight(CallbackInfo ci) { CelestialFlightField.suppress((Player) (Object) this); }

    @Inject(method = "aiStep", at = @At("TAIL"))
    private void afterFlight(CallbackInfo ci) { CelestialFlightField.suppress((Player) (Object) this); }
}
