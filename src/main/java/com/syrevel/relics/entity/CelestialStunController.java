/*
 * Drives a boss through a stun in three steps: sinking to the ground, lying there for a set time,
 * then rising back into flight. start() arms it with a duration, and tick() runs it each server
 * tick until the phase returns to -1. Each step updates the boss's poses, finally hands control
 * back through resumeCruise, and two steps run per tick in the boss's second phase. The landing
 * point is worked out lazily and never saved, so after a load it is found again.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.sound.DivinitySounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CelestialStunController {
  /**
   * -1 is inactive; 0 is descending, 1 is grounded and 2 is rising.
   */
  private int phase = -1;
  private int ticks;
  /**
   * How many steps the grounded phase lasts, counted in steps rather than game ticks.
   */
  private int groundTicks;
  private Vec3 landing;

  public void cancel() {
    phase = -1;
    landing = null;
  }

  public boolean active() {
    return phase >= 0;
  }

  public void start(CelestialPhantomEntity boss, int duration) {
    phase = 0;
    ticks = 0;
    groundTicks = duration;
    landing = null;
    boss.setFlightPose(0, -1);
    boss.setCombatPose(8, 0);
    boss.playCelestialSound(DivinitySounds.CELESTIAL_STUN, 1.6f, 0.85f);
  }

  static int stepsPerTick(boolean secondPhase) {
    return secondPhase ? 2 : 1;
  }

  public void tick(CelestialPhantomEntity boss, ServerLevel world) {
    if (!boss.isAlive()) {
      cancel();
      return;
    }
    boss.setDeltaMovement(Vec3.ZERO);
    boss.setFlightPose(0, -1);
    if (landing == null) landing = landingPoint(boss, world);
    // Two steps per tick halve every stun timer in the second phase; the active() check stops
    // extra steps once the rise has ended within this tick.
    for (int i = stepsPerTick(boss.secondPhase()); i > 0 && active(); i--) {
      advance(boss);
    }
  }

  private void advance(CelestialPhantomEntity boss) {
    ticks++;
    boss.setXRot(boss.getXRot() * 0.85f);
    if (phase == 0) {
      double remaining = boss.getY() - landing.y;
      // The speed is the height gap times 0.09, clamped so it falls at most 0.65 and rises at most
      // 0.35: a 5-block gap drops 0.45 and a 10-block gap drops 0.65.
      boss.move(MoverType.SELF, new Vec3(0, -Math.clamp(remaining * 0.09, -0.35, 0.65), 0));
      boss.setCombatPose(8, Math.min(60, ticks));
      // Reads as (at least 60 steps and within 0.12 of landing) or at least 240 steps; the
      // 240-step timeout lands the boss even if it never gets close.
      if (ticks >= 60 && Math.abs(remaining) < 0.12 || ticks >= 240) {
        // Snaps onto the landing height only when already close, so a timed-out descent does not
        // teleport.
        if (Math.abs(remaining) < 0.12) boss.move(MoverType.SELF, new Vec3(0, landing.y - boss.getY(), 0));
        phase = 1;
        ticks = 0;
      }
    } else if (phase == 1) {
      if (boss.getY() < landing.y) {
        // Lifts the boss back to landing height at up to 0.2 per step if something pushed it down.
        boss.move(MoverType.SELF, new Vec3(0, Math.min(0.2, landing.y - boss.getY()), 0));
      }
      boss.setCombatPose(9, ticks);
      if (ticks >= groundTicks) {
        phase = 2;
        ticks = 0;
        boss.playCelestialSound(DivinitySounds.CELESTIAL_RECOVER, 1.3f, 1.0f);
      }
    } else {
      boss.setCombatPose(10, ticks);
      // Rise speed ramps linearly to 0.35 over the first 20 steps; after 50 steps the stun ends.
      boss.move(MoverType.SELF, new Vec3(0, 0.35 * Math.min(1.0, ticks / 20.0), 0));
      if (ticks >= 50) {
        phase = -1;
        boss.setCombatPose(0, 0);
        boss.resumeCruise(new Vec3(0, 0.35, 0));
      }
    }
  }

  private Vec3 landingPoint(CelestialPhantomEntity boss, ServerLevel world) {
    // Starting two blocks up lets the downward ray find the floor even when the boss is already
    // touching it.
    Vec3 start = boss.position().add(0, 2, 0);
    BlockHitResult hit =
        world.clip(
            new ClipContext(
                start,
                new Vec3(start.x, world.getMinY(), start.z),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                boss));
    // With no floor down to the world's minimum Y, the boss lands at its current height, so phase
    // 0 ends almost at once.
    double y = hit.getType() == HitResult.Type.MISS ? boss.getY() : hit.getLocation().y + 0.02;
    return new Vec3(boss.getX(), y, boss.getZ());
  }

  public void write(ValueOutput output) {
    output.putInt("stun_phase", phase);
    output.putInt("stun_ticks", ticks);
    output.putInt("stun_ground", groundTicks);
    output.storeNullable("stun_landing", Vec3.CODEC, landing);
  }

  public void read(ValueInput input) {
    phase = input.getIntOr("stun_phase", -1);
    ticks = input.getIntOr("stun_ticks", 0);
    groundTicks = input.getIntOr("stun_ground", 60);
    // Landing is not restored; tick() recomputes it from the boss's loaded position.
    landing = null;
  }
}
