/*
 * Generates a round sky altar platform during world generation. The bounding box is centred on the
 * given point, and put shifts every offset by 32 so the drawing code can use coordinates relative
 * to that centre. postProcess lays a diorite foundation, a banded floor disc and an air column,
 * then eight pillars, then ring and cross details that overwrite earlier blocks, and finally the
 * altar block. The four stair values are only saved to and restored from the tag.
 */
package com.syrevel.relics.worldgen;

import com.syrevel.relics.block.SkyAltarBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/** Circular altar platform ringed by quartz pillars, with the altar block at its centre. */
public final class SkyAltarPiece extends StructurePiece {
    private int dx, dz, length, drop;

    public SkyAltarPiece(int x, int y, int z, int dx, int dz, int length, int drop) {
        // The box reaches 32 blocks below the centre and 9 above, which covers the foundation at
        // -18 and the pillar caps at +8.
        super(SkyAltarStructure.PIECE, 0, new BoundingBox(x - 32, y - 32, z - 32, x + 32, y + 9, z + 32));
        // SOUTH orientation applies no rotation or mirroring, so the local offsets map straight
        // onto the box.
        setOrientation(Direction.SOUTH);
        this.dx = dx; this.dz = dz; this.length = length; this.drop = drop;
    }

    public SkyAltarPiece(CompoundTag tag) {
        super(SkyAltarStructure.PIECE, tag);
        // Missing keys fall back to 0, 1, 9 and 0.
        dx = tag.getIntOr("StairX", 0); dz = tag.getIntOr("StairZ", 1);
        length = tag.getIntOr("StairLength", 9); drop = tag.getIntOr("StairDrop", 0);
    }

    @Override protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("StairX", dx); tag.putInt("StairZ", dz);
        tag.putInt("StairLength", length); tag.putInt("StairDrop", drop);
    }

    private void put(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        // placeBlock skips positions outside the given chunk box, so each call draws only the part
        // inside the current chunk.
        placeBlock(level, state, x + 32, y + 32, z + 32, box);
    }

    @Override public void postProcess(WorldGenLevel level, StructureManager features, ChunkGenerator chunks,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        for (int x = -8; x <= 8; ++x) for (int z = -8; z <= 8; ++z) {
            double radius = Math.hypot(x, z);
            // A cell such as (8,3) has radius 8.54 and is skipped, which keeps the disc round.
            if (radius > 8.5) continue;
            for (int y = -18; y < 0; ++y) put(level, y == -1 ? Blocks.CALCITE.defaultBlockState()
                : Blocks.DIORITE.defaultBlockState(), x, y, z, box);
            // The bands run outward from the centre: calcite below 2, snow up to 3, ice up to 4.5,
            // snow up to 6, ice up to 7.5, then a polished diorite rim. For example, radius 3.6
            // gets ice.
            BlockState floor = radius > 7.5 ? Blocks.POLISHED_DIORITE.defaultBlockState()
                : radius <= 6D && (radius <= 3D || radius >= 4.5D)
                ? (radius < 2D ? Blocks.CALCITE.defaultBlockState() : Blocks.SNOW_BLOCK.defaultBlockState())
                : Blocks.PACKED_ICE.defaultBlockState();
            put(level, floor, x, 0, z, box);
            for (int y = 1; y <= 8; ++y) put(level, Blocks.AIR.defaultBlockState(), x, y, z, box);
        }

        for (int i = 0; i < 8; ++i) {
            // The half-step offset puts pillar 0 at 22.5 degrees, at (6,3), so no pillar sits on
            // an axis.
            double angle = (i + 0.5) * Math.PI / 4D;
            int x = (int) Math.round(7D * Math.cos(angle)), z = (int) Math.round(7D * Math.sin(angle));
            put(level, Blocks.SEA_LANTERN.defaultBlockState(), x, 0, z, box);
            for (int y = 1; y <= 5; ++y) put(level, y == 1 ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState()
                : y == 4 ? Blocks.PACKED_ICE.defaultBlockState() : Blocks.QUARTZ_PILLAR.defaultBlockState(), x, y, z, box);
            put(level, Blocks.GOLD_BLOCK.defaultBlockState(), x, 6, z, box);
            put(level, Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState(), x, 7, z, box);
            put(level, Blocks.QUARTZ_SLAB.defaultBlockState(), x, 8, z, box);
            // The side slabs are placed only where the neighbour cell still lies on the disc.
            for (Direction d : Direction.Plane.HORIZONTAL) if (Math.hypot(x + d.getStepX(), z + d.getStepZ()) < 8.5D)
                put(level, Blocks.QUARTZ_SLAB.defaultBlockState(), x + d.getStepX(), 6, z + d.getStepZ(), box);
        }
        for (int x = -8; x <= 8; ++x) for (int z = -8; z <= 8; ++z) {
            double radius = Math.hypot(x, z);
            // Skipping cells within one block of either axis leaves four gaps in the upper ring.
            if (radius >= 6.4D && radius <= 7.8D && Math.abs(x) > 1 && Math.abs(z) > 1) {
                put(level, Blocks.SMOOTH_QUARTZ.defaultBlockState(), x, 6, z, box);
                put(level, Blocks.QUARTZ_SLAB.defaultBlockState(), x, 7, z, box);
            }
            if (radius > 7.5D && radius <= 8.5D && Math.abs(x) > 2 && Math.abs(z) > 2)
                put(level, Blocks.POLISHED_DIORITE_SLAB.defaultBlockState(), x, 1, z, box);
            // Only the four cells (±2,±2) qualify, since (2,2) has radius 2.83 and (3,3) has 4.24.
            if (radius > 2.5D && radius < 3.8D && Math.abs(x) == Math.abs(z))
                put(level, Blocks.GOLD_BLOCK.defaultBlockState(), x, 0, z, box);
            // This draws a quartz cross from 3 to 6 blocks out along each axis.
            if ((x == 0 || z == 0) && radius > 2D && radius < 7D)
                put(level, Blocks.SMOOTH_QUARTZ.defaultBlockState(), x, 0, z, box);
        }
        // The upper ring overwrote the pillar gold at height 6. For example, (6,3) has radius 6.7,
        // so it became smooth quartz, and this loop restores the gold.
        for (int i = 0; i < 8; ++i) {
            double angle = (i + 0.5) * Math.PI / 4D;
            put(level, Blocks.GOLD_BLOCK.defaultBlockState(), (int) Math.round(7D * Math.cos(angle)), 6,
                (int) Math.round(7D * Math.sin(angle)), box);
        }
        put(level, SkyAltarBlocks.ALTAR.defaultBlockState(), 0, 1, 0, box);
    }
}
