/*
 * Adds a MountedPhantomSpearGoal to every zombie after its normal behaviour goals are registered.
 * The goal gets priority 0, the lowest number and so the highest priority in the goal selector.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.entity.MountedPhantomSpearGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Zombie.class)
public abstract class MountedPhantomSpearGoalMixin extends Monster {
    /**
     * Exists only so the class can extend Monster and reach goalSelector.
     */
    protected MountedPhantomSpearGoalMixin(EntityType<? extends Monster> type, Level world) { super(type, world); }

    @Inject(method = "addBehaviourGoals", at = @At("RETURN"))
    private void divinity$mountedSpearGoal(CallbackInfo ci) {
        goalSelector.addGoal(0, new MountedPhantomSpearGoal((Zombie)(Object)this));
    }
}
