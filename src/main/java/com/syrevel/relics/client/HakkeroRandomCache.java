/*
 * Generates and keeps arrays of doubles from java.util.Random seeded per (seed, size) pair, so a
 * repeated request returns the same sequence without regenerating it. Access order makes the map
 * least-recently-used first, and every Cursor reads the shared array from index 0.
 */
package com.syrevel.relics.client;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/** Caches deterministic random sequences per seed and length. */
final class HakkeroRandomCache {
    private record Key(long seed, int size) {}
    private static final LinkedHashMap<Key, double[]> CACHE = new LinkedHashMap<>(256, 0.75F, true);
    private static int samples;

    static synchronized void clear() {
        CACHE.clear();
        samples = 0;
    }

    // Least recently used sequences are evicted while the total sample count or entry count would exceed its cap.
    static synchronized Cursor sequence(long seed, int size) {
        Key key = new Key(seed, size);
        double[] values = CACHE.get(key);
        if (values == null) {
            // The loop stops on an empty map, so a request larger than the sample cap is still
            // generated and stored.
            while (!CACHE.isEmpty() && (samples + size > 600_000 || CACHE.size() >= 4096)) {
                Iterator<Map.Entry<Key, double[]>> oldest = CACHE.entrySet().iterator();
                samples -= oldest.next().getValue().length;
                oldest.remove();
            }
            values = new double[size];
            Random random = new Random(seed);
            for (int i = 0; i < values.length; i++)
                values[i] = random.nextDouble();
            CACHE.put(key, values);
            samples += size;
        }
        return new Cursor(values);
    }

    static final class Cursor {
        private final double[] values;
        private int index;

        Cursor(double[] values) { this.values = values; }

        /**
         * There is no bounds check: reading more than size values throws
         * ArrayIndexOutOfBoundsException.
         */
        double nextDouble() { return values[index++]; }
    }
}
