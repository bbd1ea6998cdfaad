/*
 * Intercepts both clock getters at HEAD for levels that CelestialRealm reports as celestial. Code
 * reading either getter in those levels gets CelestialSkyCycle's value, while other levels fall
 * through to vanilla.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.worldgen.CelestialRealm;
import com.syrevel.relics.worldgen.CelestialSkyCycle;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Replaces the clock time of celestial levels with the celestial sky cycle's time. */
@Mixin(Level.class)
public abstract class CelestialDaylightMixin {
    /**
     * Both getters share one handler, and setting a return value at HEAD replaces the vanilla
     * computation.
     */
    @Inject(method = {"getOverworldClockTime", "getDefaultClockTime"}, at = @At("HEAD"), cancellable = true)
    private void eternalNoon(CallbackInfoReturnable<Long> cir) {
        if (CelestialRealm.isCelestial((Level) (Object) this)) {
            cir.setReturnValue(CelestialSkyCycle.time((Level) (Object) this));
        }
    }
}
