// Stand-in for Minecraft's ServerChunkCache: not the game, only what syrevel-relics calls.
// Chunks are made when first asked for; a new chunk gets the starts of the structures whose
// placement picks it, and their pieces are placed into the level at once.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState generatorState;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Ticket> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, long seed) {
        this.level = level;
        this.generator = generator;
        this.randomState = RandomState.create(seed);
        this.generatorState = generator.createState(level.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET), randomState, seed);
    }

    public ServerLevel getLevel() { return level; }
    public ChunkGenerator getGenerator() { return generator; }
    public RandomState randomState() { return randomState; }
    public ChunkGeneratorStructureState getGeneratorState() { return generatorState; }

    /**
     * Always true in this stub, while the game's hasChunk answers true only for a chunk that is
     * loaded to full status.
     */
    public boolean hasChunk(int x, int z) { return true; }

    /** The chunk, made now if nobody asked for it before (every chunk of the stand-in is at hand). */
    public synchronized LevelChunk getChunkNow(int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.pack(x, z));
        // The game gives null for a chunk that is not loaded, but this stub builds any missing
        // chunk and places its structures at once.
        if (chunk == null) {
            chunk = new LevelChunk(level, new ChunkPos(x, z));
            chunks.put(ChunkPos.pack(x, z), chunk);
            createStructures(chunk);
        }
        return chunk;
    }

    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
        // The status is ignored; with create false, only a chunk already built is returned,
        // otherwise null.
        return create ? getChunkNow(x, z) : chunks.get(ChunkPos.pack(x, z));
    }

    /** The chunk request the sky altar search makes (chunks are ready at once in the stand-in). */
    private java.util.concurrent.CompletableFuture<ChunkResult<ChunkAccess>> getChunkFutureMainThread(int x, int z, ChunkStatus status, boolean create) {
        ChunkAccess chunk = getChunk(x, z, status, create);
        return java.util.concurrent.CompletableFuture.completedFuture(chunk == null ? ChunkResult.error("Chunk not there when requested") : ChunkResult.of(chunk));
    }

    private void createStructures(LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        for (Holder<StructureSet> holder : generatorState.possibleStructureSets()) {
            StructureSet set = holder.value();
            if (!set.placement().isStructureChunk(generatorState, pos.x(), pos.z())) continue;
            for (StructureSet.StructureSelectionEntry entry : set.structures()) {
                var structure = entry.structure().value();
                StructureStart start = structure.generate(level.registryAccess(), generator, generator.getBiomeSource(), randomState,
                        generatorState.getLevelSeed(), pos, 0, level, structure.biomes()::contains);
                if (start.isValid()) {
                    chunk.setStartForStructure(structure, start);
                    start.placeInChunk(level, new StructureManager(level), generator, level.getRandom(), start.getBoundingBox(), pos);
                    break;
                }
            }
        }
    }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        // The ticket is only recorded with its start time, and unlike the game it neither loads
        // nor ticks any chunk.
        tickets.add(new Ticket(type, pos, radius, level.getGameTime()));
    }

    /** Drops the tickets whose time ran out. */
    void tick() {
        long now = level.getGameTime();
        tickets.removeIf(t -> t.type.hasTimeout() && now - t.created >= t.type.timeout());
    }

    private record Ticket(TicketType type, ChunkPos pos, int radius, long created) {}
}
