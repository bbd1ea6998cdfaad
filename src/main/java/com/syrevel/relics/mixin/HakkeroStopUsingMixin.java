/*
 * Ends all relic skill state when a living entity stops using its item. The hook runs at the head
 * of stopUsingItem, before vanilla clears the use state. Hakkero casting and Hisou sword use are
 * finished for any living entity, while earthquake and scarlet cast are finished only for server
 * players.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.skill.HakkeroBeam;
import com.syrevel.relics.skill.HisouEarthquake;
import com.syrevel.relics.skill.HisouScarletCast;
import com.syrevel.relics.skill.HisouSwordUse;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stopping item use finishes Hakkero casting and any Hisou skill in progress. */
@Mixin(LivingEntity.class)
public abstract class HakkeroStopUsingMixin {

    @Inject(method = "stopUsingItem", at = @At("HEAD"))
    private void hakkero$cooldown(CallbackInfo ci) {
        HakkeroBeam.finishCasting((LivingEntity) (Object) this);
        // Earthquake and scarlet cast take a ServerPlayer, so they run only on the server for
        // players.
        if ((Object) this instanceof ServerPlayer player) {
            HisouEarthquake.finish(player);
            HisouScarletCast.finish(player);
        }
        HisouSwordUse.end((LivingEntity) (Object) this);
    }
}
