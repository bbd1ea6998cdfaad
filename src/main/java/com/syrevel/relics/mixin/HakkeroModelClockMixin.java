/*
 * Makes the item model of a Hakkero in use animate from the Hakkero's visual age. The hook runs
 * before the use-duration and use-cycle properties compute their value. It sets its own value only
 * when the stack is a Hakkero held in use by a living owner; otherwise the vanilla value stands.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.skill.HakkeroBeam;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.UseCycle;
import net.minecraft.client.renderer.item.properties.numeric.UseDuration;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Drives the use-duration and use-cycle model properties of a Hakkero that is
 * being used from the Hakkero's own visual age instead of the vanilla clock.
 */
@Mixin({UseDuration.class, UseCycle.class})
public abstract class HakkeroModelClockMixin {

    @Inject(method = "get", at = @At("HEAD"), cancellable = true)
    private void hakkero$time(ItemStack stack, ClientLevel level, ItemOwner owner, int seed,
                              CallbackInfoReturnable<Float> cir) {
        if (!HakkeroBeam.isHakkero(stack) || owner == null) return;

        LivingEntity user = owner.asLivingEntity();
        // The check compares by reference, so only the exact stack instance being used qualifies,
        // not an equal copy.
        if (user == null || user.getUseItem() != stack) return;
        float age = HakkeroBeam.visualAge(user, 0.0f);
        if ((Object) this instanceof UseDuration use) {
            // When the property is in remaining mode, no value is set and the vanilla
            // remaining-time result is kept.
            if (!use.remaining()) cir.setReturnValue(age);
        } else if ((Object) this instanceof UseCycle cycle) {
            // The age is turned into a countdown from 72000 and wrapped into the period; with age
            // 10 and period 20, 71990 % 20 gives 10.
            cir.setReturnValue((72000.0f - age) % cycle.period());
        }
    }
}
