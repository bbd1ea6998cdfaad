// Stand-in for Minecraft's ChunkLevel: not the game, only what syrevel-relics calls.
// Ticket levels: lower is more loaded; 33 is a full chunk, each step inward ticks more.
package net.minecraft.server.level;

public final class ChunkLevel {
    public static final int FULL_CHUNK_LEVEL = 33;
    public static final int BLOCK_TICKING_LEVEL = 32;
    public static final int ENTITY_TICKING_LEVEL = 31;
    public static final int MAX_LEVEL = 66;

    private ChunkLevel() {}

    public static int byStatus(FullChunkStatus status) {
        return switch (status) {
            case INACCESSIBLE -> MAX_LEVEL;
            case FULL -> FULL_CHUNK_LEVEL;
            case BLOCK_TICKING -> BLOCK_TICKING_LEVEL;
            case ENTITY_TICKING -> ENTITY_TICKING_LEVEL;
        };
    }
}
