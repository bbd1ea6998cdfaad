/*
 * Each server tick counts down a spawn cooldown while the boss is fighting a live target. When the
 * cooldown ends, it resets and makes three spawn rolls. Each roll probes up to twelve points on a
 * ring 8 to 28 blocks around the target and adds one orb above the first clear surface spot. The
 * cooldown is saved and restored with the entity data.
 */
package com.syrevel.relics.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Spawns storm orbs around the boss's target on a 40-70 second cooldown, up to twelve per boss. */
public final class CelestialStormSpawner {
    private int cooldown = 800;

    public void tick(CelestialPhantomEntity boss, ServerLevel world) {
        LivingEntity target = boss.getTarget();
        if (!boss.isAlive() || !boss.isCombatEnabled() || boss.getEntranceTicks() < CelestialPhantomEntity.ENTRANCE_DURATION || target == null || !target.isAlive()) return;
        // Pre-decrement means that, from 800, the spawn runs on the 800th engaged tick. While the
        // checks above fail, the countdown pauses.
        if (--cooldown > 0) return;
        cooldown = 800 + boss.getRandom().nextInt(601);
        for (int attempt = 0; attempt < 3; attempt++) {
            float chance = boss.getRandom().nextFloat();
            // The same roll picks the orb variant: below .4 (40%) gives true, .4 to .65 (25%)
            // gives false, and the remaining 35% skips this attempt.
            if (chance >= .65f) continue;
            // The cap is rechecked on each attempt, so orbs added by earlier attempts count.
            // Reaching it ends all remaining attempts.
            if (world.getEntitiesOfClass(CelestialStormOrbEntity.class, boss.getBoundingBox().inflate(128), e -> e.belongsTo(boss)).size() >= 12) return;
            for (int probe = 0; probe < 12; probe++) {
                double angle  = boss.getRandom().nextDouble() * Math.PI * 2;
                double distance = 8 + boss.getRandom().nextDouble() * 20;
                int x = Mth.floor(target.getX() + Math.cos(angle) * distance);
                int z = Mth.floor(target.getZ() + Math.sin(angle) * distance);
                if (!world.hasChunk(x >> 4, z >> 4)) continue;
                int y = world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // This keeps at least five blocks of headroom below the world's top.
                if (y <= world.getMinY() || y > world.getMaxY() - 5) continue;
                CelestialStormOrbEntity orb = new CelestialStormOrbEntity(ModEntities.CELESTIAL_STORM_ORB, world);
                orb.configure(boss, chance >= .4f, new Vec3(x + .5, y + 2 + boss.getRandom().nextDouble(), z + .5));
                // The break allows only one orb per attempt. An orb that collides is dropped and
                // the next probe is tried.
                if (world.noCollision(orb, orb.getBoundingBox())) {
                    world.addFreshEntity(orb);
                    break;
                }
            }
        }
    }

    public void write(ValueOutput output) { output.putInt("storm_spawn_cooldown", cooldown); }
    public void read(ValueInput input) { cooldown = input.getIntOr("storm_spawn_cooldown", 800); }
}
