package com.syrevel.relics.entity;

/** Caps incoming damage with a pool of up to 20 that refills a little each tick. */
public final class CelestialDamageBudget {
    /**
     * Starts full; a new budget allows a 20-point hit at once.
     */
    private float available = 20;

    /** Refills the pool by 0.8 per tick, up to 20. */
    public void tick() { available = Math.min(20, available + .8f); }

    public float limit(float requested, boolean bypassBudget) {
        // Also rejects NaN, which fails the comparison.
        if (!(requested > 0)) return 0;
        float raw = Math.min(requested, 20);
        if (bypassBudget) return raw;
        // An empty pool still lets 0.1 through so hits are never fully nullified.
        float allowed = available <= 0 ? 0.1F : Math.min(raw, available);
        available = Math.max(0, available - allowed);
        return allowed;
    }

    public float available() { return available; }

    /**
     * Non-finite saved values reset to a full pool.
     */
    public void restore(float value) { available = Float.isFinite(value) ? Math.clamp(value, 0, 20) : 20; }
}
