package com.syrevel.relics.client;

import net.minecraft.world.phys.Vec3;

/**
 * An <i>immediate</i> particle wave. Each particle's state is derived from the
 * seed, its index and the elapsed time inside the draw call, so nothing is
 * queued or stored between passes.
 */
public record VfxBurst(double minimumLife, double lifeSpread, double stagger, int immediateEvery) {
    /**
     * The negated comparisons also reject NaN. The finite check keeps the total burst length
     * finite.
     */
    public VfxBurst {
        if (!(minimumLife > 0.0) || !(lifeSpread >= 0.0) || !(stagger >= 0.0)
                || !Double.isFinite(minimumLife + lifeSpread + stagger) || immediateEvery < 1) {
            throw new IllegalArgumentException("Invalid burst duration or cadence");
        }
    }

    /**
     * Send every particle still alive at {@code elapsed} into {@code particles}.
     *
     * <p>An index not yet reached answers a negative age and an index finished
     * answers one or more, so {@code particles} only ever hears about particles
     * that are alive.
     */
    public void forEachAlive(int seed, int budget, double elapsed, Particles particles) {
        // No particle can outlive delay ≤ stagger plus life < minimumLife + lifeSpread, so later
        // calls return at once.
        if (elapsed < 0.0 || elapsed >= minimumLife + lifeSpread + stagger) {
            return;
        }
        for (int i = 0; i < budget; i++) {
            // Offsets +1, +2 and +3 within a stride of five give each index independent values for
            // life, offset and delay.
            double variant = random(seed, i * 5 + 1);
            // Index 0 and every immediateEvery-th index start with no delay. With immediateEvery =
            // 1, all particles start together.
            double delay = i % immediateEvery == 0 ? 0.0 : random(seed, i * 5 + 3) * stagger;
            // Age is the fraction of this particle's own life, which lies in [minimumLife,
            // minimumLife + lifeSpread).
            double age = (elapsed - delay) / (minimumLife + variant * lifeSpread);
            if (age >= 0.0 && age < 1.0) {
                particles.draw(i, variant, random(seed, i * 5 + 2), age);
            }
        }
    }

    @FunctionalInterface
    public interface Particles {
        void draw(int index, double variant, double offset, double age);
    }

    /**
     * A stateless integer hash scaled to [0, 1). The same seed and sample always give the same
     * value.
     */
    public static double random(int seed, int sample) {
        int value = seed ^ sample * -1640531527;
        value = (value ^ value >>> 16) * 0x7feb352d;
        value = (value ^ value >>> 15) * -2073254261;
        return Integer.toUnsignedLong(value ^ value >>> 16) / 4294967296.0;
    }

    /**
     * A unit sphere as a flat quad list: four corners per quad, band by band.
     */
    public static Vec3[] sphere(int slices, int bands) {
        Vec3[] corners = new Vec3[slices * bands * 4];
        int j = 0;
        for (int band = 0; band < bands; band++) {
            double lo = (band / (double) bands - .5) * Math.PI;
            double hi = ((band + 1d) / bands - .5) * Math.PI;
            for (int i = 0; i < slices; i++) {
                double a = i * Math.PI * 2 / slices;
                double b = (i + 1d) * Math.PI * 2 / slices;
                corners[j++] = globe(a, lo);
                corners[j++] = globe(b, lo);
                corners[j++] = globe(b, hi);
                corners[j++] = globe(a, hi);
            }
        }
        return corners;
    }

    private static Vec3 globe(double longitude, double latitude) {
        return new Vec3(Math.cos(longitude) * Math.cos(latitude), Math.sin(latitude), Math.sin(longitude) * Math.cos(latitude));
    }
}
