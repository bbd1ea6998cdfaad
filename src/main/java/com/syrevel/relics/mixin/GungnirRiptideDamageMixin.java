/*
 * Cancels a player's touch attack while the player is auto-spinning with a Gungnir item as the
 * weapon.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.item.GungnirItem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class GungnirRiptideDamageMixin {
    @Inject(method = "doAutoAttackOnTouch", at = @At("HEAD"), cancellable = true)
    private void gungnirContact(LivingEntity target, CallbackInfo ci) {
        Player player = (Player)(Object)this;
        // Both conditions must hold: a Gungnir outside a spin, or a spin with another weapon, runs
        // the normal contact attack.
        if (player.isAutoSpinAttack() && player.getWeaponItem().getItem() instanceof GungnirItem)
            ci.cancel();
    }
}
