// Stand-in for Minecraft's RenderTarget: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

/** Color (and optional depth) textures of a size; nothing is drawn into them. */
public abstract class RenderTarget {
    public int width;
    public int height;
    protected final String label;
    public final boolean useDepth;
    protected GpuTexture colorTexture;
    protected GpuTextureView colorTextureView;
    protected GpuTexture depthTexture;
    protected GpuTextureView depthTextureView;

    public RenderTarget(String label, boolean useDepth) {
        this.label = label;
        this.useDepth = useDepth;
    }

    public void resize(int width, int height) {
        destroyBuffers();
        createBuffers(width, height);
    }

    public void destroyBuffers() {
        if (depthTextureView != null) depthTextureView.close();
        if (depthTexture != null) depthTexture.close();
        if (colorTextureView != null) colorTextureView.close();
        if (colorTexture != null) colorTexture.close();
        depthTextureView = null;
        depthTexture = null;
        colorTextureView = null;
        colorTexture = null;
    }

    /**
     * No size check is made here, so a zero, negative or oversized width or height is accepted;
     * Minecraft's createBuffers throws IllegalArgumentException when either side is not between 1
     * and the device's maximum texture size.
     */
    public void createBuffers(int width, int height) {
        GpuDevice device = RenderSystem.getDevice();
        this.width = width;
        this.height = height;
        if (useDepth) {
            depthTexture = device.createTexture(label + " / Depth", 15, TextureFormat.DEPTH32, width, height, 1, 1);
            depthTextureView = device.createTextureView(depthTexture);
        }
        colorTexture = device.createTexture(label + " / Color", 15, TextureFormat.RGBA8, width, height, 1, 1);
        colorTextureView = device.createTextureView(colorTexture);
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }

    public GpuTexture getDepthTexture() {
        return depthTexture;
    }

    public GpuTextureView getDepthTextureView() {
        return depthTextureView;
    }
}
