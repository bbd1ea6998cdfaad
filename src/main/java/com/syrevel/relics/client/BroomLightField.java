/*
 * Holds an immutable set of point lights, each registered in every 16-block section its sphere
 * reaches. Section keys are sorted for binary search, and each section's lights are sorted
 * brightest first so at can stop early; at returns the highest single contribution at a point, and
 * merge writes it into the low byte of a packed light value without ever lowering it.
 */
package com.syrevel.relics.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/** immutable set of dynamic lights, indexed by the 16-block sections they reach */
public final class BroomLightField {

    public enum Falloff {
        LINEAR,
        QUADRATIC,
        QUARTIC
    }

    public record Light(
            double x,
            double y,
            double z,
            double brightness,
            double radius,
            Falloff falloff) {
        public Light(double x, double y, double z, double brightness, double radius) {
            this(x, y, z, brightness, radius, Falloff.LINEAR);
        }

        public Light {
            // radius must lie in (0, 64], and every coordinate and the brightness must be finite.
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
                    || !Double.isFinite(brightness) || !Double.isFinite(radius)
                    || radius <= 0 || radius > 64) {
                throw new IllegalArgumentException("Invalid broom light");
            }
            brightness = Math.clamp(brightness, 0, 15);
            Objects.requireNonNull(falloff);
        }

        /**
         * example with brightness 15, radius 8 and distance 4: LINEAR gives 15 × (1 − 0.5) = 7.5,
         * QUADRATIC 15 × (1 − 0.25) = 11.25, QUARTIC 15 × (1 − 0.0625) ≈ 14.06.
         */
        public double at(double px, double py, double pz) {
            double dx = px - x, dy = py - y, dz = pz - z;
            double distanceSquared = dx * dx + dy * dy + dz * dz;
            double radiusSquared = radius * radius;
            if (distanceSquared >= radiusSquared) {
                return 0;
            }
            double curve = switch (falloff) {
                case LINEAR -> Math.sqrt(distanceSquared) / radius;
                case QUADRATIC -> distanceSquared / radiusSquared;
                case QUARTIC -> {
                    double value = distanceSquared / radiusSquared;
                    yield value * value;
                }
            };
            return brightness * (1 - curve);
        }

        /**
         * squared distance between the two positions; brightness, radius and falloff are not
         * compared.
         */
        public double movementSquared(Light previous) {
            double dx = x - previous.x, dy = y - previous.y, dz = z - previous.z;
            return dx * dx + dy * dy + dz * dz;
        }
    }

    public static final BroomLightField EMPTY = new BroomLightField(List.of());

    /**
     * sorted section keys; lights[i] holds the lights reaching sections[i].
     */
    private final long[] sections;
    private final Light[][] lights;

    public BroomLightField(Collection<Light> sources) {
        var index = new HashMap<Long, List<Light>>();
        for (var light : sources) {
            // dark lights contribute nothing
            if (light.brightness() == 0) {
                continue;
            }
            for (long section : affectedSections(light, 0)) {
                index.computeIfAbsent(section, ignored -> new ArrayList<>()).add(light);
            }
        }
        sections = index.keySet().stream().mapToLong(Long::longValue).sorted().toArray();
        lights = new Light[sections.length][];
        for (int i = 0; i < sections.length; ++i) {
            var affecting = index.get(sections[i]);
            // brightest first, which the early exit in at relies on.
            affecting.sort(Comparator.comparingDouble(Light::brightness).reversed());
            lights[i] = affecting.toArray(Light[]::new);
        }
    }

    /** brightest light level at the point; lights are sorted brightest first so the scan can stop early */
    public double at(double x, double y, double z) {
        if (sections.length == 0) {
            return 0;
        }
        int index = Arrays.binarySearch(
                sections, key(section(x), section(y), section(z)));
        if (index < 0) {
            return 0;
        }
        double highest = 0;
        for (var light : lights[index]) {
            // a light never gives more than its brightness, so once that is no higher than the
            // best so far, no later light can beat it.
            if (light.brightness() <= highest) {
                break;
            }
            highest = Math.max(highest, light.at(x, y, z));
        }
        return highest;
    }

    public int merge(int original, double x, double y, double z) {
        // levels 0 to 15 scale by 16 into the 0 to 240 block-light byte; 7.5 becomes 120.
        int dynamic = (int) Math.round(at(x, y, z) * 16);
        return withBlockCoordinate(original, dynamic);
    }

    public static int withMinimumBlockLight(int original, int level) {
        return withBlockCoordinate(original, level * 16);
    }

    private static int withBlockCoordinate(int original, int minimum) {
        // bits above the low byte pass through; the low byte becomes the larger of its old value
        // and the minimum capped at 240, e.g. an old 80 with a minimum of 120 becomes 120.
        return (original & ~0xFF) | Math.max(original & 0xFF, Math.min(240, minimum));
    }

    /** keys of all sections whose bounds come within the light's radius plus margin */
    public static Set<Long> affectedSections(Light light, double margin) {
        // the margin widens the sphere used for the section test only.
        double radius = light.radius() + margin;
        double radiusSquared = radius * radius;
        var result = new HashSet<Long>();
        int maximumX = section(light.x() + radius);
        int maximumY = section(light.y() + radius);
        int maximumZ = section(light.z() + radius);
        int minimumY = section(light.y() - radius);
        int minimumZ = section(light.z() - radius);
        for (int x = section(light.x() - radius); x <= maximumX; ++x) {
            // a section's distance is measured to its nearest face, so sections the sphere only
            // clips at a corner are still included.
            double dx = distanceToSection(light.x(), x);
            for (int y = minimumY; y <= maximumY; ++y) {
                double dy = distanceToSection(light.y(), y);
                double xySquared = dx * dx + dy * dy;
                // already out of reach before adding any z distance
                if (xySquared >= radiusSquared) {
                    continue;
                }
                for (int z = minimumZ; z <= maximumZ; ++z) {
                    double dz = distanceToSection(light.z(), z);
                    if (xySquared + dz * dz < radiusSquared) {
                        result.add(key(x, y, z));
                    }
                }
            }
        }
        return result;
    }

    private static double distanceToSection(double coordinate, int section) {
        double start = section * 16.0;
        // zero when the coordinate lies inside the section; coordinate 20 against section 0 gives
        // 20 − 16 = 4.
        return Math.max(0, Math.max(start - coordinate, coordinate - (start + 16.0)));
    }

    private static int section(double coordinate) {
        // floor keeps negative coordinates in the right section: -1 maps to section -1, not 0.
        return (int) Math.floor(coordinate / 16);
    }

    /** packs x and z into 22 bits each and y into 20 bits */
    public static long key(int x, int y, int z) {
        // the masks keep only the low bits, so sections outside the 22- or 20-bit signed ranges
        // wrap onto other keys.
        return ((long) (x & 0x3FFFFF) << 42)
                | ((long) (z & 0x3FFFFF) << 20)
                | (y & 0xFFFFF);
    }

    public static int x(long section) {
        // an arithmetic shift restores the signed 22-bit x.
        return (int) (section >> 42);
    }

    public static int y(long section) {
        // shifting y's 20 bits to the top and back sign-extends it.
        return (int) ((section << 44) >> 44);
    }

    public static int z(long section) {
        // moves z's 22 bits to the top, then sign-extends them back down.
        return (int) ((section << 22) >> 42);
    }
}
