/*
 * Chooses where the phantom boss should go and decides when its noPhysics flag may be cleared. In
 * a celestial level, the temple binding whose boss id matches the boss UUID sets the target point
 * and the minimum clear height. Otherwise the terrain heightmap sets both. restore escalates
 * through in-place, upward, sideways and world-top placements, and every path ends with physics
 * turned back on.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.worldgen.CelestialBellRitual;
import com.syrevel.relics.worldgen.CelestialRealm;
import com.syrevel.relics.worldgen.CelestialTempleState;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Returns the phantom boss to normal collision once it is above the terrain
 * and not overlapping any blocks, moving it to a clear spot if needed.
 */
public final class CelestialCollisionRecovery {
    public static Vec3 destination(CelestialPhantomEntity boss, Vec3 current) {
        Level level = boss.level();
        // Returns 12 blocks above the first matching temple centre; otherwise the code below uses
        // the terrain.
        if (level instanceof ServerLevel server && CelestialRealm.isCelestial(server)) {
            for (Map.Entry<String, CelestialTempleState.Binding> entry
                    : CelestialTempleState.get(server.getServer()).entries().entrySet()) {
                if (CelestialBellRitual.bossId(entry.getKey()).equals(boss.getUUID())) {
                    return Vec3.atCenterOf(entry.getValue().center()).add(0.0, 12.0, 0.0);
                }
            }
        }
        int support = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.floor(current.x), Mth.floor(current.z));
        // The point is raised to at least 6 blocks above the surface, then capped at max Y + 4.
        // With y 70 and a surface of 72, the result is y 78.
        return new Vec3(current.x, Math.min(level.getMaxY() + 4,
                Math.max(current.y, support + 6.0)), current.z);
    }

    /**
     * Starts 3 blocks above the surface under the boss and raises this to the temple centre plus 6
     * for every matching binding.
     */
    private static double clearHeight(CelestialPhantomEntity boss) {
        Level level = boss.level();
        double result = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                boss.getBlockX(), boss.getBlockZ()) + 3.0;
        if (level instanceof ServerLevel server && CelestialRealm.isCelestial(server)) {
            for (Map.Entry<String, CelestialTempleState.Binding> entry
                    : CelestialTempleState.get(server.getServer()).entries().entrySet()) {
                if (CelestialBellRitual.bossId(entry.getKey()).equals(boss.getUUID())) {
                    result = Math.max(result, entry.getValue().center().getY() + 6.0);
                }
            }
        }
        return result;
    }

    public static boolean tryRestore(CelestialPhantomEntity boss) {
        // A boss that already has physics counts as restored.
        if (!boss.noPhysics) return true;
        if (boss.getY() < clearHeight(boss)) return false;
        // The 0.15 margin requires some free space around the box, not just a box that fits
        // exactly.
        if (!boss.level().noCollision(boss,
                boss.getBoundingBox().inflate(0.15))) return false;
        boss.noPhysics = false;
        return true;
    }

    public static void restore(CelestialPhantomEntity boss) {
        if (tryRestore(boss)) return;
        Vec3 origin = boss.position();
        // The rise is at least 1 block. With a clear height of 80 and y 76.4, the search starts 4
        // blocks up.
        int minimumRise = Math.max(1, (int) Math.ceil(clearHeight(boss) - origin.y));
        for (int rise = minimumRise; rise <= boss.level().getHeight() + minimumRise; rise++) {
            Vec3 candidate = origin.add(0.0, rise, 0.0);
            // Stops once a candidate would pass max Y + 4, the same cap that destination uses.
            if (candidate.y > boss.level().getMaxY() + 4) break;
            if (boss.level().noCollision(boss, boss.getBoundingBox()
                    .move(candidate.subtract(origin)).inflate(0.15))) {
                boss.setPos(candidate);
                boss.noPhysics = false;
                return;
            }
        }
        // Tries 8 radii from 4 to 32 blocks, each in 8 directions 45 degrees apart and 4 blocks
        // up. Unlike the in-place check, these spots skip the clear-height test.
        for (int radius = 4; radius <= 32; radius += 4) {
            for (int i = 0; i < 8; i++) {
                Vec3 side = new Vec3(Math.cos(i * Math.PI / 4.0) * radius,
                        4.0, Math.sin(i * Math.PI / 4.0) * radius);
                if (boss.level().noCollision(boss, boss.getBoundingBox().move(side).inflate(0.15))) {
                    boss.setPos(origin.add(side));
                    boss.noPhysics = false;
                    return;
                }
            }
        }
        // Last resort: this placement is not collision-checked.
        boss.setPos(origin.x, boss.level().getMaxY() + 4.0, origin.z);
        boss.noPhysics = false;
    }

    private CelestialCollisionRecovery() { }
}
