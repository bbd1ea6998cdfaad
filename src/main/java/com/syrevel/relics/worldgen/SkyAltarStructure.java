/*
 * Defines a sky altar world structure and registers its structure type and piece type when the
 * class is first loaded. Placement runs through findGenerationPoint, which asks findSite for a
 * position and wraps any accepted one in a stub adding one SkyAltarPiece there. findSite accepts a
 * chunk only if its centre biome is valid and nine surface samples are flat enough and low enough.
 */
package com.syrevel.relics.worldgen;

import com.syrevel.relics.SyrevelRelics;
import com.mojang.serialization.MapCodec;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class SkyAltarStructure extends Structure {

    public static final MapCodec<SkyAltarStructure> CODEC = simpleCodec(SkyAltarStructure::new);

    public static final StructureType<SkyAltarStructure> TYPE = Registry.register(
            BuiltInRegistries.STRUCTURE_TYPE,
            SyrevelRelics.id("sky_altar"),
            (StructureType<SkyAltarStructure>) () -> CODEC);

    public static final StructurePieceType PIECE = Registry.register(
            BuiltInRegistries.STRUCTURE_PIECE,
            SyrevelRelics.id("sky_altar"),
            (StructurePieceType.ContextlessType) SkyAltarPiece::new);

    public SkyAltarStructure(final StructureSettings config) {
        super(config);
    }

    /**
     * Calling this static method loads the class, which runs the TYPE and PIECE registrations
     * before SkyAltarLocator.initialize().
     */
    public static void initialize() {
        SkyAltarLocator.initialize();
    }

    @Override
    public StructureType<?> type() {
        return TYPE;
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(final GenerationContext c) {
        return findSite(c.chunkGenerator(), c.biomeSource(), c.heightAccessor(),
                        c.randomState(), c.chunkPos(), c.validBiome())
                .map(pos -> new GenerationStub(pos,
                        collector -> collector.addPiece(new SkyAltarPiece(pos.getX(), pos.getY(), pos.getZ(), 0, 0, 0, 0))));
    }

    /**
     * Accepts the chunk centre only if its biome is valid and the surrounding surface
     * heights differ by at most 16 blocks with room for the altar below the build limit.
     */
    static Optional<BlockPos> findSite(final ChunkGenerator generator,
                                       final BiomeSource biomeSource,
                                       final LevelHeightAccessor height,
                                       final RandomState random,
                                       final ChunkPos chunk,
                                       final Predicate<Holder<Biome>> validBiome) {
        final int x = chunk.getMiddleBlockX();
        final int z = chunk.getMiddleBlockZ();
        final int surface = generator.getFirstFreeHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, height, random);
        // Shifting right by 2 turns block coordinates into the 4-block biome grid, so x = 100
        // samples biome column 25.
        if (!validBiome.test(biomeSource.getNoiseBiome(x >> 2, surface >> 2, z >> 2, random.sampler()))) {
            return Optional.empty();
        }
        int min = surface;
        int max = surface;
        // Offsets of -8, 0 and 8 on each axis give a 3×3 grid; skipping the centre, already held
        // in surface, leaves 8 extra samples.
        for (int dx = -8; dx <= 8; dx += 8) {
            for (int dz = -8; dz <= 8; dz += 8) {
                if (dx == 0 && dz == 0) continue;
                final int sample = generator.getFirstFreeHeight(x + dx, z + dz,
                        Heightmap.Types.WORLD_SURFACE_WG, height, random);
                min = Math.min(min, sample);
                max = Math.max(max, sample);
                // Checked after every sample so a bad site stops early: surface 70 then a sample
                // of 90 gives a spread of 20 and rejects.
                if (max - min > 16 || max + 10 >= height.getMaxY()) return Optional.empty();
            }
        }
        // The altar's base is the highest sampled surface, not the centre's own height.
        return Optional.of(new BlockPos(x, max, z));
    }
}
