/*
 * Buffers timestamped broom poses from flight updates and replays them slightly behind the newest
 * one. offer keeps samples in tick order and resets on gaps or jumps; advance moves a fractional
 * playback clock each local tick and returns an interpolated pose, or null once no update has
 * arrived for over 10 ticks of the counter offer records.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.network.BroomFlightPayload;

import java.util.ArrayList;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** A small pose buffer that smooths network jitter in broom flight updates. */
final class BroomFlightInterpolation {
    private record Sample(long tick, Vec3 position, float yaw) {}
    record Pose(Vec3 position, float yaw) {}

    private static final int MAX_SAMPLES = 12, BUFFER_LEAD = 3, TIMEOUT = 10;
    private final ArrayList<Sample> samples = new ArrayList<>(MAX_SAMPLES);
    private double playbackTick;
    private int lastArrival;

    void offer(BroomFlightPayload payload, RideableBroomEntity broom) {
        var newest = samples.isEmpty() ? null : samples.getLast();
        if (newest != null && payload.tick() <= newest.tick) return;
        if (newest == null) {
            // The first update seeds a sample at the broom's current pose three ticks earlier, so
            // playback glides from there instead of snapping.
            playbackTick = payload.tick() - BUFFER_LEAD;
            samples.add(new Sample((long) playbackTick, broom.position(), broom.getYRot()));
        } else {
            long elapsed = payload.tick() - newest.tick;
            if (elapsed > TIMEOUT
                    || payload.position().distanceToSqr(newest.position) > 25.0 * elapsed * elapsed) {
                samples.clear();
                playbackTick = payload.tick();
            }
        }
        if (samples.size() == MAX_SAMPLES) samples.removeFirst();
        samples.add(new Sample(payload.tick(), payload.position(), payload.yaw()));
        lastArrival = broom.tickCount;
    }

    Pose advance(int localTick) {
        if (samples.isEmpty() || localTick - lastArrival > TIMEOUT) { samples.clear(); return null; }
        double distance = samples.getLast().tick - playbackTick - BUFFER_LEAD;
        // The rate steers playback to stay three ticks behind the newest sample: 6 ticks behind
        // gives 1.27, clamped to 1.16.
        playbackTick = Math.min(samples.getLast().tick,
                playbackTick + Math.clamp(1.0 + distance * 0.09, 0.86, 1.16));
        while (samples.size() > 1 && samples.get(1).tick <= playbackTick) samples.removeFirst();

        Sample a = samples.getFirst();
        if (samples.size() == 1) return new Pose(a.position, a.yaw);
        Sample b = samples.get(1);
        float alpha = (float) Math.clamp((playbackTick - a.tick) / (b.tick - a.tick), 0.0, 1.0);
        return new Pose(a.position.lerp(b.position, alpha), Mth.rotLerp(alpha, a.yaw, b.yaw));
    }
}
