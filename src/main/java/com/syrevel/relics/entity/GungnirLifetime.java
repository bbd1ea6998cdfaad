/*
 * Counts a fixed lifetime in two ways: as a local tick age and as an absolute game-time deadline
 * that is fixed lazily on first use. The lifetime ends at whichever comes first, and both values
 * survive save and restore.
 */
package com.syrevel.relics.entity;

public final class GungnirLifetime {
    public static final int SHADOW_TICKS = 240;
    public static final int RECALL_TICKS = 200;
    public static final int REAL_TICKS = 1200;

    private final int duration;
    private int age;
    private long expiresAt = -1L;

    public GungnirLifetime(int duration) {
        this.duration = duration;
    }

    public int age() {
        return age;
    }

    public long deadline(long now) {
        if (expiresAt < 0L) {
            expiresAt = now + Math.max(0, duration - age);
        }
        return expiresAt;
    }

    public void restore(long now, int savedAge, long savedDeadline) {
        age        = Math.clamp(savedAge, 0, duration);
        expiresAt  = savedDeadline >= 0L ? savedDeadline : now + duration - age;
    }

    public boolean tick(long now) {
        long deadline = deadline(now);
        age = Math.min(duration, age + 1);
        return age >= duration || now >= deadline;
    }

    public boolean recallDue(long now) {
        // Recall fires RECALL_TICKS into the life: with duration 1200 and deadline T+1200, that is
        // at age 200 or at game time T+200.
        return age >= RECALL_TICKS || now >= deadline(now) - duration + RECALL_TICKS;
    }
}
