/*
 * Builds, as pure data, the full list of block placements for a Celestial Temple around a center
 * position, without touching any world. plan writes into one insertion-ordered map keyed by
 * position, so a later put at the same spot replaces the earlier block while keeping its original
 * place in the order, and the sequence of steps decides the final block. island fills with
 * putIfAbsent instead and reaches only from three blocks below the center downward. Shapes come
 * from the deterministic hash and noise, so the same center and seed give the same list. Floors,
 * bridge, entry platform, columns, canopy, floor rays and the bell at (0, 1, 0) are laid over the
 * islands in that order.
 */
package com.syrevel.relics.worldgen;

import com.syrevel.relics.block.SkyAltarBlocks;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pure data generator for the Celestial Temple: a main island under the
 * circular throne hall, an entry island joined to it by a bridge, and small
 * islands along the bridge. The plan includes the throne-room Bell.
 */
public final class CelestialTempleBuilder {
    public static final int REVISION = 5;
    /**
     * Relative z where the bridge begins at the entry end; the bridge runs 64 rows from here to z
     * -64, where it meets the hall's edge.
     */
    public static final int CORRIDOR_START = -127;
    /**
     * Relative z of the entry island's center and of the round platform on it.
     */
    public static final int ENTRY_CENTER_Z = -139;
    /**
     * Equals HALL_RADIUS - 26, the radius on which the broken pillars stand.
     */
    public static final int PILLAR_RADIUS = 38;
    /**
     * Radius of the round hall floor; the canopy, columns and floor bands are measured inward from
     * it.
     */
    public static final int HALL_RADIUS = 64;

    public record Placement(BlockPos pos, BlockState state) {}

    /**
     * seed changes the island shapes and the broken pillar heights; center only shifts the result.
     */
    public static List<Placement> plan(BlockPos center, int seed) {
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();

        // Main island under the hall.
        island(blocks, center, 0, 0, 64, 78, seed);
        // Entry island at the far end of the bridge.
        island(blocks, center, 0, ENTRY_CENTER_Z, 12, 25, seed + 79);
        // Three stepping islands sit at z -74, -90 and -106, with heights of 13 plus floorMod(z,
        // 7), which gives 16, 14 and 19.
        for (int z = -74; z >= -118; z -= 16) {
            island(blocks, center, 0, z, 5, 13 + Math.floorMod(z, 7), seed - z);
        }

        // Three-layer circular hall floor.
        int r2 = HALL_RADIUS * HALL_RADIUS;
        for (int x = -HALL_RADIUS; x <= HALL_RADIUS; x++) {
            for (int z = -HALL_RADIUS; z <= HALL_RADIUS; z++) {
                if (x * x + z * z > r2) continue;
                put(blocks, center, x, -2, z, Blocks.DIORITE);
                put(blocks, center, x, -1, z, Blocks.CALCITE);
                double dist = Math.sqrt(x * x + z * z);
                put(blocks, center, x, 0, z, ringFloor(dist,
                        Math.atan2(z, x)));
            }
        }

        // Bridge from the entry platform to the hall floor.
        int bridgeSurface = 0;

        // The bridge is seven blocks wide: its edges are polished diorite, and x ±2 plus the first
        // two of every eight rows are packed ice.
        for (int z = CORRIDOR_START; z <= CORRIDOR_START + 63; z++) {
            for (int x = -3; x <= 3; x++) {
                put(blocks, center, x, bridgeSurface - 2, z, Blocks.DIORITE);
                put(blocks, center, x, bridgeSurface - 1, z, Blocks.CALCITE);
                put(blocks, center, x, bridgeSurface, z, Math.abs(x) == 3
                        ? Blocks.POLISHED_DIORITE
                        : Math.abs(x) == 2 || Math.floorMod(z, 8) < 2
                        ? Blocks.PACKED_ICE : Blocks.CALCITE);
            }
        }

        // Round entry platform at the far end of the bridge.
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                if (x * x + z * z > 144) continue;
                put(blocks, center, x, bridgeSurface - 2, ENTRY_CENTER_Z + z, Blocks.DIORITE);
                put(blocks, center, x, bridgeSurface - 1, ENTRY_CENTER_Z + z, Blocks.CALCITE);
                // Surface bands: a rim beyond radius 11, packed ice between 8 and 11 and between 3
                // and 5, and calcite elsewhere.
                double dist = Math.sqrt(x * x + z * z);
                put(blocks, center, x, bridgeSurface, ENTRY_CENTER_Z + z,
                        dist > 11 ? Blocks.POLISHED_DIORITE
                                : dist > 8 || dist > 3 && dist < 5 ? Blocks.PACKED_ICE : Blocks.CALCITE);
            }
        }
        // Joins the platform to the bridge over rows -129 to -127, replacing the bridge's first
        // row and putting diorite in its lower layer.
        for (int x = -3; x <= 3; x++) {
            for (int z = CORRIDOR_START - 2; z <= CORRIDOR_START; z++) {
                put(blocks, center, x, bridgeSurface - 1, z, Blocks.DIORITE);
                put(blocks, center, x, bridgeSurface, z, Math.abs(x) == 3
                        ? Blocks.POLISHED_DIORITE : Blocks.CALCITE);
            }
        }
        // Columns around the entry platform, with one left out.
        for (int i = 0; i < 8; i++) {
            // Skipping i = 2 (angle 90°, at x 0, z -129) leaves the opening on the side facing the
            // bridge.
            if (i == 2) continue;
            double a = i * Math.PI / 4;
            int x = (int) Math.round(Math.cos(a) * 10);
            int z = ENTRY_CENTER_Z + (int) Math.round(Math.sin(a) * 10);
            for (int y = 1; y <= 5; y++) {
                put(blocks, center, x, y, z, y == 5 ? Blocks.POLISHED_DIORITE : Blocks.CALCITE);
            }
        }
        // Ring resting on top of the entry columns.
        for (int x = -11; x <= 11; x++) {
            for (int z = -11; z <= 11; z++) {
                double d = Math.hypot(x, z);
                // The band from 9.5 to 11 sits across the tops of the columns at radius 10.
                if (d >= 9.5 && d <= 11) {
                    put(blocks, center, x, 6, ENTRY_CENTER_Z + z, Blocks.POLISHED_DIORITE);
                }
            }
        }
        // Broken pillars of varying height inside the hall.
        for (int i = 0; i < 8; i++) {
            double a = (i + 0.5) * Math.PI / 4;
            int x = (int) Math.round(Math.cos(a) * (HALL_RADIUS - 26));
            int z = (int) Math.round(Math.sin(a) * (HALL_RADIUS - 26));
            // Pillar heights run from 1 to 5 and are set by the seed.
            int height = 1 + Math.floorMod(seed + i * 3, 5);
            for (int y = 1; y <= height; y++) {
                put(blocks, center, x, y, z, y == height ? Blocks.POLISHED_DIORITE : Blocks.CALCITE);
            }
        }
        // Sixteen columns around the hall that carry the canopy ring.
        for (int i = 0; i < 16; i++) {
            // Columns stand at radius 56, starting at 11.25° and spaced 22.5° apart; each is 2 by
            // 2 and 14 blocks high.
            double a = (i + 0.5) * Math.PI / 8;
            int x = (int) Math.round(Math.cos(a) * (HALL_RADIUS - 8));
            int z = (int) Math.round(Math.sin(a) * (HALL_RADIUS - 8));
            for (int y = 1; y <= 14; y++) {
                for (int dx = 0; dx < 2; dx++) {
                    for (int dz = 0; dz < 2; dz++) {
                        put(blocks, center, x + dx, y, z + dz,
                                y == 1 || y == 14 ? Blocks.POLISHED_DIORITE : Blocks.CALCITE);
                    }
                }
            }
        }

        // Ring-shaped canopy on top of the columns.
        double ceilingY = 15.0;
        for (int x = -HALL_RADIUS; x <= HALL_RADIUS; x++) {
            for (int z = -HALL_RADIUS; z <= HALL_RADIUS; z++) {
                double d = Math.sqrt(x * x + z * z);
                // The canopy band covers distances 55 to 59 and lies over the line of columns at
                // 56, two layers high.
                if (d < HALL_RADIUS - 9 || d > HALL_RADIUS - 5) continue;
                put(blocks, center, x, (int) ceilingY, z, Blocks.POLISHED_DIORITE);
                put(blocks, center, x, (int) ceilingY + 1, z, Blocks.SNOW_BLOCK);
            }
        }
        // Curved polished-diorite rays engraved into the hall floor.
        for (int x = -HALL_RADIUS + 4; x <= HALL_RADIUS - 4; x++) {
            for (int z = -HALL_RADIUS + 4; z <= HALL_RADIUS - 4; z++) {
                double radius = Math.hypot(x, z);
                double a = Math.atan2(z, x);
                // |sin(4a + 0.018r)| is near zero along eight lines, because 4a covers four full
                // turns, and the radius term bends each ray a little as it goes outward. Between
                // radii 9 and 54 these lines replace the ring floor.
                if (radius > 9 && radius < 54 && Math.abs(Math.sin(a * 4 + radius * 0.018)) < 0.035) {
                    put(blocks, center, x, 0, z, Blocks.POLISHED_DIORITE);
                }
            }
        }
        // This second pass over the column sites widens base and top to 4 by 4 and replaces the
        // column's layers 13 and 14 with packed ice and calcite, so it has to run after the
        // columns.
        for (int i = 0; i < 16; i++) {
            double a = (i + 0.5) * Math.PI / 8;
            int x = (int) Math.round(Math.cos(a) * (HALL_RADIUS - 8));
            int z = (int) Math.round(Math.sin(a) * (HALL_RADIUS - 8));
            for (int dx = -1; dx <= 2; dx++) for (int dz = -1; dz <= 2; dz++) {
                put(blocks, center, x + dx, 1, z + dz, Blocks.POLISHED_DIORITE);
                put(blocks, center, x + dx, 13, z + dz, Blocks.PACKED_ICE);
                put(blocks, center, x + dx, 14, z + dz, Blocks.CALCITE);
            }
        }

        // The bell stands at the center of the hall.
        put(blocks, center, 0, 1, 0, SkyAltarBlocks.CELESTIAL_BELL);
        return blocks.entrySet().stream().map(e -> new Placement(e.getKey(), e.getValue())).toList();
    }

    /** Hall floor palette by distance from the center, with concentric bands
     *  of ice, diorite, calcite and snow and a wavy ice pattern in the wider
     *  bands. */
    private static Block ringFloor(double radius, double angle) {
        // The innermost and outermost bands are fixed; everything in between uses the repeating
        // pattern below.
        if (radius < 2.5) return Blocks.CALCITE;
        if (radius < 5.5) return Blocks.PACKED_ICE;
        if (radius > HALL_RADIUS - 1.5) return Blocks.POLISHED_DIORITE;
        if (radius > HALL_RADIUS - 5) return Blocks.PACKED_ICE;
        // From radius 6 outward the floor repeats a 13-block pattern. Radius 20 gives slab 1
        // (packed ice) and radius 25 gives slab 6 (calcite). Java's % keeps the sign, so radii
        // between 5.5 and 6 give a negative slab and become blue ice.
        double slab = (radius - 6) % 13;
        if (slab < 0.8) return Blocks.BLUE_ICE;
        if (slab < 4.2) return Blocks.PACKED_ICE;
        if (slab < 5.4) return Blocks.POLISHED_DIORITE;
        // The wavy ice appears only in slab values 7 to 10, where the angle term goes above 0.45.
        if (slab > 7 && slab < 10 && Math.sin(angle * 8 + radius * 0.12) > 0.45) {
            return Blocks.PACKED_ICE;
        }
        return slab < 9.2 ? Blocks.CALCITE : Blocks.SNOW_BLOCK;
    }

    // Fills a noise-shaped island mass of diorite, calcite and ice lenses,
    // starting three blocks below the given center and deepest in the middle.
    private static void island(Map<BlockPos, BlockState> m, BlockPos c, int cx, int cz, int radius, int height, int seed) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // rn is 0 at the island center and 1 at its rim, and points past the rim are
                // skipped.
                double rn = Math.hypot(x, z) / radius;
                if (rn > 1) continue;
                // For the main island (height 78) this base depth is 30.3 at the center and falls
                // to 3 at the rim.
                double depth = 3 + height * 0.35 * Math.pow(1 - rn, 0.6);
                // Off-center lobes deepen parts of the island so it is not a plain cone.
                for (int i = 0; i < 7; i++) {
                    // Lobe 0 is centered and reaches 0.75 radii. Lobes 1 to 6 sit 0.28 to 0.5
                    // radii out, 2.399 rad apart, and reach 0.38 radii; each one can only deepen
                    // the island.
                    double angle = i * 2.399 + seed * 0.31;
                    double spread = i == 0 ? 0.0 : radius * (0.28 + 0.22 * hash(i, seed, 9));
                    double sx = x - Math.cos(angle) * spread;
                    double sz = z - Math.sin(angle) * spread;
                    double local = Math.max(0.0, 1.0 - Math.hypot(sx, sz) / (radius * (i == 0 ? 0.75 : 0.38)));
                    depth = Math.max(depth, 3 + height * (0.6 + 0.4 * hash(i, seed, 2))
                            * Math.pow(local, 0.6));
                }
                // Coarse noise shifts depth by up to ±4.5 and fades to nothing at the rim, while
                // fine noise adds up to ±2 everywhere.
                depth += (noise(x / 4.0, z / 4.0, seed) - 0.5) * 9 * (1 - rn);
                depth += (noise(x / 1.7, z / 1.7, seed + 11) - 0.5) * 4;
                // At least three layers are filled, so even the rim is solid.
                int bottom = Math.max(3, (int) Math.round(depth));
                for (int d = 0; d < bottom; d++) {
                    // strata picks ice lenses, with blue ice only deeper than 8 layers; otherwise
                    // a second noise splits calcite from diorite.
                    double strata = noise((x + cx) / 5.0 + d * 0.035, (z + cz) / 5.0, seed + 17);
                    Block stone = strata > 0.68 ? Blocks.PACKED_ICE
                            : strata > 0.61 && d > 8 ? Blocks.BLUE_ICE
                            : noise((x + cx) / 6.0, (z + cz) / 6.0 + d * 0.08, seed + 3) > 0.45
                            ? Blocks.CALCITE : Blocks.DIORITE;
                    // putIfAbsent never replaces a block that is already at that spot.
                    m.putIfAbsent(c.offset(cx + x, -3 - d, cz + z), stone.defaultBlockState());
                }
            }
        }
    }

    private static double hash(int x, int z, int seed) {
        // Scales the inputs by large constants in long arithmetic and mixes the bits; the low 16
        // bits divided by 65535 give a value from 0 to 1.
        long h = x * 341873128712L + z * 132897987541L + seed * 73428767L;
        h = (h ^ (h >>> 13)) * 1274126177L;
        return ((h ^ (h >>> 16)) & 0xFFFF) / 65535.0;
    }

    /**
     * Value noise: the hash values at the four surrounding lattice corners are blended with
     * smoothstep weights 3t² − 2t³, so the result stays between 0 and 1 and changes smoothly
     * across cell edges.
     */
    private static double noise(double x, double z, int seed) {
        int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
        double u = x - ix, v = z - iz;
        u = u * u * (3 - 2 * u);
        v = v * v * (3 - 2 * v);
        double a = hash(ix, iz, seed) * (1 - u) + hash(ix + 1, iz, seed) * u;
        double b = hash(ix, iz + 1, seed) * (1 - u) + hash(ix + 1, iz + 1, seed) * u;
        return a * (1 - v) + b * v;
    }

    /**
     * A plain put, so it replaces whatever an earlier step placed at that position.
     */
    private static void put(Map<BlockPos, BlockState> m, BlockPos c, int x, int y, int z, net.minecraft.world.level.block.Block b) {
        m.put(c.offset(x, y, z), b.defaultBlockState());
    }

    private CelestialTempleBuilder() {}
}
