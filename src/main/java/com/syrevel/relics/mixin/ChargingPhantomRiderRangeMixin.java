/*
 * Adds 2 to the attack reach computed from an attack-range component whenever the attacker is a
 * zombie riding a charging phantom; for every other entity the computed range is returned as is.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.entity.ChargingPhantomEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.component.AttackRange;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AttackRange.class)
public abstract class ChargingPhantomRiderRangeMixin {
    @Inject(method = "effectiveMaxRange", at = @At("RETURN"), cancellable = true)
    private void divinity$mountedRiderReach(Entity entity, CallbackInfoReturnable<Float> cir) {
        // Zombie subclasses also match through instanceof.
        if (entity instanceof Zombie && entity.getVehicle() instanceof ChargingPhantomEntity)
            cir.setReturnValue(cir.getReturnValue() + 2F);
    }
}
