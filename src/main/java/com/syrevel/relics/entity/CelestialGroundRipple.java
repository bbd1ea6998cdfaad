/*
 * Queues surface blocks in a disc around a point. Each server tick, the handler turns due entries
 * into block displays that rise and sink over 12 ticks before being discarded. The static `waves`
 * and `pending` lists are shared by `spawn` and the handlers that `initialize` registers. Queued
 * entries are only processed once `initialize` has run.
 */
package com.syrevel.relics.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Server-side ground ripple made of briefly rising block displays. */
public final class CelestialGroundRipple {
    private record Wave(Display.BlockDisplay display, Vec3 base, int age) {}
    /**
     * `delay` drops by one each tick until the entry is due.
     */
    private record Pending(ServerLevel world, BlockPos pos, int delay) {}

    private static final List<Wave> waves = new ArrayList<>();
    private static final List<Pending> pending = new ArrayList<>();

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            List<Wave> nextWaves = new ArrayList<>();
            for (Wave wave : waves) {
                if (wave.display.isRemoved()) continue;
                int age = wave.age + 1;
                if (age > 12) { wave.display.discard(); continue; }
                // At age 6 this gives sin(π/2)·0.9 = 0.9, the peak. At age 12 it is back to 0.
                double lift = Math.sin(Math.PI * age / 12) * .9;
                wave.display.setPos(wave.base.add(0, lift + .005, 0));
                nextWaves.add(new Wave(wave.display, wave.base, age));
            }
            waves.clear();
            waves.addAll(nextWaves);
            List<Pending> later = new ArrayList<>();
            int created = 0;
            for (Pending ripple : pending) {
                // Creates at most 96 displays per tick, and none once 1,024 waves exist. Held
                // entries still count down, so a negative delay also means due.
                if (ripple.delay > 0 || created >= 96 || waves.size() >= 1_024) {
                    later.add(new Pending(ripple.world, ripple.pos, ripple.delay - 1));
                    continue;
                }
                BlockState state = ripple.world.getBlockState(ripple.pos);
                // The block may have changed since it was queued. Air or block-entity blocks are
                // dropped.
                if (state.isAir() || state.hasBlockEntity()) continue;
                Display.BlockDisplay display = new Display.BlockDisplay(EntityType.BLOCK_DISPLAY, ripple.world);
                display.setBlockState(state);
                // Smooths the per-tick `setPos` moves on clients.
                display.setPosRotInterpolationDuration(2);
                display.setPos(Vec3.atLowerCornerOf(ripple.pos));
                // The tag lets the load handler recognise stray ripple displays.
                display.addTag("divinity_ripple");
                waves.add(new Wave(display, Vec3.atLowerCornerOf(ripple.pos), 0));
                ripple.world.addFreshEntity(display);
                created++;
            }
            pending.clear();
            pending.addAll(later);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> { waves.clear(); pending.clear(); });
        // A tagged display that loads without being tracked in `waves`, such as one saved in a
        // chunk, is discarded.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity.entityTags().contains("divinity_ripple")
                    && waves.stream().noneMatch(existing -> existing.display == entity)) entity.discard();
        });
    }

    public static void spawn(ServerLevel world, Vec3 center, int maxRadius) {
        // The whole call is skipped past 8,192 queued entries, though a single call can push the
        // queue well above that.
        if (pending.size() > 8_192) return;
        List<Pending> ordered = new ArrayList<>();
        for (int x = -maxRadius; x <= maxRadius; x++) {
            for (int z = -maxRadius; z <= maxRadius; z++) {
                double distance = Math.hypot(x, z);
                // Keeps only a disc. With a `maxRadius` of 2, the offset (2,1) at distance 2.236
                // is left out.
                if (distance > maxRadius) continue;
                int px = Mth.floor(center.x) + x;
                int pz = Mth.floor(center.z) + z;
                // The heightmap gives the first free cell; the surface block is one below it.
                BlockPos pos = new BlockPos(px, world.getHeight(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz) - 1, pz);
                // Skips columns whose surface lies more than 12 blocks above or below the centre.
                if (Math.abs(pos.getY() - center.y) > 12) continue;
                BlockState state = world.getBlockState(pos);
                // A delay of ceil(distance·2) makes the ring spread about half a block per tick;
                // distance 3 waits 6 ticks.
                if (!state.isAir() && !state.hasBlockEntity()) ordered.add(new Pending(world, pos, (int) Math.ceil(distance * 2)));
            }
        }
        // Sorting puts the nearest blocks first, so the per-tick cap holds back the outer ring.
        ordered.sort(Comparator.comparingInt(Pending::delay));
        pending.addAll(ordered);
    }
}
