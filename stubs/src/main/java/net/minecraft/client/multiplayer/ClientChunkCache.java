// Stand-in for Minecraft's ClientChunkCache: not the game, only what syrevel-relics calls.
// A chunk is a view on the level's blocks. The cache holds the chunks the server sent (those around
// the player); the loading screen waits for them.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache {
    private final ClientLevel level;
    private final Set<ChunkPos> held = new HashSet<>();

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    /** The chunk at x, z arrived from the server. */
    public void replaceWithPacketData(int x, int z) { held.add(new ChunkPos(x, z)); }

    /** The player's view moved: chunks farther than the radius from its centre are dropped. */
    public void updateViewCenter(int x, int z, int radius) {
        held.removeIf(pos -> Math.abs(pos.x() - x) > radius || Math.abs(pos.z() - z) > radius);
    }

    public boolean hasChunk(int x, int z) { return held.contains(new ChunkPos(x, z)); }

    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean create) {
        return new LevelChunk(level, new ChunkPos(x, z));
    }

    public LevelChunk getChunkNow(int x, int z) {
        return getChunk(x, z, ChunkStatus.FULL, false);
    }
}
