/*
 * Exposes the elytra flight step of LivingEntity, so other code can turn a motion vector into
 * fall-flying movement.
 */
package com.syrevel.relics.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LivingEntity.class)
public interface BroomElytraMovementAccessor {
    @Invoker("updateFallFlyingMovement")
    Vec3 broom$elytraMovement(Vec3 movement);
}
