/*
 * Runs a boss dive attack as a small state machine: start resets it from the boss's current
 * momentum, then tick is called each server tick until it returns false. Phase, tick counter,
 * velocity, heading and any carried entity persist across ticks. In bite mode the boss grabs its
 * target as a passenger, lifts it high and drops it over solid ground. Otherwise it dashes
 * through, damaging everything in its swept path. abort and every exit path go through release,
 * which clears the CARRIED tag and dismounts the captive.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class CelestialAerialAttack {
    public static final String CARRIED = "syrevel_relics_cloud_carried", DROPPED = "syrevel_relics_cloud_dropped";
    /**
     * forward is the horizontal heading kept for skimming and climbing, and dropColumn is where
     * the captive was grabbed, used to pick the lift height and goal.
     */
    private Vec3 velocity = Vec3.ZERO, forward = new Vec3(0, 0, 1), dropColumn;
    private LivingEntity captive;
    private boolean bite;
    private int phase, ticks;

    public void start(CelestialPhantomEntity boss, LivingEntity target, boolean bite) {
        this.bite = bite;
        phase = 0;
        ticks = 0;
        captive = null;
        velocity = boss.flightMomentum();
        // A near-stationary boss would dive with almost no speed, so it starts at half speed along
        // its facing instead.
        if (velocity.length() < .2) velocity = look(boss).scale(.5);
        forward = velocity.multiply(1, 0, 1).normalize();
    }

    public static Vec3 look(CelestialPhantomEntity boss) {
        double y = Math.toRadians(boss.getYRot()), p = Math.toRadians(boss.getXRot());
        // Standard yaw/pitch to unit vector, with yaw 0 facing +Z and positive pitch looking down.
        return new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }
    /**
     * Point 3.2 blocks ahead of the body and .15 up, used as the grab centre and for the ground
     * check before a drop.
     */
    public static Vec3 mouth(CelestialPhantomEntity boss) { return boss.position().add(look(boss).scale(3.2)).add(0, .15, 0); }
    public static void face(CelestialPhantomEntity boss, Vec3 dir, float blend) {
        if (dir.lengthSqr() < 1.0E-6) return;
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.x, dir.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(dir.y, dir.horizontalDistance()));
        // wrapDegrees makes the turn go the short way round; a blend of .4 covers 40% of the
        // remaining angle each call.
        boss.setYRot(boss.getYRot() + Mth.wrapDegrees(yaw - boss.getYRot()) * blend);
        boss.yBodyRot = boss.getYRot(); boss.setYHeadRot(boss.getYRot());
        boss.setXRot(Mth.lerp(blend, boss.getXRot(), pitch));
        // Bank decays by 15% per call, so it eases back to level flight.
        boss.setFlightPose(boss.getFlightBank() * .85F, -1);
    }
    // Phase 0 dives at the target, phase 1 carries the captive upward (bite) or skims the ground, phase 2 climbs away.
    public boolean tick(CelestialPhantomEntity boss, ServerLevel world, LivingEntity target) {
        ticks++;
        Vec3 before = boss.position(); double ground = ground(world, before);
        // ground returns the world minimum when nothing is below, so the floor falls back to two
        // blocks under the target.
        if (ground <= world.getMinY()) ground = target.getY() - 2;
        if (phase == 0) {
            Vec3 aim = target.getBoundingBox().getCenter();
            // Speed ramps by .075 per tick from .65, e.g. 1.4 at tick 10, capped at 1.65 for a
            // bite and 2.7 for a dash.
            Vec3 delta = aim.subtract(before); double speed = Math.min(bite ? 1.65 : 2.7, .65 + ticks * .075);
            Vec3 desired = delta.normalize().scale(speed);
            // Keeps the boss at least 2.1 above ground, climbing by 30% of the shortfall instead
            // of descending.
            if (before.y + desired.y < ground + 2.1) desired = new Vec3(desired.x, Math.max(0, (ground + 2.1 - before.y) * .3), desired.z);
            velocity = velocity.lerp(desired, .18); forward = velocity.multiply(1, 0, 1).normalize();
            // A dash switches to skimming once low after 18 ticks, or after 65 ticks regardless; a
            // bite that never connects climbs away after 80.
            if (!bite && (ticks > 18 && before.y < ground + 4 || ticks >= 65)) { phase = 1; ticks = 0; }
            if (bite && ticks >= 80) { phase = 2; ticks = 0; }
        } else if (phase == 1 && bite) {
            // Losing the captive mid-lift abandons the carry and moves to the climb-away phase.
            if (captive == null || !captive.isAlive() || captive.getVehicle() != boss) { release(boss, false); phase = 2; ticks = 0; }
            double top = dropColumn == null ? ground : ground(world, dropColumn);
            // Aims 56 blocks above the ground at the grab column, but at least 6 below the world
            // top.
            double altitude = Math.min(world.getMaxY() - 6, top + 56);
            Vec3 goal = new Vec3(dropColumn == null ? before.x : dropColumn.x, altitude, dropColumn == null ? before.z : dropColumn.z);
            velocity = velocity.lerp(goal.subtract(before).normalize().scale(1.15), .12);
            if (before.y >= altitude - 2 || ticks >= 150) {
                // The throw only happens over ground below the mouth; over a void it waits until
                // tick 175, then lets go without throwing.
                if (ground(world, mouth(boss)) > world.getMinY() + 1) { release(boss, true); phase = 2; ticks = 0; }
                else if (ticks > 175) { release(boss, false); phase = 2; ticks = 0; }
            }
        } else if (phase == 1) {
            // Skims about 2.7 blocks above ground at 1.8 horizontal speed, with vertical
            // correction limited to between -.2 and .5.
            Vec3 desired = new Vec3(forward.x * 1.8, Math.clamp((ground + 2.7 - before.y) * .2, -.2, .5), forward.z * 1.8);
            velocity = velocity.lerp(desired, .16); if (ticks >= 20) { phase = 2; ticks = 0; }
        } else {
            Vec3 desired = new Vec3(forward.x * 1.15, .75, forward.z * 1.15);
            velocity = velocity.lerp(desired, .10);
        }
        // The ray looks one step ahead and 1.5 lower; if it hits a block, horizontal speed is
        // halved and the boss rises at least .45.
        var hit = world.clip(new ClipContext(before, before.add(velocity).add(0, -1.5, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, boss));
        if (hit.getType() != HitResult.Type.MISS) velocity = new Vec3(velocity.x * .5, Math.max(.45, velocity.y), velocity.z * .5);
        boss.move(MoverType.SELF, velocity); face(boss, velocity, .4F);
        if (phase < 2 && captive == null) {
            // Covers the whole path moved this tick, widened by 2.1, joined with a box around the
            // mouth so fast movement cannot skip a target.
            Vec3 nose = mouth(boss); AABB sweep = new AABB(before, boss.position()).inflate(2.1).minmax(new AABB(nose.add(-1.2, -1.2, -1.2), nose.add(1.2, 1.2, 1.2)));
            // Excludes the boss itself, spectators, creative players, allies, other phantoms and
            // crystal targets.
            for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, sweep, e -> e != boss && e.isAlive() && !e.isSpectator() && !(e instanceof CelestialPhantomEntity) && !(e instanceof CloudCrystalTargetEntity) && !(e instanceof Player p && p.isCreative()) && !boss.isAlliedTo(e))) {
                if (bite) {
                    // Only the attack target can be grabbed, when close to the mouth and not
                    // already riding; with 20 max health the bite deals (15 + 2) * .8 = 13.6. A
                    // dash hits every entity swept each tick, e.g. (8 + .4) * .8 = 6.72 at 20 max
                    // health.
                    if (e == target && !e.isPassenger() && !(e.getBoundingBox().getCenter().distanceTo(nose) > 2.5) && e.startRiding(boss, true, true)) { e.addTag(CARRIED); captive = e; dropColumn = e.position(); e.hurtServer(world, world.damageSources().mobAttack(boss), (15 + e.getMaxHealth() * .1F) * .8F); phase = 1; ticks = 0; break; }
                } else e.hurtServer(world, new DamageSource(world.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, SyrevelRelics.id("celestial_dash"))), boss), (8 + e.getMaxHealth() * .02F) * .8F);
            }
        }
        // A stun ends the attack at once, returning false before the pose or exit checks.
        if (boss.isStunned()) return false;
        // Animation frames 0 to 59 cover the dive, 60 to 79 the carry or skim, and 80 onward the
        // climb.
        boss.setCombatPose(bite ? 5 : 4, phase == 0 ? Math.min(59, ticks) : phase == 1 ? 60 + Math.min(19, ticks) : 80 + ticks);
        // After 40 ticks of climbing, momentum is handed back to cruise flight.
        if (phase == 2 && ticks >= 40) { release(boss, false); boss.resumeCruise(velocity); return false; }
        return true;
    }
    /**
     * A straight-down ray to the world minimum; a miss returns that minimum, which callers treat
     * as no ground.
     */
    private static double ground(ServerLevel w, Vec3 p) { var hit = w.clip(new ClipContext(p, p.with(Direction.Axis.Y, w.getMinY()), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty())); return hit.getType() == HitResult.Type.MISS ? w.getMinY() : hit.getLocation().y; }
    /**
     * The one-block margin keeps a hit at the very bottom from counting as ground.
     */
    public static boolean hasGround(ServerLevel world, Vec3 pos) { return ground(world, pos) > world.getMinY() + 1; }
    public void abort(CelestialPhantomEntity boss) { release(boss, false); }

    private void release(CelestialPhantomEntity boss, boolean thrown) {
        if (captive == null) return;
        // Dismounts only if the captive still rides this boss, so a captive that already left is
        // not pulled off something else.
        if (captive.getVehicle() == boss) captive.stopRiding();
        captive.removeTag(CARRIED);
        if (thrown) {
            captive.addTag(DROPPED);
            // Resetting fall distance makes fall damage count only from the drop, with a small
            // downward push started.
            captive.fallDistance = 0;
            captive.setDeltaMovement(0, -.35, 0);
            captive.needsSync = true;
            // Players control their own motion client side, so the new velocity is sent to them
            // directly.
            if (captive instanceof ServerPlayer p) p.connection.send(new ClientboundSetEntityMotionPacket(p));
        }
        captive = null;
    }
}
