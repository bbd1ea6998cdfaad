// Stand-in for Minecraft's RandomSource: not the game, only what syrevel-relics calls.
// Backed by a seeded java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return new Seeded(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        return new Seeded(seed);
    }

    void setSeed(long seed);
    int nextInt();
    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();

    /** A value around mean, within +-spread, more likely near the mean. */
    default double triangle(double mean, double spread) {
        return mean + spread * (nextDouble() - nextDouble());
    }

    default float triangle(float mean, float spread) {
        return mean + spread * (nextFloat() - nextFloat());
    }

    /**
     * Unlike the game's LegacyRandomSource, which throws when two threads draw from it at the same
     * moment, java.util.Random here lets concurrent calls through without complaint.
     */
    final class Seeded implements RandomSource {
        private final Random random;

        Seeded(long seed) {
            this.random = new Random(seed);
        }

        @Override public void setSeed(long seed) { random.setSeed(seed); }
        @Override public int nextInt() { return random.nextInt(); }
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public long nextLong() { return random.nextLong(); }
        @Override public boolean nextBoolean() { return random.nextBoolean(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public double nextGaussian() { return random.nextGaussian(); }
    }
}
