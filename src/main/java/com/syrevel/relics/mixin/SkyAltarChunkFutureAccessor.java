/*
 * Lets callers reach ServerChunkCache's getChunkFutureMainThread through divinity$requestChunk on
 * a cast cache. It returns a future for the chunk at the given chunk coordinates, at the requested
 * status.
 */
package com.syrevel.relics.mixin;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ChunkResult;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ServerChunkCache.class)
public interface SkyAltarChunkFutureAccessor {
    @Invoker("getChunkFutureMainThread")
    CompletableFuture<ChunkResult<ChunkAccess>> divinity$requestChunk(int chunkX, int chunkZ, ChunkStatus status, boolean requireChunk);
}
