// Stand-in for Minecraft's GpuBufferSlice: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
