/*
 * Plans the older temple as an ordered list of block placements around a center, without touching
 * the world. plan writes every block through put into one LinkedHashMap keyed by position. A later
 * write to the same position replaces the state, but the position keeps its first-insertion slot
 * in the returned order. cone stacks shrinking disks from y=-3 downward for the island masses. The
 * platform, corridor, pillars, columns, upper ring, central square and bell are then laid in that
 * order, each step overriding earlier ones where they meet.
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
 * Older Celestial Temple layout: conical island masses under a ring platform,
 * a walled corridor, pillars and the altar bell.
 */
final class CelestialTempleLegacyBuilder {
    public record Placement(BlockPos pos, BlockState state) {}

    public static List<Placement> plan(BlockPos center, int seed) {
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        // Main mass: radius 32 at y=-3, shrinking over 27 layers; for example layer 13 has radius
        // floor(32*14/27)=16.
        cone(blocks, center, 0, 0, 32, 27);
        for (int i = 0; i < 8; i++) {
            double angle = i * Math.PI / 4.0;
            // Eight satellite cones centered 32 blocks out at 45 degree steps; depths cycle 15,
            // 18, 21 because i % 3 * 3 groups as (i % 3) * 3.
            cone(blocks, center, (int) Math.round(32 * Math.cos(angle)), (int) Math.round(32 * Math.sin(angle)),
                    15, 15 + i % 3 * 3);
        }
        // Two small cones under the corridor, which runs from z=-79 to -48.
        cone(blocks, center, 0, -59, 6, 11);
        cone(blocks, center, 0, -73, 5, 9);

        for (int x = -48; x <= 48; x++) for (int z = -48; z <= 48; z++) {
            int r2 = x * x + z * z; if (r2 <= 48 * 48) {
                put(blocks, center, x, -2, z, Blocks.DIORITE);
                put(blocks, center, x, -1, z, Blocks.CALCITE);
                double r = Math.sqrt(r2);
                // Floor by radius: rim above 46, an ice band from 44 to 46, and a one-block ring
                // around r=28 where the pillars stand. Elsewhere it is a 6x6 checkerboard;
                // floorDiv keeps tiles 6 wide across zero (x=-1 is tile -1, x=5 is tile 0), and
                // the cross where |x|<=1 or |z|<=1 stays calcite.
                Block floor = r > 46 ? Blocks.POLISHED_DIORITE
                        : r > 44 ? Blocks.PACKED_ICE
                        : Math.abs(r - 28) < 0.65 ? Blocks.POLISHED_DIORITE
                        : Math.abs(x) > 1 && Math.abs(z) > 1
                        ? ((Math.floorDiv(x, 6) + Math.floorDiv(z, 6)) & 1) == 0 ? Blocks.SNOW_BLOCK : Blocks.POLISHED_DIORITE
                        : Blocks.CALCITE;
                put(blocks, center, x, 0, z, floor);
                // Parapet on the outermost band, left open for |x|<=3 on the negative-z side,
                // where the 7-wide corridor joins.
                if (r > 47 && (Math.abs(x) > 3 || z >= 0)) {
                    put(blocks, center, x, 1, z, Blocks.DIORITE_WALL);
                }
            }
        }
        // The corridor's last row at z=-48 overlaps the disk edge and overwrites the floor there.
        for (int z = -79; z <= -48; z++) for (int x = -3; x <= 3; x++) {
            put(blocks, center, x, -1, z, Blocks.DIORITE);
            put(blocks, center, x, 0, z, Math.abs(x) == 3 ? Blocks.PACKED_ICE : Math.abs(x) == 2 ? Blocks.POLISHED_DIORITE : Blocks.CALCITE);
            if (Math.abs(x) == 3) put(blocks, center, x, 1, z, Blocks.DIORITE_WALL);
        }
        for (int i = 0; i < 8; i++) {
            double angle = i * Math.PI / 4.0;
            int x = (int) Math.round(Math.cos(angle) * 28), z = (int) Math.round(Math.sin(angle) * 28);
            // floorMod keeps heights in 1..5 even for negative seeds; seed 0 gives
            // 1,4,2,5,3,1,4,2.
            int height = 1 + Math.floorMod(seed + i * 3, 5);
            for (int y = 1; y <= height; y++) put(blocks, center, x, y, z, y == height ? Blocks.POLISHED_DIORITE : Blocks.CALCITE);
        }
        for (int i = 0; i < 16; i++) {
            double angle = i * Math.PI / 8.0;
            int x = (int) Math.round(Math.cos(angle) * 42), z = (int) Math.round(Math.sin(angle) * 42);
            // Each of the sixteen columns has a 2x2 footprint extending toward +x and +z from the
            // rounded point at radius 42.
            for (int y = 1; y <= 10; y++) for (int dx = 0; dx < 2; dx++) for (int dz = 0; dz < 2; dz++)
                put(blocks, center, x + dx, y, z + dz, y == 1 || y == 10 ? Blocks.POLISHED_DIORITE : Blocks.CALCITE);
        }
        // The upper ring at y=11 and 12 rests on the column tops at y=10.
        for (int x = -44; x <= 44; x++) for (int z = -44; z <= 44; z++) {
            double r = Math.sqrt(x * x + z * z);
            if (r >= 41 && r <= 44) {
                put(blocks, center, x, 11, z, Blocks.POLISHED_DIORITE);
                put(blocks, center, x, 12, z, Blocks.SNOW_BLOCK);
            }
        }
        // Runs after the floor pass, so this 7x7 altar square overwrites the checkerboard beneath
        // the bell.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            put(blocks, center, x, 0, z, Math.abs(x) == 3 || Math.abs(z) == 3 ? Blocks.PACKED_ICE : Blocks.CALCITE);
        }
        put(blocks, center, 0, 1, 0, SkyAltarBlocks.CELESTIAL_BELL);
        return blocks.entrySet().stream().map(e -> new Placement(e.getKey(), e.getValue())).toList();
    }

    /**
     * Layer d has radius floor(radius*(1-d/depth)), so layers taper toward zero near the bottom.
     * Blocks go through put, so a later cone overwrites an earlier one where they meet. Java's %
     * keeps the sign, so the ice and calcite patterns hit only exact multiples, negative ones
     * included.
     */
    private static void cone(Map<BlockPos, BlockState> blocks, BlockPos center, int cx, int cz, int radius, int depth) {
        for (int d = 0; d < depth; d++) {
            int r = Math.max(0, (int) Math.floor(radius * (1.0 - d / (double) depth)));
            for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) if (x * x + z * z <= r * r)
                put(blocks, center, cx + x, -3 - d, cz + z, (d + x - z) % 9 == 0 ? Blocks.PACKED_ICE : (x + z + d) % 4 == 0 ? Blocks.CALCITE : Blocks.DIORITE);
        }
    }

    private static void put(Map<BlockPos, BlockState> blocks, BlockPos center, int x, int y, int z, Block block) {
        blocks.put(center.offset(x, y, z), block.defaultBlockState());
    }

    private CelestialTempleLegacyBuilder() {}
}
