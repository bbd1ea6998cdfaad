// Stand-in for Minecraft's StructurePiece: not the game, only what syrevel-relics calls.
// Local coordinates go through the orientation into the bounding box, as in the game (block
// states are not rotated: the stand-in's pieces face south).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    protected BoundingBox boundingBox;
    protected int genDepth;
    private final StructurePieceType type;
    private Direction orientation;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getIntOr("GD", 0), tag.read("BB", BoundingBox.CODEC).orElseThrow());
        int o = tag.getIntOr("O", 0);
        setOrientation(o == -1 ? null : Direction.from2DDataValue(o));
    }

    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.STRUCTURE_PIECE.getKey(type).toString());
        tag.store("BB", BoundingBox.CODEC, boundingBox);
        tag.putInt("O", orientation == null ? -1 : orientation.get2DDataValue());
        tag.putInt("GD", genDepth);
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);

    public StructurePieceType getType() { return type; }
    public BoundingBox getBoundingBox() { return boundingBox; }
    /**
     * Stores only the direction, while the game's piece also derives a mirror and a rotation from
     * it.
     */
    public void setOrientation(Direction orientation) { this.orientation = orientation; }

    protected int getWorldX(int x, int z) {
        if (orientation == null) return x;
        return switch (orientation) {
            case NORTH, SOUTH -> boundingBox.minX() + x;
            case WEST -> boundingBox.maxX() - z;
            case EAST -> boundingBox.minX() + z;
            default -> x;
        };
    }

    protected int getWorldY(int y) { return orientation == null ? y : y + boundingBox.minY(); }

    protected int getWorldZ(int x, int z) {
        if (orientation == null) return z;
        return switch (orientation) {
            case NORTH -> boundingBox.maxZ() - z;
            case SOUTH -> boundingBox.minZ() + z;
            case WEST, EAST -> boundingBox.minZ() + x;
            default -> z;
        };
    }

    protected BlockPos.MutableBlockPos getWorldPos(int x, int y, int z) {
        return new BlockPos.MutableBlockPos(getWorldX(x, z), getWorldY(y), getWorldZ(x, z));
    }

    /** Sets the block at the local position when it falls inside the area being generated. */
    protected void placeBlock(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox chunkBox) {
        BlockPos pos = getWorldPos(x, y, z);
        // Places the block whatever lies there; the game's piece first asks canBeReplaced, then
        // schedules a tick for a fluid state and marks some blocks for shape post-processing.
        if (chunkBox.isInside(pos)) level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }
}
