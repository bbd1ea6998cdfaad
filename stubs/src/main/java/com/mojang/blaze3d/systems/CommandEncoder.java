// Stand-in for Minecraft's CommandEncoder: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import java.nio.ByteBuffer;
import java.util.OptionalInt;
import java.util.function.Supplier;

/** Records nothing: copies, clears and passes have no GPU to reach. Mapped buffers expose the buffer's bytes. */
public class CommandEncoder {
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTexture, OptionalInt clearColor) {
        return new RenderPass();
    }

    public void clearColorTexture(GpuTexture texture, int color) {
    }

    public void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mipLevel, int destX, int destY,
                                     int sourceX, int sourceY, int width, int height) {
    }

    public GpuBuffer.MappedView mapBuffer(GpuBuffer buffer, boolean read, boolean write) {
        ByteBuffer data = buffer.contents().duplicate().clear();
        return new GpuBuffer.MappedView() {
            @Override
            public ByteBuffer data() {
                return data;
            }

            @Override
            public void close() {
            }
        };
    }
}
