/*
 * Patches an optional third-party target dummy so that damage of two of this mod's damage types
 * never counts as a shift-held hit in its hurtServer method. @Pseudo lets the mixin load when that
 * class is absent, and require = 0 lets the injection match nothing without failing.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.SyrevelRelics;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "net.mehvahdjukaar.dummmmmmy.common.TargetDummyEntity", remap = false)
abstract class SanaeTargetDummyMixin {
    @Unique
    private static final ResourceKey<DamageType> syrevel$danmaku =
            ResourceKey.create(Registries.DAMAGE_TYPE, SyrevelRelics.id("sanae_danmaku"));

    @Unique private static final ResourceKey<DamageType> syrevel$kuji =
            ResourceKey.create(Registries.DAMAGE_TYPE, SyrevelRelics.id("sanae_kuji_kiri"));

    @ModifyExpressionValue(method = "hurtServer",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;isShiftKeyDown()Z"),
            require = 0)
    private boolean syrevel$keepSpellHitsFromDismantlingDummy(boolean shifting,
                                                               @Local(argsOnly = true) DamageSource source) {
        // For example, shifting true with a sanae_kuji_kiri source gives false, and shifting false
        // stays false. The hook can only clear the flag, never set it.
        return shifting && !source.is(syrevel$danmaku) && !source.is(syrevel$kuji);
    }
}
