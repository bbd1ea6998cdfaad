// Stand-in for Minecraft's ChunkStatus: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty", 0);
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts", 1);
    public static final ChunkStatus FULL = new ChunkStatus("full", 11);

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public int getIndex() { return index; }
    public boolean isOrAfter(ChunkStatus other) { return index >= other.index; }

    @Override public String toString() { return name; }
}
