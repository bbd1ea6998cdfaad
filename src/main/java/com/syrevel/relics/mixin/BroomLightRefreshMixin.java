/*
 * Forces LambDynLights to tick light sources whose behavior is the broom's FastLight, unless the
 * mod's own ticking is disabled. @Pseudo lets the target class be absent at compile time, and
 * remap = false keeps the mod's names as written.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.compat.BroomDynamicLights;

import dev.lambdaurora.lambdynlights.engine.source.DeferredDynamicLightSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dev.lambdaurora.lambdynlights.LambDynLights", remap = false)
public abstract class BroomLightRefreshMixin {
    /**
     * Shadow of the mod's own flag; while it is set, the normal shouldTick result is left alone.
     */
    @Shadow private boolean disableTicking;

    /**
     * require = 1 makes loading fail if this descriptor matches no injection point.
     */
    @Inject(
            method = "shouldTick(Ldev/lambdaurora/lambdynlights/engine/source/DeferredDynamicLightSource;)Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void broom$refresh(DeferredDynamicLightSource source, CallbackInfoReturnable<Boolean> cir) {
        if (disableTicking || !(source.behavior() instanceof BroomDynamicLights.FastLight)) {
            return;
        }
        cir.setReturnValue(true);
    }
}
