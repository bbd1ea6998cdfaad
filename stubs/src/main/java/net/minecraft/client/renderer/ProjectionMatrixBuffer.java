// Stand-in for Minecraft's ProjectionMatrixBuffer: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import java.nio.ByteOrder;
import org.joml.Matrix4f;

public class ProjectionMatrixBuffer implements AutoCloseable {
    private final GpuBuffer buffer;
    private final GpuBufferSlice slice;

    /**
     * The name is ignored here; the game uses it to label its GPU buffer.
     */
    public ProjectionMatrixBuffer(String name) {
        this.buffer = new GpuBuffer(0, 64);
        this.slice = buffer.slice(0, 64);
    }

    public GpuBufferSlice getBuffer(Matrix4f projection) {
        projection.get(0, buffer.contents().order(ByteOrder.nativeOrder()));
        return slice;
    }

    @Override
    public void close() {
        buffer.close();
    }
}
