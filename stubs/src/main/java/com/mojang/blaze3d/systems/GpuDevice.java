// Stand-in for Minecraft's GpuDevice: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import java.util.function.Supplier;

/** A device with no GPU behind it: textures and buffers are plain objects that keep their size. */
public class GpuDevice {
    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }

    public GpuTexture createTexture(String label, int usage, TextureFormat format, int width, int height,
                                    int depthOrLayers, int mipLevels) {
        return new GpuTexture(usage, label, format, width, height, depthOrLayers, mipLevels);
    }

    public GpuTexture createTexture(Supplier<String> label, int usage, TextureFormat format, int width, int height,
                                    int depthOrLayers, int mipLevels) {
        return createTexture(label.get(), usage, format, width, height, depthOrLayers, mipLevels);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture, 0, texture.getMipLevels());
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(usage, size);
    }

    public boolean isZZeroToOne() {
        return false;
    }
}
