/*
 * Drives a boss's ultimate attack one server tick at a time through a phase counter, in one of two
 * modes picked by start. In dash mode the boss backs away from the target, winds up, charges in a
 * fixed straight line for ASCENT_DISTANCE blocks while hurting what it sweeps through, then flies
 * to a recovery point. In toss mode it grabs a grounded target as a passenger, climbs, dives back
 * to the ground, and drops it with damage and effects. tick returns true while the attack goes on
 * and false once it has ended. abort gives collision handling back to CelestialCollisionRecovery
 * and lets go of any carried target.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.particle.DivinityParticles;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Server-side state machine for the phantom's ultimate: either a long dash or a carried seismic toss. */
public final class CelestialUltimateAttack {
    /**
     * Total dash length in blocks; phase 3 clamps each step to what is left, so the summed
     * distance stops at this value.
     */
    public static final double ASCENT_DISTANCE = 133.0;
    private boolean toss;
    /**
     * Dash mode uses 0 retreat, 2 wind-up, 3 dash and any other value (4) recovery. Toss mode uses
     * 0 chase, 1 climb, 2 hover, 3 dive and 4 rise.
     */
    private int phase;
    private int ticks;
    /**
     * ticks resets on every phase change; total does not, so it caps the whole attack at 500
     * ticks.
     */
    private int total;
    private double dashDistance;
    private LivingEntity captive;
    private Vec3 ground;
    private Vec3 aim = Vec3.ZERO;
    private Vec3 chargePosition;
    private Vec3 velocity = Vec3.ZERO;

    /**
     * Must run before the first tick, because it clears state left by an earlier run. ground is
     * not cleared here, but toss mode sets it on the grab before any phase reads it.
     */
    public void start(boolean toss) {
        this.toss = toss;
        this.phase = 0;
        this.ticks = 0;
        this.total = 0;
        this.dashDistance = 0.0;
        this.captive = null;
        this.velocity = Vec3.ZERO;
        this.aim = Vec3.ZERO;
        this.chargePosition = null;
        this.recoveryGoal = null;
    }

    /** Jumps past the retreat straight to the wind-up before the dash. */
    void skipRetreat() { phase = 2; }

    /**
     * Computed once, on the first recovery tick, and then kept so the goal does not move while the
     * boss flies to it.
     */
    private Vec3 recoveryGoal;

    /**
     * Clearing captive here means a second abort, or the drop code after it, no longer sees the
     * carried entity.
     */
    public void abort(CelestialPhantomEntity boss) {
        CelestialCollisionRecovery.restore(boss);
        if (captive != null) { captive.stopRiding(); captive.removeTag("syrevel_relics_cloud_carried"); captive = null; }
    }

    /**
     * Credits the boss as the cause. getOrThrow throws if no damage type is registered under the
     * mod id.
     */
    private DamageSource source(ServerLevel level, CelestialPhantomEntity boss, String id) {
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, SyrevelRelics.id(id))), boss);
    }

    public boolean tick(CelestialPhantomEntity boss, ServerLevel level, LivingEntity target) {
        ticks++; total++;
        // Once the dash has begun (ownsPhasing), the target is no longer read, so a dead or
        // missing target does not cut the dash or the recovery short.
        if (total > 500 || (!ownsPhasing() && (target == null || !target.isAlive()))) {
            abort(boss);
            return false;
        }
        var pos = boss.position();
        boolean dash = false;
        if (!toss) { boss.setFlightPose(0f, -1);
            if (phase == 0) {
                var away = pos.subtract(target.position()).normalize();
                // Lerp by 0.32 eases toward 1.4 blocks/tick away from the target with a slight
                // lift, so the retreat speeds up over several ticks.
                velocity = velocity.lerp(away.scale(1.4).add(0, 0.12, 0), 0.32);
                CelestialAerialAttack.face(boss, target.getBoundingBox().getCenter().subtract(pos), 0.35f);
                // Leaves the retreat on distance or time, whichever comes first; phase 1 is never
                // used in this mode.
                if (pos.distanceTo(target.position()) >= CelestialDragonAscentRules.RETREAT_DISTANCE || ticks >= CelestialDragonAscentRules.RETREAT_TICKS) { phase = 2; ticks = 0; }
            } else if (phase == 2) {
                velocity = velocity.scale(0.68);
                CelestialAerialAttack.face(boss, target.getBoundingBox().getCenter().subtract(pos), 0.42f);
                // The start point and direction are frozen here, so a target that moves during the
                // dash does not steer it.
                if (ticks >= CelestialDragonAscentRules.CHARGE_TICKS) { chargePosition = pos; aim = target.getBoundingBox().getCenter().subtract(pos).normalize(); phase = 3; ticks = 0; }
            } else if (phase == 3) {
                // noPhysics lets the dash pass through blocks; it stays set through recovery until
                // CelestialCollisionRecovery restores it.
                boss.noPhysics = true; dash = true;
                // Example: with 130.5 blocks already covered, the step is min(DASH_SPEED, 2.5), so
                // the last step ends on 133.
                velocity = aim.scale(Math.min(CelestialDragonAscentRules.DASH_SPEED,
                        ASCENT_DISTANCE - dashDistance));
                CelestialAerialAttack.face(boss, aim, 0.6f);
            } else {
                if (recoveryGoal == null) {
                    recoveryGoal = CelestialCollisionRecovery.destination(
                            boss, chargePosition == null ? pos : chargePosition);
                }
                boss.noPhysics = true;
                var toGoal = recoveryGoal.subtract(pos);
                // Speed is 0.12 times the remaining distance, clamped to 0.3..2.2: 10 blocks gives
                // 1.2, 30 gives 2.2, 1 gives 0.3. The 0.18 lerp then smooths turns.
                velocity = velocity.lerp(toGoal.normalize().scale(Math.min(
                                2.2, Math.max(0.3, toGoal.length() * 0.12))), 0.18);
                CelestialAerialAttack.face(boss, velocity, 0.18f);
            }
            boss.move(MoverType.SELF, velocity);
            // Adds the distance actually moved rather than the distance asked for, so a shortened
            // move makes the dash last more ticks.
            if (dash) { dashDistance += pos.distanceTo(boss.position());
                // The box spans the start and the end of this tick's move, so a fast step cannot
                // jump over a victim between two positions.
                var box = new AABB(pos, boss.position()).inflate(CelestialDragonAscentRules.CONTACT_PADDING);
                var victims = level.getEntitiesOfClass(LivingEntity.class, box, e -> valid(boss, e));
                if (!victims.isEmpty()) {
                    var source = source(level, boss, "celestial_dragon_ascent");
                    for (var victim : victims) {
                        victim.hurtServer(level, source, CelestialDragonAscentRules.contactDamage(
                                victim.getMaxHealth()));
                        level.sendParticles(DivinityParticles.YELLOW_STAR, victim.getX(), victim.getY(0.5),
                                victim.getZ(), 6, 0.4, 0.5, 0.4, 0.08);
                    }
                }
                // ticks restarts at the dash, so the first ripple lands on the eighth dash tick
                // and then every eight.
                if (ticks % 8 == 0) CelestialGroundRipple.spawn(level, boss.position(), 6);
                // The small tolerance lets a floating-point sum just short of 133 still end the
                // dash.
                if (dashDistance >= ASCENT_DISTANCE - 1.0e-6) { phase = 4; ticks = 0; }
            }
            boss.setCombatPose(6,
                    CelestialDragonAscentRules.clock(phase, ticks));
            // Ending needs the recovery time to have passed, the boss within 4 blocks (16 squared)
            // of the goal and tryRestore to succeed. Until then it keeps steering, bounded by the
            // 500-tick cap.
            if (phase == 4 && ticks >= CelestialDragonAscentRules.RECOVERY_TICKS && recoveryGoal != null
                    && boss.distanceToSqr(recoveryGoal) < 16.0
                    && CelestialCollisionRecovery.tryRestore(boss)) {
                // Cruise resumes with the current velocity, so the boss keeps its momentum.
                abort(boss); boss.resumeCruise(velocity); return false;
            }
            return true;
        }
        if (phase == 0) {
            velocity = velocity.lerp(target.getBoundingBox().getCenter().subtract(pos).normalize().scale(1.5), .18);
            CelestialAerialAttack.face(boss, velocity, .25f); boss.move(MoverType.SELF, velocity);
            // startRiding is only tried after the distance, not-riding and ground checks pass, and
            // a failed mount leaves the chase running.
            if (pos.distanceTo(target.position()) < 4.0 && !target.isPassenger() && CelestialAerialAttack.hasGround(level, target.position())
                && target.startRiding(boss, true, true)) { captive = target; captive.addTag("syrevel_relics_cloud_carried");
                // Landing spot: the centre of the target's column at the heightmap top, ignoring
                // leaves. Both the climb and the dive use it.
                ground = new Vec3(target.getBlockX() + .5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, target.getBlockX(), target.getBlockZ()), target.getBlockZ() + .5); phase = 1; ticks = 0; }
            else if (ticks >= 80) { abort(boss); return false; }
        } else if (phase == 1) {
            // Ends the attack if the captive died or got off the boss.
            if (captive == null || !captive.isAlive() || captive.getVehicle() != boss) { abort(boss); return false; }
            // Example: ground at y 64 with max y 319 gives min(60, 247) = 60, so the climb aims at
            // y 124; near the build limit the 8-block margin takes over.
            var goal = ground.add(0, Math.min(60.0, level.getMaxY() - ground.y - 8), 0);
            velocity = velocity.lerp(goal.subtract(pos).normalize().scale(1.8), .2); boss.move(MoverType.SELF, velocity);
            CelestialAerialAttack.face(boss, velocity, .2f); if (pos.distanceTo(goal) < 3 || ticks > 100) { phase = 2; ticks = 0; }
        } else if (phase == 2) { velocity = velocity.scale(.8); boss.move(MoverType.SELF, velocity); CelestialAerialAttack.face(boss, new Vec3(0, -1, .001), .15f);
            if (ticks >= 20) { phase = 3; ticks = 0; }
        } else if (phase == 3) {
            // Constant speed of 3.5 toward a point 3 blocks above the landing spot.
            velocity = ground.add(0, 3, 0).subtract(pos).normalize().scale(3.5); boss.move(MoverType.SELF, velocity); CelestialAerialAttack.face(boss, velocity, .4f);
            if (boss.getY() <= ground.y + 4 || ticks >= 40) {
                // captive is copied first because abort dismounts it and nulls the field.
                var dropped = captive; abort(boss);
                // Resetting fallDistance keeps the height of the carry from adding fall damage on
                // top of this hit.
                if (dropped != null && dropped.isAlive()) { dropped.fallDistance = 0;
                    // Example: 20 max health gives (40 + 10) * 0.8 = 40 damage.
                    dropped.hurtServer(level, source(level, boss, "celestial_seismic_toss"), (40f + dropped.getMaxHealth() * .5f) * 0.8f);
                    // Each effect lasts 300 ticks; amplifier 4 is Slowness V.
                    dropped.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 300, 4), boss);
                    dropped.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 300, 0), boss);
                    dropped.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 300, 1), boss); }
                CelestialGroundRipple.spawn(level, ground, 20);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION, ground.x, ground.y + 1, ground.z, 5, 2, 0.5, 2, 0.05);
                phase = 4; ticks = 0; }
        } else { velocity = new Vec3(0, .7, 0); boss.move(MoverType.SELF, velocity); }
        boss.setCombatPose(7, phase * 100 + Math.min(99, ticks));
        // After 25 ticks of rising, it tries to restore collision each tick; it keeps rising until
        // that works or the 500-tick cap ends the attack.
        if (phase == 4 && ticks >= 25 && CelestialCollisionRecovery.tryRestore(boss)) {
            boss.resumeCruise(velocity); return false;
        }
        return true;
    }

    /**
     * Dash victims leave out the boss, every phantom, crystal proxies, allies, spectators and
     * creative players.
     */
    private boolean valid(CelestialPhantomEntity boss, LivingEntity entity) {
        return entity != boss && entity.isAlive() && !entity.isSpectator() && !(entity instanceof CelestialPhantomEntity)
            && !(entity instanceof CloudCrystalTargetEntity) && !boss.isAlliedTo(entity)
            && !(entity instanceof Player player && player.isCreative());
    }

    /**
     * True only in dash mode from the dash on; tick uses it to go on without a live target.
     */
    public boolean ownsPhasing() { return !toss && phase >= 3; }
}
