/*
 * Watches each shield block by a living entity and, when the block absorbed damage caused by a
 * celestial phantom, calls that boss's shieldInterrupted; the blocked amount itself passes through
 * unchanged.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.entity.CelestialPhantomEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class CelestialShieldStunMixin {
    @Inject(method = "applyItemBlocking", at = @At("RETURN"))
    private void interruptDive(ServerLevel world, DamageSource source, float amount, CallbackInfoReturnable<Float> cir) {
        // Only a positive blocked amount counts, so a failed block does nothing.
        if (cir.getReturnValue() > 0F && source.getEntity() instanceof CelestialPhantomEntity boss)
            boss.shieldInterrupted();
    }
}
