/*
 * Frees the boss when its hitbox overlaps blocks. It picks the nearest open spot and moves the
 * boss there with block collision switched off. Once triggered, the active flag keeps it in
 * control every tick until the boss reaches that spot and the spot is clear, even after the
 * overlap is gone. tick returns true on each tick it drives the boss's movement and does nothing
 * while ascent phasing runs.
 */
package com.syrevel.relics.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class CelestialEscapeController {
    private Vec3 destination;
    private boolean active;
    private int ticks;

    private boolean clear(CelestialPhantomEntity boss, ServerLevel world, Vec3 point) {
        // The boss box is moved to the candidate point and padded 1 block sideways and 0.4
        // vertically, giving a safety margin. The spot counts only if it is inside world height,
        // in a loaded chunk and free of block collisions.
        AABB box = boss.getBoundingBox().move(point.subtract(boss.position())).inflate(1.0D, 0.4D, 1.0D);
        return box.minY > world.getMinY() && box.maxY < world.getMaxY()
            && world.hasChunkAt(BlockPos.containing(point)) && !world.getBlockCollisions(boss, box).iterator().hasNext();
    }

    boolean tick(CelestialPhantomEntity boss, ServerLevel world) {
        if (boss.isAscentPhasing()) {
            return false;
        }
        // The box is shrunk by 0.05 so that merely touching a surface does not count as embedded.
        boolean embedded = world.getBlockCollisions(boss, boss.getBoundingBox().deflate(0.05D)).iterator().hasNext();
        if (!active && !embedded) {
            return false;
        }
        if (!active) {
            active = true;
            ticks = 0;
            boss.interruptForEscape();
        }
        // A new search runs when there is no destination, when the destination is now blocked, or
        // every 20 ticks (0, 20, 40…, via the post-increment).
        if (destination == null || ticks++ % 20 == 0 || !clear(boss, world, destination)) {
            destination = null;
            search:
            for (int distance = 4; distance <= 128; distance += 4) {
                for (int i = 0; i < 9; i++) {
                    double angle = i * Math.PI / 4.0D;
                    Vec3 candidate = i == 8 ? boss.position().add(0.0D, distance, 0.0D) :
                        boss.position().add(Math.cos(angle) * distance, Math.min(distance, 16), Math.sin(angle) * distance);
                    if (clear(boss, world, candidate)) {
                        destination = candidate;
                        break search;
                    }
                }
            }
        }
        // With no clear spot anywhere, the boss drifts up 0.4 per tick.
        Vec3 motion = destination == null ? new Vec3(0.0D, 0.4D, 0.0D) : destination.subtract(boss.position());
        // Movement is capped at 0.65 per tick toward the destination.
        if (motion.length() > 0.65D) {
            motion = motion.normalize().scale(0.65D);
        }
        // Collision is turned off only for this move, so the boss can pass through blocks. The
        // finally block restores the earlier flag even if move throws.
        boolean previous = boss.noPhysics;
        boss.noPhysics = true;
        try {
            boss.move(MoverType.SELF, motion);
        } finally {
            boss.noPhysics = previous;
        }
        if (motion.horizontalDistance() > 0.01D) {
            // atan2 of z over x, minus 90°, gives the yaw facing the motion. The boss turns 18% of
            // the remaining wrapped difference each tick.
            float yaw = (float)Math.toDegrees(Math.atan2(motion.z, motion.x)) - 90.0F;
            boss.setYRot(boss.getYRot() + Mth.wrapDegrees(yaw - boss.getYRot()) * 0.18F);
            boss.yBodyRot = boss.getYRot();
            boss.setYHeadRot(boss.getYRot());
        }
        boss.setXRot(boss.getXRot() * 0.85F);
        boss.setFlightPose(0.0F, -1);
        // Escape ends only within 1 block (squared distance under 1) and with the current position
        // itself clear. Then normal cruising resumes in the last motion direction.
        if (destination != null && boss.distanceToSqr(destination) < 1.0D && clear(boss, world, boss.position())) {
            active = false;
            destination = null;
            boss.setCombatPose(0, 0);
            boss.resumeCruise(motion);
        }
        return true;
    }
}
