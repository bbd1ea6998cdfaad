/*
 * Casts the weeping spike spell. Points are sampled along one lane of the look direction, or three
 * lanes from malice 10 upward, at 1-block steps. The ground is found under each point, and then
 * spirit is spent and one crying-obsidian spike is spawned per landing spot. Each spike is delayed
 * by its step number, so the spikes appear in a wave moving away from the player.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.enchantment.GoheiEnchantments;
import com.syrevel.relics.entity.CryingObsidianSpikeEntity;
import com.syrevel.relics.entity.ModEntities;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class WeepingSpikeSpell {
    private WeepingSpikeSpell() {
    }

    private record Placement(Vec3 position, int delay, float yaw) {
    }

    /**
     * Returns false, and spawns nothing, when no landing spot is found or the spirit cannot be
     * spent.
     */
    public static boolean cast(ServerPlayer player, ItemStack stack) {
        ServerLevel world = player.level();
        Vec3 origin = player.getEyePosition();
        int malice = GoheiEnchantments.level(stack, "malice");
        boolean multi = malice >= 10;
        ArrayList<Placement> positions = new ArrayList<>();
        for (int lane = 0; lane < (multi ? 3 : 1); lane++) {
            // Lane 0 follows the player's yaw. Lanes 1 and 2 are offset by -10° and +10°.
            float yaw = player.getYRot() + (lane == 1 ? -10 : lane == 2 ? 10 : 0);
            Vec3 look = Vec3.directionFromRotation(player.getXRot(), yaw);
            ArrayList<Vec3> lanePositions = new ArrayList<>();
            for (int i = 1; i <= WeepingSpikeRules.CLUSTERS; i++) {
                Vec3 sample = origin.add(look.scale(i));
                BlockPos samplePos = BlockPos.containing(sample);
                // A lane ends at the first sample in an unloaded chunk or outside the world
                // border.
                if (!world.hasChunkAt(samplePos) || !world.getWorldBorder().isWithinBounds(samplePos))
                    break;
                Vec3 landing = findGround(player, sample);
                // A landing within 0.6 blocks (0.36 squared) of an earlier spot in the same lane
                // is skipped. Spots in other lanes are not compared.
                if (landing != null
                        && lanePositions.stream().noneMatch(p -> p.distanceToSqr(landing) < .36)) {
                    lanePositions.add(landing);
                    // The delay comes from the step index even when earlier steps were skipped.
                    // Step 5 always waits 8 ticks.
                    positions.add(new Placement(landing, (i - 1) * WeepingSpikeRules.STEP_DELAY, yaw));
                }
            }
        }
        // Spirit is spent only when at least one landing spot was found.
        if (positions.isEmpty() || !GoheiSpirit.spend(player, WeepingSpikeRules.COST_HALVES))
            return false;
        for (int i = 0; i < positions.size(); i++) {
            CryingObsidianSpikeEntity spike = new CryingObsidianSpikeEntity(ModEntities.CRYING_OBSIDIAN_SPIKE,
                    world);
            Placement placement = positions.get(i);
            spike.setPos(placement.position());
            spike.setYRot(placement.yaw());
            spike.configure(player, placement.delay());
            spike.setMalice(malice);
            world.addFreshEntity(spike);
        }
        return true;
    }

    /** Steps up out of solid blocks, then traces straight down to the top face of the ground. */
    private static Vec3 findGround(ServerPlayer player, Vec3 start) {
        ServerLevel world = player.level();
        // Samples at or below the world's minimum Y return null.
        if (start.y <= world.getMinY())
            return null;
        BlockPos cursor = BlockPos.containing(start);
        // Climbs through colliding blocks up to the world's top. start is then placed 0.001 above
        // the bottom of the first free block.
        while (cursor.getY() <= world.getMaxY()
                && !world.getBlockState(cursor).getCollisionShape(world, cursor).isEmpty()) {
            cursor = cursor.above();
            start = new Vec3(start.x, cursor.getY() + .001, start.z);
        }
        // Fluids are ignored. Only a hit on the top face of a block is accepted, and anything else
        // returns null.
        var hit = world.clip(new ClipContext(start,
                new Vec3(start.x, world.getMinY() - 1, start.z),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.getType() == HitResult.Type.BLOCK && hit.getDirection() == Direction.UP
                ? hit.getLocation()
                : null;
    }
}
