package com.syrevel.relics.worldgen;

import com.syrevel.relics.network.CelestialSkyPayload;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * A single day-night cycle in the celestial realm, tied to an owner entity. It
 * runs from noon into night and on to the next noon, skips ahead to the return
 * once the owner is gone, and keeps the sky at noon outside a cycle.
 */
public final class CelestialSkyCycle {
    private record Cycle(long start, java.util.UUID owner) {}

    private static final java.util.Map<Level, Cycle> CYCLES =
            Collections.synchronizedMap(new WeakHashMap<>());

    public static final int TRANSITION_TICKS = 100;
    public static final int NIGHT_TICKS = 1000;
    /** Tick at which the sky starts returning to noon. */
    public static final int RETURN_START = TRANSITION_TICKS + NIGHT_TICKS;
    /**
     * 100 + 1000 + 100 = 1200 ticks for a whole cycle.
     */
    public static final int DURATION = RETURN_START + TRANSITION_TICKS;

    // Vanilla overworld sun angle samples: noon (sun at zenith) -> sunset ->
    // night (sun below horizon, gives full darkness) -> sunrise -> noon again.
    private static final long NOON = 6000;
    private static final long NIGHT = 18000;

    /** Pure formula — testable without a world. Negative elapsed means normal daylight. */
    public static long timeAt(int elapsed) {
        // Outside 0..DURATION the sky is noon, so a missing or finished cycle and the client's -1
        // "no cycle" marker all resolve the same way.
        if (elapsed < 0 || elapsed >= DURATION) return NOON;
        // Linear blend from noon to night over the transition; the long cast keeps the product
        // exact, e.g. elapsed 50 gives 6000 + 12000*50/100 = 12000.
        if (elapsed < TRANSITION_TICKS) return NOON + (NIGHT - NOON) * (long) elapsed / TRANSITION_TICKS;
        if (elapsed < RETURN_START) return NIGHT;
        // Keeps moving forward past NIGHT instead of back, so the return ends at 30000, which
        // shows the same sun angle as noon; e.g. elapsed 1150 gives 24000.
        return NIGHT + (NIGHT - NOON) * (long) (elapsed - RETURN_START) / TRANSITION_TICKS;
    }

    /** Sky time for the given level; noon when no cycle is running. */
    public static long time(Level world) {
        var c = CYCLES.get(world);
        if (c == null) return NOON;
        return timeAt((int) (world.getGameTime() - c.start));
    }

    /** The clients only store and reflect this state; they never create sky work. */
    public static void receive(Level world, int elapsed) {
        // The client rebuilds the start from its own game time, so a later packet re-anchors any
        // drift; the owner is null on this side.
        if (elapsed < 0) CYCLES.remove(world);
        else CYCLES.put(world, new Cycle(world.getGameTime() - elapsed, null));
    }

    public static boolean start(ServerLevel world, java.util.UUID owner) {
        // One cycle per level at a time; a second start while one runs is refused.
        if (!CelestialRealm.isCelestial(world) || CYCLES.containsKey(world)) return false;
        CYCLES.put(world, new Cycle(world.getGameTime(), owner));
        send(world, 0);
        return true;
    }

    private static void send(ServerLevel w, int elapsed) {
        for (var p : w.players()) {
            ServerPlayNetworking.send(p, new CelestialSkyPayload(elapsed));
        }
    }

    public static void initialize() {
        ServerTickEvents.END_LEVEL_TICK.register(w -> {
            if (!CelestialRealm.isCelestial(w)) return;
            var c = CYCLES.get(w);
            if (c == null) {
                // Periodically tell clients that no cycle is running.
                if (w.getGameTime() % 20 == 0) send(w, -1);
                return;
            }
            // The cast assumes a cycle never outlives int range; cycles end after DURATION ticks.
            int elapsed = (int) (w.getGameTime() - c.start);
            var owner = w.getEntity(c.owner);
            // A lost or dead owner jumps the cycle straight to the return, and the stored start is
            // rewritten so later ticks stay at or past RETURN_START.
            if ((owner == null || !owner.isAlive()) && elapsed < RETURN_START) {
                elapsed = RETURN_START;
                CYCLES.put(w, new Cycle(w.getGameTime() - RETURN_START, c.owner));
                send(w, elapsed);
            }
            if (elapsed >= DURATION) {
                CYCLES.remove(w);
                send(w, -1);
            } else if (w.getGameTime() % 10 == 0) {
                send(w, elapsed);
            }
        });
    }
}
