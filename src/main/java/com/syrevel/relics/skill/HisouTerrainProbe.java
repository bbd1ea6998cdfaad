/*
 * Finds a ground point for an (x, z) column near an origin by casting downward block rays that
 * ignore fluids. Rays start at a series of heights above a reference level, lowest first, and all
 * end just below the origin's reach, so the first accepted hit is the surface closest to the
 * reference.
 */
package com.syrevel.relics.skill;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Descending rays that find the ground surface near an origin. */
public final class HisouTerrainProbe {
    public static final double HEIGHT = 12.0D;
    public static final double OFFSET = 0.028D;
    /// Heights above the reference from which successive rays start.
    private static final double[] ABOVE = {0.9D, 1.51D, 3.01D, 6.01D, 12.01D};

    public static Vec3 ground(Level level, Entity viewer, Vec3 origin, double x, double z,
            double reference) {
        BlockHitResult hit = groundHit(level, viewer, origin, x, z, reference);
        return hit == null ? null : hit.getLocation();
    }

    /// Returns the first upward-facing block hit within reach of the origin, or null.
    public static BlockHitResult groundHit(Level level, Entity viewer, Vec3 origin, double x, double z,
            double reference) {
        // Returns null when the column's chunk is not loaded at the reference height.
        if (!level.hasChunkAt(BlockPos.containing(x, reference, z))) return null;
        double bottom = origin.y - HEIGHT - 0.01D;
        for (double above : ABOVE) {
            // With origin.y = reference = 64 the starts are 64.9, 65.51, 67.01, 70.01 and 76.01,
            // all capped at 76.02, and each ray ends at 51.99; starts at or below the bottom are
            // skipped.
            double top = Math.min(origin.y + HEIGHT + 0.02D, reference + above);
            if (top <= bottom) continue;
            BlockHitResult hit = level.clip(new ClipContext(
                    new Vec3(x, top, z), new Vec3(x, bottom, z),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, viewer));
            // Accepts only the top face of a block, not a ray starting inside a block, and only
            // within HEIGHT + 0.01 of the origin vertically.
            if (hit.getType() == HitResult.Type.BLOCK && !hit.isInside()
                    && hit.getDirection() == Direction.UP
                    && Math.abs(hit.getLocation().y - origin.y) <= HEIGHT + 0.01D) return hit;
        }
        return null;
    }

    private HisouTerrainProbe() {
    }
}
