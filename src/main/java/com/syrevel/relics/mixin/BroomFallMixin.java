/*
 * Cancels fall damage on the server for players whom broom combat protects from falls or who are
 * in an active broom dash. Other entities and client-side players take the normal path.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.skill.BroomCombat;
import com.syrevel.relics.skill.BroomDash;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class BroomFallMixin {
    @Inject(
            method = "causeFallDamage",
            at = @At("HEAD"),
            cancellable = true
    )
    private void broom$landing(
            double distance,
            float multiplier,
            DamageSource source,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Only ServerPlayer instances are handled, and the pattern binds p for the checks below.
        if (!((Object) this instanceof ServerPlayer p)) {
            return;
        }
        if (BroomCombat.protectsFall(p) || BroomDash.active(p)) {
            // Setting a return value on a cancellable HEAD injection skips the whole vanilla
            // method body, so callers get false and no fall damage is applied.
            cir.setReturnValue(false);
        }
    }
}
