/*
 * Plans the sky-island temple as an ordered list of block placements around a center, without
 * touching the world. plan collects states in a LinkedHashMap keyed by position. island fills only
 * empty positions through putIfAbsent, while every other step uses put and replaces earlier
 * states; each position keeps its first-insertion slot in the returned order. island shapes each
 * underside from lobes plus value noise built on hash and noise, and ringFloor picks the banded
 * floor of the main disk. The islands start at y=-3, and everything placed afterward sits at y=-2
 * or above.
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
 * Sky Island temple layout (v2): noise-shaped island masses under a banded ring
 * floor, a corridor to a round entry chapel, pillars and the altar bell.
 */
public final class CelestialTempleV2Builder {
    public static final int REVISION = 2;
    /**
     * The chapel disk of radius 12 around z=-123 reaches exactly z=-111, where the corridor
     * begins.
     */
    public static final int CORRIDOR_START = -111;

    public static final int ENTRY_CENTER_Z = -123;

    public record Placement(BlockPos pos, BlockState state) {}

    public static List<Placement> plan(BlockPos center, int seed) {
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();

        // Main island mass under the ring platform.
        island(blocks, center, 0, 0, 48, 65, seed);

        // Smaller island under the entry chapel.
        island(blocks, center, 0, ENTRY_CENTER_Z, 12, 25, seed + 79);

        // Small islands beneath the corridor.
        for (int z = -58; z >= -102; z -= 16) {
            // Runs for z = -58, -74 and -90; heights 13+floorMod(z,7) come to 18, 16 and 14, and
            // seed - z gives each island its own noise.
            island(blocks, center, 0, z, 5, 13 + Math.floorMod(z, 7), seed - z);
        }

        // Ring floor of the main platform.
        for (int x = -48; x <= 48; x++) for (int z = -48; z <= 48; z++) {
            int r2 = x * x + z * z; if (r2 <= 48 * 48) {
                put(blocks, center, x, -2, z, Blocks.DIORITE);
                put(blocks, center, x, -1, z, Blocks.CALCITE);
                // atan2 supplies the angle for ringFloor's wave pattern; the islands sit at y<=-3,
                // so this floor replaces none of their blocks.
                put(blocks, center, x, 0, z, ringFloor(Math.sqrt(r2), Math.atan2(z, x)));
            }
        }
        // Corridor from the entry chapel to the ring.
        for (int z = CORRIDOR_START; z <= -48; z++) {
            for (int x = -3; x <= 3; x++) {
                put(blocks, center, x, -2, z, Blocks.DIORITE);
                put(blocks, center, x, -1, z, Blocks.CALCITE);
                // Polished edges, then ice, then a center strip with ice stripes on two of every
                // eight rows. floorMod keeps the stripes regular for negative z: z=-48 and z=-111
                // give 0 and 1, both ice.
                put(blocks, center, x, 0, z, Math.abs(x) == 3 ? Blocks.POLISHED_DIORITE : Math.abs(x) == 2 ? Blocks.PACKED_ICE : Math.floorMod(z, 8) < 2 ? Blocks.PACKED_ICE : Blocks.CALCITE);
            }
        }
        // Round entry chapel floor.
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                if (x * x + z * z <= 144) {
                    put(blocks, center, x, -2, z + ENTRY_CENTER_Z, Blocks.DIORITE);
                    put(blocks, center, x, -1, z + ENTRY_CENTER_Z, Blocks.CALCITE);
                    double r = Math.sqrt(x * x + z * z);
                    // && binds tighter than ||, so the floor is ice for r>8 or for 3<r<5, calcite
                    // otherwise, and polished diorite past r=11.
                    put(blocks, center, x, 0, z + ENTRY_CENTER_Z, r > 11 ? Blocks.POLISHED_DIORITE : r > 8 || r > 3 && r < 5 ? Blocks.PACKED_ICE : Blocks.CALCITE);
                }
            }
        }
        // Re-lays z=-113..-111, where the chapel and corridor meet, with diorite at y=-1 and
        // polished edges around calcite at y=0, replacing the chapel floor there.
        for (int x = -3; x <= 3; x++) for (int z = CORRIDOR_START - 2; z <= CORRIDOR_START; z++) {
            put(blocks, center, x, -1, z, Blocks.DIORITE);
            put(blocks, center, x, 0, z, Math.abs(x) == 3 ? Blocks.POLISHED_DIORITE : Blocks.CALCITE);
        }
        for (int i = 0; i < 8; i++) {
            // i == 2 is angle pi/2, which would put a pillar at (0,-113), in the corridor's path.
            if (i == 2) continue; // the corridor side remains open
            double angle = i * Math.PI / 4.0;
            int x = (int) Math.round(Math.cos(angle) * 10), z = ENTRY_CENTER_Z + (int) Math.round(Math.sin(angle) * 10);
            for (int y = 1; y <= 5; y++) put(blocks, center, x, y, z, y == 5 ? Blocks.POLISHED_DIORITE : Blocks.CALCITE);
        }
        // The chapel ring at y=6 covers distances 9.5 to 11 and rests on the radius-10 pillars
        // capped at y=5.
        for (int x = -11; x <= 11; x++) for (int z = -11; z <= 11; z++) if (Math.hypot(x, z) >= 9.5 && Math.hypot(x, z) <= 11) {
            put(blocks, center, x, 6, z + ENTRY_CENTER_Z, Blocks.POLISHED_DIORITE);
        }
        // Pillars of varying height around the altar.
        for (int i = 0; i < 8; i++) {
            double angle = i * Math.PI / 4.0;
            int x = (int) Math.round(Math.cos(angle) * 28), z = (int) Math.round(Math.sin(angle) * 28);
            // floorMod keeps heights in 1..5 for any seed; seed 0 gives 1,4,2,5,3,1,4,2.
            int height = 1 + Math.floorMod(seed + i * 3, 5);
            for (int y = 1; y <= height; y++) put(blocks, center, x, y, z, y == height ? Blocks.POLISHED_DIORITE : Blocks.CALCITE);
        }
        for (int i = 0; i < 16; i++) {
            double angle = i * Math.PI / 8.0;
            // Each column is 2x2, extending toward +x and +z from the rounded point at radius 42,
            // with caps at y=1 and y=10.
            int x = (int) Math.round(Math.cos(angle) * 42), z = (int) Math.round(Math.sin(angle) * 42);
            for (int y = 1; y <= 10; y++) for (int dx = 0; dx < 2; dx++) for (int dz = 0; dz < 2; dz++)
                put(blocks, center, x + dx, y, z + dz, y == 1 || y == 10 ? Blocks.POLISHED_DIORITE : Blocks.CALCITE);
        }
        // Ring resting on the outer columns.
        for (int x = -44; x <= 44; x++) for (int z = -44; z <= 44; z++) {
            double r = Math.sqrt(x * x + z * z);
            if (r >= 41 && r <= 44) {
                put(blocks, center, x, 11, z, Blocks.POLISHED_DIORITE);
                put(blocks, center, x, 12, z, Blocks.SNOW_BLOCK);
            }
        }
        // The altar bell.
        put(blocks, center, 0, 1, 0, SkyAltarBlocks.CELESTIAL_BELL);
        return blocks.entrySet().stream().map(e -> new Placement(e.getKey(), e.getValue())).toList();
    }

    /** Ring floor block: concentric bands with a wavy ice pattern in the outer part of each band. */
    private static Block ringFloor(double radius, double angle) {
        // The center and the outer rims are checked before the bands. For radius 5.5 to 6 the band
        // value is negative, because % keeps the sign, so those cells get blue ice.
        if (radius < 2.5) return Blocks.CALCITE;
        if (radius < 5.5) return Blocks.PACKED_ICE;
        if (radius > 47) return Blocks.POLISHED_DIORITE;
        if (radius > 44) return Blocks.PACKED_ICE;
        // Bands repeat every 10 blocks from radius 6: radius 20 gives band 4, polished diorite.
        // Radius 23 gives band 7, ice only where the eight-wave sine exceeds 0.45, otherwise
        // calcite.
        double band = (radius - 6.0) % 10.0;
        if (band < 0.8) return Blocks.BLUE_ICE;
        if (band < 3.6) return Blocks.PACKED_ICE;
        if (band < 4.8) return Blocks.POLISHED_DIORITE;
        if (band > 6.0 && band < 8.0 && Math.sin(angle * 8.0 + radius * 0.12) > 0.45) return Blocks.PACKED_ICE;
        return band < 7.2 ? Blocks.CALCITE : Blocks.SNOW_BLOCK;
    }

    /**
     * Each column's depth is the largest of a dome, 3+0.35*height*(1-r)^0.6, and seven lobes. Lobe
     * 0 sits at the center and reaches 0.75*radius; lobes 1-6 step by 2.399 rad, sit 0.28-0.50
     * radius out and reach 0.38*radius. For example, the main island's center column gets 25.75
     * from the dome and 42 to 68 from lobe 0, before noise.
     */
    private static void island(Map<BlockPos, BlockState> blocks, BlockPos center, int cx, int cz, int radius, int height, int seed) {
        for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) {
            double r = Math.hypot(x, z) / radius; if (r > 1.0) continue;
            double depth = 3 + height * 0.35 * Math.pow(1.0 - r, 0.6);
            for (int i = 0; i < 7; i++) {
                double angle = i * 2.399 + seed * 0.31;
                double spread = i == 0 ? 0 : radius * (0.28 + 0.22 * hash(i, seed, 9));
                double dx = x - Math.cos(angle) * spread, dz = z - Math.sin(angle) * spread;
                double local = Math.max(0, 1.0 - Math.hypot(dx, dz) / (radius * (i == 0 ? 0.75 : 0.38)));
                depth = Math.max(depth, 3 + height * (0.6 + 0.4 * hash(i, seed, 2)) * Math.pow(local, 0.6));
            }
            // Coarse and fine noise roughen the underside.
            depth += (noise(x / 4.0, z / 4.0, seed) - 0.5) * 9.0 * (1.0 - r);
            // Fine noise shifts depth by up to ±2 everywhere, while the coarse term above reaches
            // ±4.5 at the center and fades to 0 at the rim.
            depth += (noise(x / 1.7, z / 1.7, seed + 11) - 0.5) * 4.0;
            // Every column inside the disk gets at least three layers.
            int bottom = Math.max(3, (int) Math.round(depth));
            for (int d = 0; d < bottom; d++) {
                // Rock noise is sampled at positions relative to the temple center (x+cx, z+cz),
                // not the island's own center. The seam input drifts 0.035 per layer, slanting the
                // ice veins, and blue ice appears only more than 8 layers down.
                double seam = noise((x + cx) / 5.0 + d * 0.035, (z + cz) / 5.0, seed + 17);
                Block rock = seam > .68 ? Blocks.PACKED_ICE : seam > .61 && d > 8 ? Blocks.BLUE_ICE : noise((x + cx) / 6.0, (z + cz) / 6.0 + d * .08, seed + 3) > .45 ? Blocks.CALCITE : Blocks.DIORITE;
                // With putIfAbsent, where islands overlap the one planned first keeps its blocks,
                // so the main island wins.
                blocks.putIfAbsent(center.offset(cx + x, -3 - d, cz + z), rock.defaultBlockState());
            }
        }
    }

    private static double hash(int x, int z, int seed) {
        // Inputs are widened to long before multiplying; xor-shifts and a multiply mix the bits,
        // and the low 16 bits scale to 0..1 inclusive. island passes a lobe index and its seed as
        // x and z, so argument order changes the result.
        long h = x * 341873128712L + z * 132897987541L + seed * 73428767L;
        h = (h ^ (h >>> 13)) * 1274126177L; return ((h ^ (h >>> 16)) & 0xffff) / 65535.0;
    }
    private static double noise(double x, double z, int seed) {
        // Value noise: hashes at the four surrounding integer corners, blended with smoothstep
        // weights u*u*(3-2u), so the output stays in 0..1 and equals the corner hash at integer
        // inputs. For example, x=-0.25 gives ix=-1, u=0.75 and weight 0.84375.
        int ix = (int) Math.floor(x), iz = (int) Math.floor(z); double u = x - ix, v = z - iz;
        u = u * u * (3 - 2 * u); v = v * v * (3 - 2 * v);
        double a = hash(ix, iz, seed) * (1 - u) + hash(ix + 1, iz, seed) * u;
        double b = hash(ix, iz + 1, seed) * (1 - u) + hash(ix + 1, iz + 1, seed) * u;
        return a * (1 - v) + b * v;
    }

    private static void put(Map<BlockPos, BlockState> blocks, BlockPos center, int x, int y, int z, Block block) {
        blocks.put(center.offset(x, y, z), block.defaultBlockState());
    }
    private CelestialTempleV2Builder() {}
}
