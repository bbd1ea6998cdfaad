/*
 * Gives static access to LivingEntity's private DATA_HEALTH_ID synched-data key. Mixin generates
 * the body, so the AssertionError is only reached if the accessor was not applied.
 */
package com.syrevel.relics.mixin;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the vanilla LivingEntity health data accessor. */
@Mixin(LivingEntity.class)
public interface DebugStickHealthAccessor {
    @Accessor("DATA_HEALTH_ID")
    static EntityDataAccessor<Float> syrevel$healthAccessor() {
        throw new AssertionError();
    }
}
