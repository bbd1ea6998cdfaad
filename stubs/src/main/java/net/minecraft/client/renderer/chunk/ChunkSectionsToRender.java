// Stand-in for Minecraft's ChunkSectionsToRender: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.chunk;

import com.mojang.blaze3d.textures.GpuSampler;

/** The compiled sections of a frame; the stand-in compiles none, so drawing a group does nothing. */
public class ChunkSectionsToRender {
    public void renderGroup(ChunkSectionLayerGroup group, GpuSampler sampler) {
    }
}
