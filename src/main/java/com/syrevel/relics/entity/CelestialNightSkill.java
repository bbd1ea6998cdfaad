/*
 * Runs a rare second-phase skill for the boss. The boss climbs for 100 ticks, then the combat
 * controller starts an Ascent Charge from the new height. Each tick first may roll for or consume
 * a pending request, then moves the boss along the climb. tick returns true while it drives the
 * boss and false when the boss is ineligible or no climb is running. request and cancelPending let
 * other code queue or abort the skill.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.sound.DivinitySounds;
import com.syrevel.relics.worldgen.CelestialSkyCycle;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** The boss commits to a vertical night climb, then runs a normal Ascent Charge from altitude. */
final class CelestialNightSkill {
    private static final int ASCENT_TICKS = 100;
    private boolean pending;
    private int ascent;
    private int rareCooldown = 1800;
    private double startY;

    void request() { pending = true; }
    void cancelPending() { pending = false; ascent = 0; }

    boolean tick(CelestialPhantomEntity boss, ServerLevel world, CelestialCombatController combat) {
        // The skill needs a live boss with combat and flight on, in its second phase, with
        // entrance and launch animations finished.
        if (!boss.isAlive() || !boss.isCombatEnabled() || !boss.isFlightEnabled() || !boss.secondPhase()
            || boss.getEntranceTicks() < CelestialPhantomEntity.ENTRANCE_DURATION || boss.getLaunchTicks() < CelestialPhantomEntity.LAUNCH_DURATION) {
            return false;
        }
        LivingEntity target = boss.getTarget();
        // A valid target is alive, not a spectator and not a creative-mode player.
        boolean valid = target != null && target.isAlive() && !target.isSpectator()
            && (!(target instanceof Player player) || !player.isCreative());
        // The cooldown counts down only while idle with nothing pending. At zero it resets to 1200
        // and rolls 8%, but only for a valid target while combat is at stage 0.
        if (ascent == 0 && !pending && --rareCooldown <= 0) {
            rareCooldown = 1200;
            if (valid && combat.stage() == 0 && boss.getRandom().nextFloat() < 0.08F) {
                pending = true;
            }
        }
        // A pending request waits until there is a valid target and the boss is not stunned.
        if (ascent == 0 && pending && valid && !boss.isStunned()) {
            pending = false;
            combat.interrupt(boss);
            boss.setCombatPose(0, 0);
            boss.setFlightPose(0.0F, -1);
            CelestialSkyCycle.start(world, boss.getUUID());
            startY = boss.getY();
            ascent = 1;
            rareCooldown = 1800;
            boss.playCelestialSound(DivinitySounds.CELESTIAL_CHARGE, 2.0F, 0.7F);
        }
        if (ascent == 0) {
            return false;
        }
        // A stun aborts the climb outright, without resuming cruise.
        if (boss.isStunned()) { ascent = 0; return false; }
        // Smoothstep progress toward 36 above the start height, capped 12 below world max height.
        // Motion is the gap between that eased height and the current Y, so the boss catches up if
        // a move falls short. For example, ascent 50 gives progress 0.5 and ease 0.5, so the
        // target is 18 above start.
        double progress = Math.min(1.0D, ascent / (double)ASCENT_TICKS);
        double ease = progress * progress * (3.0D - 2.0D * progress);
        double top = Math.min(world.getMaxY() - 12, startY + 36.0D);
        Vec3 motion = new Vec3(0.0D, startY + (top - startY) * ease - boss.getY(), 0.0D);
        boss.move(MoverType.SELF, motion);
        // Pitch eases toward −55 for the first 84 ticks, then levels out for the finish.
        boss.setXRot(Mth.lerp(0.12F, boss.getXRot(), ascent < 85 ? -55.0F : 0.0F));
        boss.setCombatPose(0, 0);
        boss.setFlightPose(0.0F, -1);
        // Ticks with ascent 1 to 100 keep climbing; after the 100th move the climb ends.
        if (++ascent <= ASCENT_TICKS) {
            return true;
        }
        ascent = 0;
        // Uses the target validity checked at the top of this tick.
        if (valid) {
            combat.beginAscentCharge();
            boss.setCombatPose(6, 0);
        } else {
            boss.resumeCruise(new Vec3(0.0D, 0.1D, 0.0D));
        }
        return true;
    }

    void write(ValueOutput output) {
        output.putBoolean("night_pending", pending);
        output.putInt("night_cooldown", rareCooldown);
        // Only a flag is saved, not progress or start height.
        output.putBoolean("night_ascending", ascent > 0);
    }

    void read(ValueInput input) {
        // An interrupted climb comes back as a pending request. ascent is not restored, so the
        // climb restarts from the loaded height once its conditions hold.
        pending = input.getBooleanOr("night_pending", false) || input.getBooleanOr("night_ascending", false);
        rareCooldown = input.getIntOr("night_cooldown", 1800);
    }
}
