/*
 * Rewrites the arguments at the head of Entity.move and Entity.turn for living entities only. A
 * planted earthquake cancels horizontal motion and forces a downward step. An active beam caps
 * horizontal speed but keeps direction and vertical motion. A channeling earthquake zeroes both
 * turn deltas, and an active beam scales them to a quarter. In every hook the earthquake check
 * wins over the beam.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.skill.HakkeroBeam;
import com.syrevel.relics.skill.HisouEarthquake;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Restricts movement and turning while the Hisou earthquake or Hakkero beam is active. */
@Mixin(Entity.class)
public abstract class HakkeroLockMixin {
    @ModifyVariable(method = "move", at = @At("HEAD"), argsOnly = true)
    private net.minecraft.world.phys.Vec3 hakkero$slowTravel(
            net.minecraft.world.phys.Vec3 movement
    ) {
        if ((Object) this instanceof LivingEntity living
                && HisouEarthquake.planted(living)) {
            // Example: a jump with y 0.4 becomes -0.01, while a fall with y -0.5 keeps -0.5.
            return new net.minecraft.world.phys.Vec3(
                    0.0, Math.min(-0.01, movement.y), 0.0);
        }
        if ((Object) this instanceof LivingEntity living
                && HakkeroBeam.active(living)) {
            double horizontal = movement.horizontalDistance();
            // Example: horizontal motion (0.13, 0) has length 0.13 and is scaled by 0.065 / 0.13
            // to (0.065, 0), keeping its heading.
            if (horizontal > 0.065) {
                return new net.minecraft.world.phys.Vec3(
                        movement.x * 0.065 / horizontal, movement.y,
                        movement.z * 0.065 / horizontal);
            }
        }
        return movement;
    }

    /**
     * Ordinal 0 selects the first double parameter of turn, and the pitch hook below uses ordinal
     * 1 for the second.
     */
    @ModifyVariable(
            method = "turn",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private double hakkero$slowYaw(double value) {
        if ((Object) this instanceof LivingEntity living && HisouEarthquake.channeling(living)) {
            return 0.0;
        }
        // Example: a turn delta of 8.0 becomes 2.0 while the beam is active.
        return (Object) this instanceof LivingEntity living && HakkeroBeam.active(living)
                ? value * 0.25 : value;
    }

    @ModifyVariable(
            method = "turn",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 1
    )
    private double hakkero$slowPitch(double value) {
        // The same rules as the first delta: zero while the earthquake channels, a quarter while
        // the beam is active.
        if ((Object) this instanceof LivingEntity living && HisouEarthquake.channeling(living)) {
            return 0.0;
        }
        return (Object) this instanceof LivingEntity living && HakkeroBeam.active(living)
                ? value * 0.25 : value;
    }
}
