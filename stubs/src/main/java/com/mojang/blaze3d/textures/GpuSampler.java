// Stand-in for Minecraft's GpuSampler: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.textures;

public record GpuSampler(AddressMode addressModeU, AddressMode addressModeV, FilterMode minFilter, FilterMode magFilter) {
}
