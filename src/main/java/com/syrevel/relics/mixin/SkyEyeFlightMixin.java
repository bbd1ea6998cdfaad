/*
 * Holds a server-side sky eye's life counter at 0 while it carries the divinity_sky_eye_searching
 * tag, and clears surviveAfterDeath after signalTo so a sky eye never survives its flight. Once
 * 1200 ticks have passed, the tag is dropped and life is set to 80.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.item.ModItems;

import net.minecraft.world.entity.projectile.EyeOfEnder;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EyeOfEnder.class)
public abstract class SkyEyeFlightMixin {
    @Shadow private boolean surviveAfterDeath;
    @Shadow private int life;

    @Inject(method = "tick", at = @At("HEAD"))
    private void awaitSearch(CallbackInfo ci) {
        EyeOfEnder eye = (EyeOfEnder)(Object)this;
        if (eye.level().isClientSide() || !eye.getItem().is(ModItems.SKY_EYE) || !eye.entityTags().contains("divinity_sky_eye_searching")) return;
        // Removing the tag at the first tick at or past 1200 makes this branch run only once.
        if (eye.tickCount < 1200) this.life = 0;
        else {
            eye.removeTag("divinity_sky_eye_searching");
            this.life = 80;
        }
    }

    @Inject(method = "signalTo", at = @At("RETURN"))
    private void noSkyEyeDrop(Vec3 target, CallbackInfo ci) {
        if (((EyeOfEnder)(Object)this).getItem().is(ModItems.SKY_EYE)) this.surviveAfterDeath = false;
    }
}
