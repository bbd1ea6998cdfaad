/*
 * Adjusts player melee: the Sanae gohei adds a Faith-based bonus to attack damage. An attack
 * source made with the origin golden sword records that stack. Hitting a creative-mode player
 * still runs the held stack's post-hit handling.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.entity.CelestialFightDamage;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.item.ModTools;
import com.syrevel.relics.skill.SanaeFaith;
import com.syrevel.relics.skill.SanaeFaithRules;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerEntityMixin {

    /** Holding the Sanae gohei adds the player's Faith tier bonus to attack damage. */
    @ModifyExpressionValue(method = "attack", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/player/Player;getAttributeValue(Lnet/minecraft/core/Holder;)D"))
    private double sanae$faithDamage(double base) {
        Player self = (Player) (Object) this;
        // The bonus is added to the value of the getAttributeValue call inside attack whenever the
        // main hand holds the Sanae gohei. The Faith amount, in tenths, is converted into tiers.
        return self.getMainHandItem().is(ModItems.SANAE_GOHEI)
                ? base + SanaeFaithRules.tiers(SanaeFaith.tenths(self))
                : base;
    }

    /** Records the origin golden sword on the attack source it creates. */
    @Inject(method = "createAttackSource", at = @At("RETURN"))
    private void captureOriginWeapon(ItemStack stack, CallbackInfoReturnable<DamageSource> cir) {
        // The returned source is cast to WeaponSource and given the sword stack.
        if (stack.is(ModTools.ORIGIN_GOLDEN_SWORD)) {
            ((CelestialFightDamage.WeaponSource) cir.getReturnValue()).syrevel$originStrike(stack);
        }
    }

    /**
     * When the target is a creative-mode player, still runs the held stack's
     * post-hit handling as a normal hit would.
     */
    @Inject(method = "attack", at = @At("TAIL"))
    private void forcePostHitOnCreative(Entity target, CallbackInfo ci) {
        // Post-hit handling needs a living target, so other entities are ignored.
        if (!(target instanceof LivingEntity living)) return;
        Player self = (Player) (Object) this;
        // This runs at the tail of attack, after the vanilla hit logic, and only for creative-mode
        // player targets.
        if (target instanceof Player targetPlayer && targetPlayer.isCreative()) {
            ItemStack stack = self.getMainHandItem();
            // An empty main hand has no post-hit handling to run.
            if (!stack.isEmpty()) {
                stack.hurtEnemy(living, self);
            }
        }
    }
}
