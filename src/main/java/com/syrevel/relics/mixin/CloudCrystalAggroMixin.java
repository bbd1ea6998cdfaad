/*
 * Rewrites the argument of Mob.setTarget on the server. When a mob other than the phantom boss is
 * told to target the boss, and MobAggroDebug has not marked it as a directed target, the mob is
 * aimed at the nearest assigned crystal instead. Only crystals that are formed and have health
 * above zero count. When none qualifies, the original target stands.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.entity.CelestialPhantomEntity;
import com.syrevel.relics.entity.CloudCrystalEntity;
import com.syrevel.relics.skill.MobAggroDebug;

import java.util.Comparator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Redirects mobs targeting the celestial boss toward its nearest formed crystal. */
@Mixin(Mob.class)
public abstract class CloudCrystalAggroMixin {
    @ModifyVariable(method = "setTarget", at = @At("HEAD"), argsOnly = true)
    private LivingEntity preferCrystal(LivingEntity target) {
        Mob mob = (Mob) (Object) this;
        if (target instanceof CelestialPhantomEntity boss
                && !(mob instanceof CelestialPhantomEntity)
                && mob.level() instanceof ServerLevel
                && !MobAggroDebug.isDirectedTarget(mob, target)) {
            // The nearest crystal is chosen by squared distance from this mob, which gives the
            // same order as true distance without a square root.
            CloudCrystalEntity crystal = boss.assignedCrystals().stream()
                    .filter(c -> c.formed() && c.getHealth() > 0.0F)
                    .min(Comparator.comparingDouble(mob::distanceToSqr))
                    .orElse(null);
            // The mob receives the crystal's attackTarget() rather than the crystal entity itself.
            if (crystal != null) return crystal.attackTarget();
        }
        return target;
    }
}
