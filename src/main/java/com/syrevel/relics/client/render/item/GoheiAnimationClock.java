package com.syrevel.relics.client.render.item;

/**
 * Turns world time in ticks into elapsed seconds between rendered frames.
 */
public final class GoheiAnimationClock {
    private double lastTime = Double.NaN;

    /**
     * Returns the seconds since the last call, capped at 0.1. Shadow passes, non-finite times and
     * times that do not move forward return zero; the first call returns one sixtieth of a second.
     */
    public double advance(double worldTime, boolean shadowCapture) {
        if (shadowCapture || !Double.isFinite(worldTime)) {
            return 0.0;
        }
        // The first call only records the time.
        if (Double.isNaN(lastTime)) {
            lastTime = worldTime;
            return 1.0 / 60.0;
        }
        // Equal or earlier times return 0 and keep the stored time, so a rewound clock pauses
        // until it passes that time.
        if (worldTime <= lastTime) {
            return 0.0;
        }

        // 20 ticks per second. For example, 3 ticks is 0.15 s and is capped to 0.1.
        double deltaSeconds = Math.min((worldTime - lastTime) / 20.0, 0.1);
        lastTime = worldTime;
        return deltaSeconds;
    }
}
