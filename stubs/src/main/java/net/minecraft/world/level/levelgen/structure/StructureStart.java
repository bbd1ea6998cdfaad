// Stand-in for Minecraft's StructureStart: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.util.RandomSource;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, List.of());

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;
    private int references;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieces = List.copyOf(pieces);
    }

    public List<StructurePiece> getPieces() { return pieces; }
    public boolean isValid() { return !pieces.isEmpty(); }

    public BoundingBox getBoundingBox() {
        BoundingBox box = pieces.getFirst().getBoundingBox();
        for (StructurePiece piece : pieces) box = box.encapsulate(piece.getBoundingBox());
        return box;
    }

    /** Places the part of every piece that falls inside the chunk's box. */
    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos) {
        if (pieces.isEmpty()) return;
        // Unlike the game, which follows this loop by calling the structure's afterPlace, this
        // stub only post-processes the pieces that meet the chunk box.
        var pivot = pieces.getFirst().getBoundingBox().getCenter();
        for (StructurePiece piece : pieces) {
            if (piece.getBoundingBox().intersects(chunkBox)) piece.postProcess(level, structureManager, generator, random, chunkBox, chunkPos, pivot);
        }
    }
}
