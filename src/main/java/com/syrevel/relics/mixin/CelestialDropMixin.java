/*
 * Punishes a cloud drop that ends in real fall damage. An entity carrying the cloud-dropped tag
 * gets four debuffs, and the tag is removed so the debuffs fire once. A tick-end check also clears
 * the tag once the entity is on ground or in water, so the tag lasts only one descent.
 */
package com.syrevel.relics.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class CelestialDropMixin {
    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void afterDrop(ServerLevel world, DamageSource source, float amount,
                           CallbackInfoReturnable<Boolean> cir) {
        LivingEntity e = (LivingEntity) (Object) this;
        // The hurt must have succeeded with a positive amount, so a cancelled or zero-damage fall
        // applies no debuffs.
        if (cir.getReturnValue() && amount > 0f
                && source.is(DamageTypeTags.IS_FALL)
                && e.entityTags().contains("syrevel_relics_cloud_dropped")) {
            e.removeTag("syrevel_relics_cloud_dropped");
            e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 200, 3));
            e.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 200, 2));
            e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 0));
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 1));
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void clearSafeLanding(CallbackInfo ci) {
        LivingEntity e = (LivingEntity) (Object) this;
        // Landing in water, or on ground without taking damage, clears the tag here with no
        // debuffs.
        if (!e.level().isClientSide() && (e.onGround() || e.isInWater())) {
            e.removeTag("syrevel_relics_cloud_dropped");
        }
    }
}
