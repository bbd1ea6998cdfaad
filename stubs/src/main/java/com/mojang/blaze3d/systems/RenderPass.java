// Stand-in for Minecraft's RenderPass: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import java.util.HashMap;
import java.util.Map;

/** Keeps the pipeline, uniforms and textures it was given; drawing does nothing. */
public class RenderPass implements AutoCloseable {
    private RenderPipeline pipeline;
    private final Map<String, Object> uniforms = new HashMap<>();
    private final Map<String, GpuTextureView> textures = new HashMap<>();

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuBuffer buffer) {
        uniforms.put(name, buffer);
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        uniforms.put(name, slice);
    }

    public void bindTexture(String name, GpuTextureView texture, GpuSampler sampler) {
        textures.put(name, texture);
    }

    /**
     * Issues no draw call in this stub, unlike Minecraft's RenderPass, which draws with the bound
     * pipeline, uniforms and textures.
     */
    public void draw(int firstVertex, int vertexCount) {
    }

    @Override
    public void close() {
    }
}
