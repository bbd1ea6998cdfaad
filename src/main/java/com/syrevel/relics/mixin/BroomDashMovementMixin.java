/*
 * Changes two player behaviours while BroomDash.active reports a dash. Starting elytra flight is
 * refused, and fall distance is zeroed before each travel step, so a dash does not build up fall
 * damage.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.skill.BroomDash;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class BroomDashMovementMixin {

    /**
     * Prevents elytra flight from starting while a broom dash is active.
     */
    @Inject(method = "tryToStartFallFlying",
            at = @At("HEAD"),
            cancellable = true)
    private void broom$keepRiding(
            CallbackInfoReturnable<Boolean> cir) {
        if (BroomDash.active((Player) (Object) this)) {
            // Setting a return value on this cancellable callback ends tryToStartFallFlying early
            // with false.
            cir.setReturnValue(false);
        }
    }

    /**
     * Resets the fall distance while a broom dash is active.
     */
    @Inject(method = "travel", at = @At("HEAD"))
    private void broom$flight(Vec3 input, CallbackInfo ci) {
        Player p = (Player) (Object) this;
        if (!BroomDash.active(p)) return;

        // Only cleared while the dash is active. Once it ends, fall distance builds up again from
        // zero as normal.
        p.fallDistance = 0;
    }

}
