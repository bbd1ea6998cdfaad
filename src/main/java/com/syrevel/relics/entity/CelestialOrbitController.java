/*
 * Steers a flying boss one server tick at a time. It keeps or reacquires a target and, inside the
 * celestial realm, looks for the nearest ready temple binding. It then orbits a smoothed center by
 * picking waypoints on a ring around it, while a cruising altitude drifts through random height
 * bands with a slow sine wobble. Speed ramps, containment, collision probes and a capped turn rate
 * shape the velocity passed to move, and yaw, pitch, bank and an occasional roll are derived from
 * that velocity. Velocity, waypoint and timers persist between calls, and resumeFrom restarts
 * flight from a given momentum.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.worldgen.CelestialRealm;
import com.syrevel.relics.worldgen.CelestialTempleState;

import java.util.Comparator;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

final class CelestialOrbitController {
    /**
     * center is the smoothed pivot that waypoints ring around, and velocity carries over between
     * ticks and is what actually moves the boss.
     */
    private Vec3 center, waypoint, idleAnchor, waypointFocus, velocity = Vec3.ZERO;
    private BlockPos temple;
    /**
     * direction is always +1 or -1 and picks which way around the center new waypoints advance;
     * heightTicks counts down to the next height band roll.
     */
    private int direction = 1, waypointTicks, blockedTicks, heightTicks;
    /**
     * flightAltitude starts as NaN to mean unseeded, and the first tick replaces it with the
     * boss's current Y.
     */
    private double angle, heightPhase, heightLow = 8, heightHigh = 16,
            flightSpeed = 0.6202434594726562, turnRate, flightAltitude = Double.NaN;
    private float yawVelocity;
    /**
     * rollTick is -1 while no roll is playing; rollDelay counts the ticks until the next roll may
     * start.
     */
    private int rollTick = -1, rollDelay = 480;
    private LivingEntity previousTarget;

    // Maps a random roll to one of four cruising height bands
    public static int heightBand(float choice) {
        // For a uniform roll in [0,1) the bands come up 25%, 40%, 20% and 15% of the time; 0.7,
        // for example, gives band 2.
        return choice < 0.25f ? 0 : choice < 0.65f ? 1 : choice < 0.85f ? 2 : 3;
    }

    /**
     * Each call keeps 80% of the velocity and bank, so after ten calls about 11% of the speed
     * remains; passing -1 clears any roll.
     */
    void hover(CelestialPhantomEntity boss) { velocity = velocity.scale(0.80); boss.move(MoverType.SELF, velocity); boss.setFlightPose(boss.getFlightBank() * 0.80f, -1); }

    Vec3 momentum() { return velocity; }

    /**
     * Clearing the waypoint forces a fresh pick on the next tick, and the speed floor keeps a slow
     * momentum from dropping flightSpeed below its default.
     */
    void resumeFrom(Vec3 momentum) { waypoint = null; velocity = momentum; yawVelocity = 0f; turnRate = 0.0; flightSpeed = Math.max(0.6202434594726562, momentum.length()); }

    boolean valid(CelestialPhantomEntity boss, LivingEntity target) {
        // The range check uses squared distance, so anything 128 blocks or more away is rejected
        // without a square root.
        return target != null && target != boss && target.isAlive() && !target.isSpectator()
                && (!(target instanceof Player p) || !p.isCreative()) && !boss.isAlliedTo(target)
                && target.level() == boss.level() && boss.distanceToSqr(target) < 128 * 128;
    }

    void tick(CelestialPhantomEntity boss, ServerLevel world) {
        // Until flight is enabled and both the launch and entrance timers have finished, all
        // motion state is reset so flight later starts from rest at the default speed.
        if (!boss.isFlightEnabled() || !boss.isAlive() || boss.getLaunchTicks() < CelestialPhantomEntity.LAUNCH_DURATION
                || boss.getEntranceTicks() < CelestialPhantomEntity.ENTRANCE_DURATION) { velocity = Vec3.ZERO; yawVelocity = 0f; turnRate = 0.0; flightSpeed = 0.6202434594726562; boss.setFlightPose(0f, -1); return; }
        LivingEntity target = boss.getTarget();
        if (!valid(boss, target)) {
            target = null;
            // Reacquisition runs only every 20 ticks and prefers the last attacker, then the
            // nearest valid player within 96 blocks; on other ticks the target stays null.
            if (boss.tickCount % 20 == 0) {
                target = valid(boss, boss.getLastHurtByMob()) ? boss.getLastHurtByMob() : world.players().stream()
                    .filter(p -> valid(boss, p) && boss.distanceToSqr(p) < 96 * 96).min(Comparator.comparingDouble(boss::distanceToSqr)).orElse(null);
            }
            boss.setTarget(target);
        }
        if (idleAnchor == null) idleAnchor = boss.position();
        if (boss.tickCount % 20 == 0 || center == null) {
            BlockPos found = null;
            if (CelestialRealm.isCelestial(world)) {
                // nearest starts as a squared horizontal distance, so only ready temples within
                // 100 blocks horizontally and 96 vertically can be picked.
                double nearest = 10000.0;
                for (CelestialTempleState.Binding b : CelestialTempleState.get(world.getServer()).entries().values()) {
                    BlockPos c = b.center();
                    double d = Mth.square(boss.getX() - c.getX()) + Mth.square(boss.getZ() - c.getZ());
                    if (b.ready() && d < nearest && Math.abs(boss.getY() - c.getY()) < 96.0) { found = c; nearest = d; }
                }
            }
            // Any change of temple, including to or from none, drops the waypoint so the orbit
            // re-plans around the new focus.
            if (!Objects.equals(temple, found)) { temple = found; waypoint = null; }
        }
        // Losing the target re-anchors idle circling at the boss's current position.
        if (previousTarget != target) { previousTarget = target; waypoint = null; if (target == null) idleAnchor = boss.position(); }
        Vec3 focus = temple != null ? Vec3.atCenterOf(temple) : target != null ? target.position() : idleAnchor;
        // The center closes 6% of the gap each tick, so a 10 block jump of the focus still leaves
        // about 5.4 blocks after ten ticks.
        center = center == null ? focus : center.lerp(focus, 0.06);
        // 144 is 12 squared: once the target has moved more than 12 blocks since the waypoint was
        // chosen, a new one is planned.
        if (target != null && waypointFocus != null && target.position().distanceToSqr(waypointFocus) > 144) waypoint = null;
        // Because of short-circuiting, the lifetime counter only ticks down while a waypoint
        // exists; reaching within 5 blocks also triggers a new pick.
        if (waypoint == null || --waypointTicks <= 0 || boss.distanceToSqr(waypoint) < 25) {
            double current = Math.atan2(boss.getZ() - center.z, boss.getX() - center.x),
                    toward = target == null ? current : Math.atan2(target.getZ() - center.z, target.getX() - center.x);
            double angleToTarget = Mth.wrapDegrees((float) Math.toDegrees(toward - current));
            // When the target's bearing is more than 20 degrees away, the orbit turns toward it;
            // otherwise there is a 7% chance per pick of reversing.
            if (target != null && Math.abs(angleToTarget) > 20) direction = angleToTarget > 0 ? 1 : -1;
            else if (boss.getRandom().nextFloat() < 0.07f) direction = -direction;
            boolean temple360 = temple != null && boss.getRandom().nextFloat() < 0.55f;
            // Without a target, toward equals current, so a temple dash just jitters about the
            // boss's present bearing by up to 0.35 radians; a normal step advances 0.7 to 1.35
            // radians.
            angle = temple360 ? toward + (boss.getRandom().nextDouble() - 0.5) * 0.7
                    : current + direction * (0.7 + boss.getRandom().nextDouble() * 0.65);
            // Radii: temple dash 12 to 32, temple orbit 42 to 54, around a target 22 to 46, idle
            // 26 to 52 blocks.
            double radius = temple != null ? temple360 ? 12 + boss.getRandom().nextDouble() * 20 : 42.0 + boss.getRandom().nextDouble() * 12
                    : (target != null ? 22 + boss.getRandom().nextDouble() * 24 : 26 + boss.getRandom().nextDouble() * 26);
            double altitude = temple != null ? temple.getY() + 17 + boss.getRandom().nextDouble() * 7
                    : (target != null ? target.getY() + 15 + boss.getRandom().nextDouble() * 7 : idleAnchor.y + 6 + boss.getRandom().nextDouble() * 8);
            waypoint = new Vec3(center.x + radius * Math.cos(angle), Math.min(world.getMaxY() - 8, altitude), center.z + radius * Math.sin(angle));
            // In 30% of picks with a target, the waypoint moves onto a ring 14 to 28 blocks around
            // the target, rotated 0.65 to 1.45 radians from the boss's bearing.
            if (target != null && boss.getRandom().nextFloat() < 0.30f) {
                double flockAngle = Math.atan2(boss.getZ() - target.getZ(), boss.getX() - target.getX())
                        + direction * (0.65 + boss.getRandom().nextDouble() * 0.8);
                double flockRadius = 14 + boss.getRandom().nextDouble() * 14;
                waypoint = new Vec3(target.getX() + Math.cos(flockAngle) * flockRadius, waypoint.y,
                        target.getZ() + Math.sin(flockAngle) * flockRadius);
                if (temple != null) {
                    Vec3 offset = waypoint.subtract(center);
                    double horizontal = Math.hypot(offset.x, offset.z);
                    // Clamped onto a 51 block horizontal radius around the temple center; an
                    // offset of 68 blocks is scaled by 0.75.
                    if (horizontal > 51.0) {
                        waypoint = new Vec3(center.x + offset.x * 51.0 / horizontal, waypoint.y, center.z + offset.z * 51.0 / horizontal);
                    }
                }
            }
            waypointFocus = target == null ? center : target.position();
            // Waypoints live 190 to 280 ticks near a temple and 100 to 160 ticks otherwise.
            waypointTicks = temple != null ? 190 + boss.getRandom().nextInt(91) : 100 + boss.getRandom().nextInt(61);
        }
        if (--heightTicks <= 0) {
            int band = heightBand(boss.getRandom().nextFloat());
            // Bands sit 5 to 8, 8 to 16, 16 to 24 and 24 to 32 blocks above ground, each held for
            // 180 to 320 ticks.
            double[] low = {5.0, 8.01, 16.01, 24.01};
            double[] high = {8.0, 16.0, 24.0, 32.0};
            heightLow = low[band];
            heightHigh = high[band];
            heightTicks = 180 + boss.getRandom().nextInt(141);
        }
        heightPhase += 0.015;
        double ground = temple != null ? temple.getY() : world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, boss.getBlockX(), boss.getBlockZ()) - 1;
        // Falls back below the target or the idle anchor when the heightmap reports nothing above
        // the world's minimum.
        if (ground <= world.getMinY()) ground = target != null ? target.getY() - 1.0 : idleAnchor.y - 12.0;
        // Midpoint of the band plus a wobble of 38% of its width; band 1 gives about 12 blocks
        // plus or minus 3, and 0.015 per tick makes one wobble cycle roughly 419 ticks.
        double desiredAltitude = ground + (heightLow + heightHigh) * 0.5 + (heightHigh - heightLow) * 0.38 * Math.sin(heightPhase);
        if (Double.isNaN(flightAltitude)) flightAltitude = boss.getY();
        flightAltitude += (desiredAltitude - flightAltitude) * 0.025;
        // The waypoint's height is replaced every tick by the smoothed cruising altitude, so only
        // its horizontal position comes from planning.
        waypoint = new Vec3(waypoint.x, Math.min(world.getMaxY() - 8, flightAltitude), waypoint.z);
        Vec3 path = waypoint.subtract(boss.position());
        double horizontalTargetDistance = target == null ? 0 : Math.hypot(target.getX() - boss.getX(), target.getZ() - boss.getZ());
        double requestedSpeed;
        if (temple != null) {
            // Near a temple the request ramps from 0.25 within 5 blocks of the waypoint to 0.45 at
            // 35 or more.
            double waypointPressure = Math.clamp((path.length() - 5) / 30.0, 0, 1);
            requestedSpeed = 0.25 + 0.2 * waypointPressure;
        }
        else if (target == null) {
            // Idle flight ramps from 0.25 to 0.5 as the waypoint distance goes from 5 to 40
            // blocks.
            double waypointPressure = Math.clamp((path.length() - 5) / 35.0, 0, 1);
            requestedSpeed = 0.25 + 0.25 * waypointPressure;
        }
        else {
            // With a target the request stays at 0.35 up to 32 blocks horizontally and reaches 1.2
            // at 96; at 64 blocks the pressure is 0.5, giving 0.775.
            double pressure = Math.clamp((horizontalTargetDistance - 32.0) / 64.0, 0.0, 1.0);
            requestedSpeed = 0.35 + 0.85 * pressure;
            if (horizontalTargetDistance > 44.0) {
                Vec3 pursuit = new Vec3(target.getX(), waypoint.y, target.getZ()).subtract(boss.position());
                // Past 44 blocks the path blends toward direct pursuit at waypoint height,
                // becoming pure pursuit at 76 blocks.
                path = path.lerp(pursuit, Math.clamp((horizontalTargetDistance - 44.0) / 32.0, 0.0, 1.0));
            }
        }
        if (temple != null) {
            // Looks 18 ticks ahead; if that point lies beyond 51 blocks from the center, the path
            // bends toward a point 28 blocks out on the same side, fully at 62 blocks, and speed
            // drops by up to 25%.
            Vec3 projected = boss.position().add(velocity.scale(18));
            double projectedRadius = Math.hypot(projected.x - center.x, projected.z - center.z);
            double containment = Math.clamp((projectedRadius - 51.0) / 11.0, 0.0, 1.0);
            if (containment > 0) {
                Vec3 inward = new Vec3(center.x - projected.x, 0, center.z - projected.z).normalize();
                Vec3 safeWaypoint = new Vec3(center.x - inward.x * 28, waypoint.y, center.z - inward.z * 28);
                path = path.lerp(safeWaypoint.subtract(boss.position()), containment);
                requestedSpeed *= 1 - 0.25 * containment;
            }
        }
        // All three request modes are multiplied by the same factor before smoothing.
        requestedSpeed *= 2.4809738378906245;
        // flightSpeed closes 6.5% of the gap each tick, so speed changes ease in.
        flightSpeed += (requestedSpeed - flightSpeed) * 0.065;
        // Speed is also capped at 9% of the remaining distance, so 4 blocks out the step is at
        // most 0.36.
        Vec3 desired = path.normalize().scale(Math.min(flightSpeed, path.length() * 0.09));
        // The probe box is widened 4 blocks sideways and 1.5 vertically and pushed eight steps
        // ahead. If it hits, the boss climbs with reduced horizontal speed, or, if that is also
        // blocked, slides along the orbit tangent while sinking slightly.
        if (!world.noCollision(boss, boss.getBoundingBox().inflate(4, 1.5, 4).move(desired.scale(8)))) {
            blockedTicks++;
            Vec3 safeClimb = new Vec3(desired.x * 0.30, 0.50, desired.z * 0.30);
            desired = world.noCollision(boss, boss.getBoundingBox().move(safeClimb.scale(8))) ? safeClimb
                    : new Vec3(-Math.sin(angle) * direction * 0.50, -0.12, Math.cos(angle) * direction * 0.50);
            // After 30 straight blocked ticks the orbit reverses and re-plans.
            if (blockedTicks >= 30) { direction = -direction; angle += 0.6 * direction; waypoint = null; blockedTicks = 0; }
        } else blockedTicks = 0;
        // The climb and slide vectors can exceed flightSpeed, so the step is clamped again here.
        if (desired.lengthSqr() > flightSpeed * flightSpeed) desired = desired.normalize().scale(flightSpeed);
        double horizontalSpeed = velocity.horizontalDistance();
        // Below this speed the heading is unreliable, so velocity just blends toward the desired
        // step.
        if (horizontalSpeed < 0.015) velocity = velocity.lerp(desired, 0.06);
        else {
            double currentHeading = Math.atan2(velocity.z, velocity.x);
            double desiredHeading = desired.horizontalDistance() < 0.001 ? currentHeading : Math.atan2(desired.z, desired.x);
            double headingError = Mth.wrapDegrees((float) Math.toDegrees(desiredHeading - currentHeading));
            // A heading error of 100 degrees or more cuts the desired forward speed by 45%, while
            // forward speed itself closes only 4.5% per tick.
            double maneuver = Math.clamp(Math.abs(headingError) / 100.0, 0, 1);
            double desiredHorizontalSpeed = desired.horizontalDistance();
            double desiredAlongCurrent = desiredHorizontalSpeed * (1 - 0.45 * maneuver);
            double alongSpeed = horizontalSpeed + (desiredAlongCurrent - horizontalSpeed) * 0.045;
            // The turn limit shrinks with speed between 2.7 and 6.3 degrees per tick; at 0.8
            // horizontal speed it is 5.25 / 1.5 = 3.5 degrees.
            double baseTurnRate = Math.toRadians(Math.clamp(5.25 / (0.7 + horizontalSpeed), 2.7, 6.3));
            double responsivenessTowardDesired = Math.clamp(Math.toRadians(headingError) * 0.12,
                    -baseTurnRate, baseTurnRate);
            // Easing the turn rate by 18% per tick keeps turns as smooth arcs, while vertical
            // speed follows separately at 7%.
            turnRate += (responsivenessTowardDesired - turnRate) * 0.18;
            currentHeading += turnRate;
            velocity = new Vec3(Math.cos(currentHeading) * alongSpeed,
                    Mth.lerp(0.07, velocity.y, desired.y),
                    Math.sin(currentHeading) * alongSpeed);
        }
        boss.move(MoverType.SELF, velocity);
        // After hitting a wall, horizontal speed halves and a 0.35 upward push lifts the boss
        // clear.
        if (boss.horizontalCollision) velocity = new Vec3(velocity.x * 0.5, 0.35, velocity.z * 0.5);
        // atan2 measures from +X, while Minecraft yaw 0 faces +Z, hence the 90 degree shift.
        float yaw = (float) Math.toDegrees(Math.atan2(velocity.z, velocity.x)) - 90f;
        float rawYawRate = Mth.wrapDegrees(yaw - boss.getYRot());
        // This local float yaw rate is separate from the turnRate field used for steering above.
        float turnRate = Math.clamp(rawYawRate * 0.552f, -10.35f, 10.35f);
        yawVelocity = Mth.lerp(0.483f, yawVelocity, turnRate);
        float smoothedYaw = boss.getYRot() + yawVelocity;
        boss.setYRot(smoothedYaw);
        boss.yBodyRot = smoothedYaw;
        boss.setYHeadRot(smoothedYaw);
        // Climbing gives negative pitch because Minecraft pitch is positive when looking down; the
        // 0.01 floor keeps pure vertical motion finite.
        float pitch = (float) -Math.toDegrees(Math.atan2(velocity.y, Math.max(0.01, velocity.horizontalDistance())));
        boss.setXRot(Mth.lerp(0.09f, boss.getXRot(), Math.clamp(pitch, -35f, 35f)));
        // A roll plays for FLIGHT_ROLL_DURATION ticks, then the next is delayed 480 to 800 ticks,
        // and it only starts on a tick that was not blocked.
        if (rollTick >= 0) { if (++rollTick >= CelestialPhantomEntity.FLIGHT_ROLL_DURATION) { rollTick = -1; rollDelay = 480 + boss.getRandom().nextInt(321); } }
        else if (--rollDelay <= 0 && blockedTicks == 0) rollTick = 0;
        // Banking leans opposite to the yaw velocity at 2.8 degrees per degree of turn, capped at
        // 16 and eased 24% per tick.
        boss.setFlightPose(Mth.lerp(0.2415f, boss.getFlightBank(), Math.clamp(-yawVelocity * 2.80f, -16f, 16f)), rollTick);
    }
}
