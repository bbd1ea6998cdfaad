/*
 * Keeps a time-ordered trail of familiar offset snapshots, resampled at fixed SAMPLE_STEP
 * intervals. Each update call either restarts the history or interpolates one sample per step
 * boundary crossed since the previous call. It then drops samples older than LIFETIME or beyond
 * MAX_SAMPLES. samples returns an immutable copy, oldest first. Calls must pass the same number of
 * offsets in a stable order, or the history resets.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.skill.HakkeroFamiliarRules;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public final class FamiliarCoreTrail {
    public static final double LIFETIME = 14.0;
    public static final double SAMPLE_STEP = 0.5;

    private static final double EPSILON = 1.0e-9;
    /**
     * 14 / 0.5 + 1 = 29 samples, which covers both ends of the lifetime window.
     */
    private static final int MAX_SAMPLES = (int) (LIFETIME / SAMPLE_STEP) + 1;

    /**
     * serial counts samples from the last reset, starting at 0.
     */
    public record Sample(double time, double age, List<HakkeroFamiliarRules.Offset> positions, int serial) {
        public Sample {
            positions = List.copyOf(positions);
        }
    }

    private final ArrayDeque<Sample> history = new ArrayDeque<>();
    private List<HakkeroFamiliarRules.Offset> previous = List.of();
    private double lastTime;
    private double lastAge;
    private double nextTime;
    private int serial;
    private boolean initialized;

    public void update(double now, double age, List<HakkeroFamiliarRules.Offset> source) {
        List<HakkeroFamiliarRules.Offset> current = List.copyOf(source);
        // The history restarts on the first call, when time runs backward, after a gap longer than
        // 3, or when the offset count changes.
        boolean reset = !initialized || now < lastTime || now - lastTime > 3.0
                || current.size() != previous.size();
        if (!reset) {
            for (int i = 0; i < current.size(); i++) {
                HakkeroFamiliarRules.Offset latest = current.get(i);
                HakkeroFamiliarRules.Offset old = previous.get(i);
                double dx = latest.x() - old.x();
                double dy = latest.y() - old.y();
                double dz = latest.z() - old.z();
                // An offset that moves more than 8 units (64 squared) in one update is treated as
                // a jump and restarts the trail, so no streak is drawn across it.
                if (dx * dx + dy * dy + dz * dz > 64.0) {
                    reset = true;
                    break;
                }
            }
        }
        if (reset) {
            history.clear();
            serial = 0;
            initialized = true;
            // After a reset the history holds one sample at now, and the next boundary is now +
            // 0.5.
            history.addLast(new Sample(now, age, current, serial++));
            nextTime = now + SAMPLE_STEP;
        } else if (now > lastTime) {
            while (nextTime <= now + EPSILON) {
                // This interpolates linearly between the previous and current call. For example,
                // with lastTime 10.2, now 11.0 and nextTime 10.5, fraction = 0.3 / 0.8 = 0.375;
                // the next boundary, 11.0, gets fraction 1. EPSILON still takes a boundary that
                // equals now up to rounding.
                double fraction = Math.clamp((nextTime - lastTime) / (now - lastTime), 0.0, 1.0);
                ArrayList<HakkeroFamiliarRules.Offset> interpolated = new ArrayList<>(current.size());
                for (int i = 0; i < current.size(); i++) {
                    HakkeroFamiliarRules.Offset before = previous.get(i);
                    HakkeroFamiliarRules.Offset after = current.get(i);
                    interpolated.add(new HakkeroFamiliarRules.Offset(
                            before.x() + (after.x() - before.x()) * fraction,
                            before.y() + (after.y() - before.y()) * fraction,
                            before.z() + (after.z() - before.z()) * fraction));
                }
                history.addLast(new Sample(nextTime,
                        lastAge + (age - lastAge) * fraction, interpolated, serial++));
                nextTime += SAMPLE_STEP;
            }
        } else {
            return;
        }
        // Trims from the oldest end by both age and count, so the deque never grows without bound.
        while (!history.isEmpty()
                && (now - history.getFirst().time() > LIFETIME + EPSILON
                || history.size() > MAX_SAMPLES)) {
            history.removeFirst();
        }
        // The current snapshot becomes the start point for the next call's interpolation.
        previous = current;
        lastTime = now;
        lastAge = age;
    }

    public List<Sample> samples() {
        return List.copyOf(history);
    }
}
