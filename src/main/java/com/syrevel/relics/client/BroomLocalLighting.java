/*
 * Keeps a per-tick field of broom lights, which merge blends into light values, and asks the level
 * renderer to rebuild only the world sections those lights touch. On each new game tick, tick
 * rebuilds the field from BroomLightSources.collect. On sampled ticks it also compares each source
 * with the copy stored under its key in TERRAIN. When a source moved, changed brightness or
 * radius, or disappeared, the sections around its old and new positions are queued. Queued
 * sections are rebuilt within a small per-tick budget: daystar sections that hold terrain go
 * first, nearest first, and the rest follow in queue order. All state is reset when the client
 * changes level.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.entity.RideableBroomEntity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.Vec3;

/** Maintains the native broom-light set and incrementally refreshes only affected world sections. */
public final class BroomLocalLighting {
    /**
     * With this mod loaded, tick returns before building any field, so merge keeps answering with
     * EMPTY.
     */
    private static final boolean EXTERNAL =
            FabricLoader.getInstance().isModLoaded("lambdynlights");
    /**
     * Volatile so that a thread calling merge sees each newly built field as a whole object.
     */
    private static volatile BroomLightField field = BroomLightField.EMPTY;
    /**
     * Maps a source key to the version of that light whose sections were last queued; each sample
     * is compared against it to find what changed.
     */
    private static final Map<Long, BroomLightSources.Source> TERRAIN = new HashMap<>();
    /**
     * Section keys waiting for a rebuild; insertion order is kept, so sections drain oldest first
     * and each is queued only once.
     */
    private static final Set<Long> DIRTY = new LinkedHashSet<>();
    /**
     * Daystar section keys that contain terrain, drained before DIRTY and by distance.
     */
    private static final Set<Long> PRIORITY_DIRTY = new LinkedHashSet<>();
    private static ClientLevel world;
    private static long lastTick = Long.MIN_VALUE;

    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(BroomLocalLighting::tick);
    }

    /** Merges the current broom light field into the given light value at a position. */
    public static int merge(int original, double x, double y, double z) {
        return field.merge(original, x, y, z);
    }

    private static void tick(Minecraft mc) {
        // A new level, or no level, makes every key and queued section meaningless, so all state
        // starts fresh.
        if (world != mc.level) {
            world = mc.level;
            field = BroomLightField.EMPTY;
            TERRAIN.clear();
            DIRTY.clear();
            PRIORITY_DIRTY.clear();
            lastTick = Long.MIN_VALUE;
        }
        if (EXTERNAL || world == null || mc.player == null || mc.isPaused()) return;
        long now = world.getGameTime();
        // Nothing is redone while the game time has not advanced, so a single game tick never
        // rebuilds the field twice.
        if (now == lastTick) return;
        lastTick = now;
        List<BroomLightSources.Source> sources = BroomLightSources.collect(mc);
        // The field is rebuilt every tick, while section refreshes below happen only on sampled
        // ticks.
        field = sources.isEmpty() ? BroomLightField.EMPTY
                : new BroomLightField(sources.stream().map(BroomLightSources.Source::light).toList());
        boolean travelingFast = mc.player.getVehicle() instanceof RideableBroomEntity broom && broom.moving();
        // Sampling every 4th tick instead of every 2nd while riding a moving broom lowers how
        // often sections are queued during travel.
        boolean sample = now % (travelingFast ? 4 : 2) == 0L;
        if (sample) {
            HashSet<Long> active = new HashSet<>();
            for (BroomLightSources.Source source : sources) {
                active.add(source.key());
                BroomLightField.Light next = source.light();
                BroomLightSources.Source previous = TERRAIN.get(source.key());
                BroomLightField.Light old = previous == null ? null : previous.light();
                double distance = mc.player.distanceToSqr(next.x(), next.y(), next.z());
                // Farther lights must move more before their sections are refreshed: beyond 32
                // blocks the threshold is 1.0, beyond 16 blocks it is 0.5, otherwise 0.25. A light
                // 20 blocks away uses 0.5, so its movementSquared must reach 0.25.
                double threshold = distance > 32.0 * 32.0 ? 1.0
                        : distance > 16.0 * 16.0 ? 0.5 : 0.25;
                if (old == null || old.movementSquared(next) >= threshold * threshold
                        || Math.abs(old.brightness() - next.brightness()) >= 0.5
                        || old.radius() != next.radius()) {
                    // The old position's sections are queued too, or the light's former spot would
                    // keep its glow.
                    if (previous != null) markDirty(previous);
                    markDirty(source);
                    TERRAIN.put(source.key(), source);
                }
            }
            // Lights absent from this sample have their last sections queued and are then
            // forgotten.
            Iterator<Map.Entry<Long, BroomLightSources.Source>> iterator = TERRAIN.entrySet().iterator();
            while (iterator.hasNext()) {
                var entry = iterator.next();
                if (!active.contains(entry.getKey())) {
                    markDirty(entry.getValue());
                    iterator.remove();
                }
            }
        }

        // Refresh dirty sections within a per-tick budget, nearest priority sections first.
        int budget = travelingFast ? 4 : 8;
        if (!PRIORITY_DIRTY.isEmpty()) {
            // When normal work is also waiting, priority sections get half the budget, rounded up:
            // 4 of 8, or 2 of 4.
            int priority = DIRTY.isEmpty() ? budget : (budget + 1) / 2;
            Vec3 origin = mc.player.position();
            // Sorted by squared distance from the player to each section's centre, which is the
            // section coordinate times 16, plus 8.
            var due = PRIORITY_DIRTY.stream()
                    .sorted(Comparator.comparingDouble(key -> origin.distanceToSqr(
                            BroomLightField.x(key) * 16 + 8.0, BroomLightField.y(key) * 16 + 8.0,
                            BroomLightField.z(key) * 16 + 8.0)))
                    .limit(priority).toList();
            for (long key : due) {
                PRIORITY_DIRTY.remove(key);
                refresh(mc, key);
            }
            budget -= due.size();
        }
        Iterator<Long> iterator = DIRTY.iterator();
        // The budget is decremented after the test, so exactly the remaining budget of sections is
        // taken.
        while (iterator.hasNext() && budget-- > 0) {
            long key = iterator.next();
            iterator.remove();
            refresh(mc, key);
        }
    }

    private static void markDirty(BroomLightSources.Source source) {
        // Daystar sections that are outside build height, unloaded or all air are not queued at
        // all; the rest are moved out of DIRTY so they rebuild only once. Other sections join
        // DIRTY unless they already wait as priority.
        Set<Long> keys = BroomLightField.affectedSections(source.light(), 1.0);
        if (source.kind() == BroomLightSources.Kind.DAYSTAR) {
            for (long key : keys) if (hasTerrain(key)) {
                PRIORITY_DIRTY.add(key);
                DIRTY.remove(key);
            }
        } else keys.forEach(key -> { if (!PRIORITY_DIRTY.contains(key)) DIRTY.add(key); });
    }

    private static boolean hasTerrain(long key) {
        int section = BroomLightField.y(key);
        if (world.isOutsideBuildHeight(section * 16)) return false;
        // The false argument asks only for an already loaded full chunk, so an unloaded chunk
        // gives null instead of being loaded.
        LevelChunk chunk = world.getChunkSource().getChunk(BroomLightField.x(key), BroomLightField.z(key),
                ChunkStatus.FULL, false);
        return chunk != null && !chunk.getSection(world.getSectionIndexFromSectionY(section)).hasOnlyAir();
    }

    private static void refresh(Minecraft mc, long key) {
        // Asks the renderer to rebuild this section's mesh on a later pass.
        mc.levelRenderer.setSectionDirty(BroomLightField.x(key),
                BroomLightField.y(key), BroomLightField.z(key));
    }

    private BroomLocalLighting() {}
}
