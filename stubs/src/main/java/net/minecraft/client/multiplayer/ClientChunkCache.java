// Stand-in for Minecraft's ClientChunkCache: not the game, only what syrevel-relics calls.
// Every chunk of the client's level is loaded: a chunk is a view on the level's blocks.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean create) {
        return new LevelChunk(level, new ChunkPos(x, z));
    }

    public LevelChunk getChunkNow(int x, int z) {
        return getChunk(x, z, ChunkStatus.FULL, false);
    }
}
