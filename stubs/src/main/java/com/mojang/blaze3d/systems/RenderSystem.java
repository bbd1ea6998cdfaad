// Stand-in for Minecraft's RenderSystem: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.GpuTextureView;
import net.minecraft.client.renderer.DynamicUniforms;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
    private static GpuBufferSlice projectionMatrixBuffer;
    private static ProjectionType projectionType = ProjectionType.PERSPECTIVE;
    public static GpuTextureView outputColorTextureOverride;
    public static GpuTextureView outputDepthTextureOverride;

    private RenderSystem() {
    }

    /**
     * The device is built when the class loads, so this never fails here, whereas Minecraft's
     * getDevice throws IllegalStateException if it is called before the device is initialized.
     */
    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW_STACK;
    }

    public static void setProjectionMatrix(GpuBufferSlice buffer, ProjectionType type) {
        projectionMatrixBuffer = buffer;
        projectionType = type;
    }

    public static GpuBufferSlice getProjectionMatrixBuffer() {
        return projectionMatrixBuffer;
    }

    public static ProjectionType getProjectionType() {
        return projectionType;
    }
}
