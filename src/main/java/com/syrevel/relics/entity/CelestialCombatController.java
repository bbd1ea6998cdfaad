/*
 * Runs the boss's attack state machine each server tick. The stage field picks the branch: 0 idle,
 * where a new attack may be chosen, 1 a wind retreat, 2 and 3 barrage rounds, 4 and 5 handed to
 * the aerial helper, 6 and 7 to the ultimate helper. Cooldowns gate the idle picks, and a smoothed
 * estimate of target motion leads barrage aims. tick returns true while an attack drives the boss
 * this tick.
 */
package com.syrevel.relics.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Drives the attack stages of the celestial phantom boss. */
public final class CelestialCombatController {
    /**
     * cooldown counts down only outside barrage stages and starts the next round at zero;
     * windCooldown and specialCooldown gate the retreat and special attacks.
     */
    private int cooldown = 100, windCooldown, stage, tick, pattern;
    private List<CelestialBarragePattern.Shot> formation = List.of();
    private Vec3 previousTargetPosition, targetMotion = Vec3.ZERO, plannedTarget = Vec3.ZERO;
    private UUID previousTargetId;
    /**
     * One aim point per release tick, cleared each wave, so shots released together share a
     * target.
     */
    private final Map<Integer, Vec3> waveAims = new HashMap<>();
    private final CelestialAerialAttack aerial = new CelestialAerialAttack();
    private final CelestialUltimateAttack ultimate = new CelestialUltimateAttack();

    /**
     * Starts true, so in the first phase no special attack is picked before a barrage round ends.
     */
    private boolean recoveryActionChosen = true;
    private int specialCooldown;
    private boolean hasCompletedRound;

    private Vec3 windVelocity = Vec3.ZERO;
    private int windCharge;
    private boolean windFired;

    public void abort(CelestialPhantomEntity boss) { aerial.abort(boss); ultimate.abort(boss); }
    public void interrupt(CelestialPhantomEntity boss) {
        abort(boss); stage = 0; tick = 0; cooldown = Math.max(cooldown, 100); formation = List.of();
    }
    public boolean ownsPhasing() { return stage == 6 && ultimate.ownsPhasing(); }
    boolean summoningBarrage() { return stage == 2 || stage == 3; }
    public int cooldownTicks() { return cooldown; }
    public int stage() { return stage; }
    public int ticks() { return tick; }

    public void beginBarrage(boolean hail) { beginPattern(hail ? 0 : 1); }

    public void beginPattern(int pattern) {
        // floorMod keeps negatives in range, e.g. -1 becomes 11; odd patterns run as stage 3, even
        // ones as stage 2.
        this.pattern = Math.floorMod(pattern, 12); stage = 2 + (this.pattern % 2);
        tick = 0; formation = List.of();
    }
    public void beginUltimate(boolean toss) {
        stage = toss ? 7 : 6; tick = 0; ultimate.start(toss);
    }
    void beginAscentCharge() { beginUltimate(false); ultimate.skipRetreat(); }
    public void beginDive(CelestialPhantomEntity boss, LivingEntity target) {
        stage = 4; tick = 0; aerial.start(boss, target, false);
    }
    public void beginBite(CelestialPhantomEntity boss, LivingEntity target) {
        if (!CelestialAerialAttack.hasGround((ServerLevel) boss.level(), target.position())) { stage = 0; return; }
        stage = 5; tick = 0; aerial.start(boss, target, true);
    }

    public boolean tick(CelestialPhantomEntity boss, ServerLevel level) {
        if (!boss.isCombatEnabled() || !boss.isAlive() || !boss.isFlightEnabled()
                || boss.getEntranceTicks() < CelestialPhantomEntity.ENTRANCE_DURATION || boss.getLaunchTicks() < CelestialPhantomEntity.LAUNCH_DURATION) {
            aerial.abort(boss); ultimate.abort(boss); stage = 0; boss.setCombatPose(0, 0); return false;
        }
        if (windCooldown > 0) windCooldown--;
        if (specialCooldown > 0) specialCooldown--;
        if (stage < 2 || stage >= 4) cooldown--;
        LivingEntity target = boss.getTarget();
        // A phasing ultimate runs before any target check, so it continues even with a null or
        // lost target.
        if (ownsPhasing()) {
            tick++;
            if (!ultimate.tick(boss, level, target)) { stage = 0; boss.setCombatPose(0, 0); }
            return true;
        }
        if (target == null || !target.isAlive() || target.isSpectator()
                || target instanceof Player player && player.isCreative() || boss.distanceToSqr(target) > 128.0 * 128.0) {
            aerial.abort(boss); ultimate.abort(boss); stage = 0; boss.setCombatPose(0, 0); return false;
        }
        if (target.getUUID().equals(previousTargetId) && previousTargetPosition != null) {
            Vec3 observed = target.position().subtract(previousTargetPosition);
            // Under 4 blocks per tick the estimate blends 45% toward the reading, e.g. zero and
            // (1,0,0) give (0.45,0,0); bigger jumps reset it. A new target starts from its delta
            // movement.
            targetMotion = observed.lengthSqr() < 16.0
                    ? targetMotion.lerp(observed, 0.45) : Vec3.ZERO;
        } else targetMotion = target.getDeltaMovement();
        previousTargetId = target.getUUID(); previousTargetPosition = target.position();
        // Idle picks happen only while the flight roll is negative.
        if (stage == 0 && boss.getFlightRoll() >= 0) { boss.setCombatPose(0, 0); return false; }
        if (stage == 0) {
            // A formed assigned crystal within 10 blocks of the target enables the wind retreat
            // when nothing else is picked.
            boolean crystalThreat = boss.assignedCrystals().stream()
                    .anyMatch(crystal -> crystal.formed() && crystal.distanceToSqr(target) <= 100.0);
            if (cooldown <= 0) beginPattern(boss.getRandom().nextInt(12));
            else if ((boss.secondPhase() ? hasCompletedRound && specialCooldown <= 0
                    : !recoveryActionChosen) && cooldown <= (boss.secondPhase() ? 480 : 240)
                    && cooldown > 60) {
                recoveryActionChosen = true;
                specialCooldown = 100 + boss.getRandom().nextInt(41);
                // Second phase: below 0.22 the toss ultimate, to 0.5 the other ultimate, to 0.75
                // dive, to 0.95 bite. First phase: below 0.58 dive, to 0.76 bite. Higher rolls do
                // nothing but still spend the pick.
                float choice = boss.getRandom().nextFloat();
                if (boss.secondPhase() && choice < 0.5F) {
                    stage = 6 + (choice < 0.22F ? 1 : 0);
                    tick = 0; ultimate.start(stage == 7);
                } else if (choice < (boss.secondPhase() ? 0.75F : 0.58F)) beginDive(boss, target);
                else if (choice < (boss.secondPhase() ? 0.95F : 0.76F)) beginBite(boss, target);
                else { boss.setCombatPose(0, 0); return false; }
            } else if (crystalThreat && windCooldown == 0) {
                stage = 1; tick = 0; windCharge = 0; windFired = false;
                windVelocity = boss.flightMomentum(); windCooldown = 200;
            } else { boss.setCombatPose(0, 0); return false; }
        }
        tick++;
        if (stage >= 6) {
            if (!ultimate.tick(boss, level, target)) { stage = 0; boss.setCombatPose(0, 0); }
            return true;
        }
        if (stage >= 4) {
            if (!aerial.tick(boss, level, target)) { stage = 0; boss.setCombatPose(0, 0); }
            return true;
        }
        if (stage == 1) {
            Vec3 delta = target.getBoundingBox().getCenter().subtract(boss.position());
            double distance = delta.length();
            // Within 14 blocks the boss flees horizontally at 0.9 with 0.18 lift; farther out it
            // eases to a stop, blending 18% per tick.
            Vec3 desired = distance < 14.0
                    ? delta.scale(-1.0).multiply(1.0, 0.0, 1.0).normalize().scale(0.9).add(0.0, 0.18, 0.0)
                    : Vec3.ZERO;
            windVelocity = windVelocity.lerp(desired, 0.18);
            boss.move(MoverType.SELF, windVelocity);
            CelestialAerialAttack.face(boss, delta, 0.22F);
            // Charge builds only at 12 or more blocks or after firing; at 20 it fires eight wind
            // shots scattered up to one block sideways and half a block vertically.
            if (distance >= 12.0 || windFired) windCharge++;
            if (!windFired && windCharge >= 20) {
                windFired = true;
                Vec3 mouth = CelestialAerialAttack.mouth(boss);
                for (int index = 0; index < 8; index++) {
                    spawn(boss, level, CelestialBarrageEntity.WIND, mouth, target.getBoundingBox().getCenter().add(
                            (boss.getRandom().nextDouble() - 0.5) * 2.0,
                            boss.getRandom().nextDouble() - 0.5,
                            (boss.getRandom().nextDouble() - 0.5) * 2.0));
                }
                level.playSound(null, boss.blockPosition(), SoundEvents.BREEZE_SHOOT,
                        SoundSource.HOSTILE, 1.5F, 0.8F);
            }
            boss.setCombatPose(1, windCharge);
            // Ends 18 charge ticks after firing or at 110 ticks, passing the current velocity on.
            if (windCharge >= 38 || tick >= 110) { stage = 0; boss.resumeCruise(windVelocity); }
            return true;
        }
        double dx = target.getX() - boss.getX(), dz = target.getZ() - boss.getZ();
        // atan2 measures from +x, so subtracting 90 gives Minecraft yaw; the boss turns 14% of the
        // wrapped gap per tick while pitch eases level.
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        boss.setYRot(boss.getYRot() + Mth.wrapDegrees(yaw - boss.getYRot()) * 0.14F);
        boss.yBodyRot = boss.getYRot(); boss.setYHeadRot(boss.getYRot());
        boss.setXRot(boss.getXRot() * 0.85F);

        if (stage >= 2) {
            if (tick <= CelestialBarragePattern.PRELUDE_TICKS) { boss.setCombatPose(stage, tick); return true; }
            int firingTick = tick - CelestialBarragePattern.PRELUDE_TICKS;
            // Wave ticks repeat 1..CYCLE_TICKS; firingTick CYCLE_TICKS + 1 starts wave two, which
            // uses the next pattern mod 12.
            int waveTick = ((firingTick - 1) % CelestialBarragePattern.CYCLE_TICKS) + 1;
            if (waveTick == 1) {
                plannedTarget = target.getBoundingBox().getCenter(); waveAims.clear();
                Vec3 firing = boss.position().add(0, 3.0, 0);
                // Firing point is 3 above the boss, never under 8 above the target.
                firing = new Vec3(firing.x, Math.max(firing.y, plannedTarget.y + 8.0), firing.z);
                formation = CelestialBarragePattern.ensemble((pattern + (firingTick - 1) / CelestialBarragePattern.CYCLE_TICKS) % 12,
                        firing, plannedTarget, CelestialAerialAttack.look(boss));
            }
            List<CelestialBarrageEntity> existing = level.getEntitiesOfClass(CelestialBarrageEntity.class,
                    boss.getBoundingBox().inflate(160.0), barrage -> !barrage.isRemoved() && barrage.getOwner() == boss);
            // At most 1200 owned barrages nearby, of which non-meteors may use 1080; meteors count
            // only against the first cap.
            int remaining = 1200 - existing.size();
            int remainingLimited = 1080 - (int) existing.stream()
                    .filter(barrage -> barrage.kind() != CelestialBarrageEntity.METEOR).count();
            int sequence = 0;
            for (CelestialBarragePattern.Shot shot : formation) {
                // In the first phase n = 2 gives 74 and is skipped, while n = 3 gives 11 and is
                // kept.
                int shotSequence = sequence++;
                // The first phase skips roughly a third of each wave's shots.
                if (shot.tick() != waveTick || (!boss.secondPhase()
                        && (shotSequence * 37) % 100 >= 64)) continue;
                if (remaining <= 0) break;
                if (shot.kind() != CelestialBarrageEntity.METEOR
                        && remainingLimited <= 0) continue;
                // Lead is motion times wait plus flight time, capped at 36 ticks and 4 blocks,
                // horizontal only; 0.3 per tick over 20 ticks is 6, cut to 4.
                int releaseWave = shot.tick() + shot.waitTicks();
                Vec3 aim = waveAims.computeIfAbsent(releaseWave, ignored -> {
                    Vec3 lead = targetMotion.scale(Math.min(36.0, shot.waitTicks()
                            + shot.position().distanceTo(target.position())
                            / CelestialBarrageEntity.speed(shot.kind())));
                    if (lead.length() > 4.0) lead = lead.normalize().scale(4.0);
                    return target.getBoundingBox().getCenter().add(lead.x, 0, lead.z);
                });
                Vec3 spawn = shot.position(), dream = shot.formationStart(), centre = shot.ringOpen();
                // Formations starting within 15 blocks of the planned target shift with the lead
                // so target-centred patterns follow the aim.
                if (dream != null && dream.distanceTo(plannedTarget) < 15.0) {
                    Vec3 shift = aim.subtract(plannedTarget);
                    spawn = spawn.add(shift);
                    dream = dream.add(shift);
                    centre = centre == null ? null : centre.add(shift);
                }
                // Points under 0.35 above terrain, overlapping spawn or centre boxes, or blocked
                // paths skip the shot without spending budget.
                if (!aboveGround(level, spawn) || dream != null && !aboveGround(level, dream)
                        || centre != null && !aboveGround(level, centre)
                        || !level.noCollision(null, new AABB(
                        spawn.add(-0.5, -0.5, -0.5), spawn.add(0.5, 0.5, 0.5)))
                        || centre != null && !level.noCollision(null, new AABB(
                        centre.add(-0.5, -0.5, -0.5), centre.add(0.5, 0.5, 0.5)))) continue;
                if (dream != null && !(clearPath(level, boss, dream, centre == null ? spawn : centre)
                        && clearPath(level, boss, centre == null ? spawn : centre, spawn))) continue;
                CelestialBarrageEntity barrage = new CelestialBarrageEntity(
                        ModEntities.CELESTIAL_BARRAGE, level);
                Vec3 radial = spawn.subtract(boss.position()).multiply(1.0, 0.0, 1.0).normalize();
                // Deterministic sideways offset per wave instead of random jitter.
                double lateral = Math.sin(shot.tick() * 0.31 + spawn.x * 0.7 + spawn.z * 0.7) * 5.0;
                Vec3 fixedAim = aim.add(radial.z * lateral, Math.sin(shot.tick() * 0.2) * 0.35,
                        -radial.x * lateral);
                barrage.configure(boss, shot.kind(), spawn, shot.aimed()
                        ? fixedAim : spawn.add(shot.direction()));
                if (centre != null) barrage.setDreamChoreography(dream, centre);
                else barrage.setChoreography(shot.waitTicks(), shot.motion(), dream);
                // Only ring-opening shots of kind 1 re-aim at the target.
                if (centre != null && shot.kind() == CelestialBarrageEntity.SWORD) barrage.enableReaim(target);
                level.addFreshEntity(barrage); remaining--;
                if (shot.kind() != CelestialBarrageEntity.METEOR) remainingLimited--;
            }
        }
        boss.setCombatPose(stage, tick);
        // After a full round the next barrage waits 560 to 720 ticks and the special pick is
        // re-armed.
        if (tick >= (stage == 1 ? 38 : CelestialBarragePattern.ROUND_TICKS)) {
            stage = 0; tick = 0; cooldown = 560 + boss.getRandom().nextInt(161);
            recoveryActionChosen = false;
            hasCompletedRound = true;
        }
        return true;
    }

    public static boolean aboveGround(ServerLevel level, Vec3 position) {
        // True when at least 0.35 above the top motion-blocking, non-leaf block of that column.
        return position.y >= level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.floor(position.x), Mth.floor(position.z)) + 0.35;
    }

    private boolean clearPath(ServerLevel level, CelestialPhantomEntity boss, Vec3 from, Vec3 to) {
        // Casts against block collision shapes, ignoring fluids; true only on a miss.
        return level.clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, boss))
                .getType() == HitResult.Type.MISS;
    }

    private void spawn(CelestialPhantomEntity boss, ServerLevel level, int kind, Vec3 position, Vec3 aim) {
        var barrage = new CelestialBarrageEntity(ModEntities.CELESTIAL_BARRAGE, level);
        barrage.configure(boss, kind, position, aim); level.addFreshEntity(barrage);
    }

}
