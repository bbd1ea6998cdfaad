// Stand-in for Minecraft's MappableRingBuffer: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.function.Supplier;

public class MappableRingBuffer implements AutoCloseable {
    private static final int BUFFER_COUNT = 3;
    private final GpuBuffer[] buffers = new GpuBuffer[BUFFER_COUNT];
    private int current;

    public MappableRingBuffer(Supplier<String> label, int usage, int size) {
        for (int i = 0; i < BUFFER_COUNT; i++) {
            int index = i;
            buffers[i] = RenderSystem.getDevice().createBuffer(() -> label.get() + " #" + index, usage, size);
        }
    }

    public GpuBuffer currentBuffer() {
        return buffers[current];
    }

    /**
     * Only advances the index; the game also sets a fence on the buffer it leaves, and
     * currentBuffer waits on that fence before handing it out.
     */
    public void rotate() {
        current = (current + 1) % BUFFER_COUNT;
    }

    @Override
    public void close() {
        for (GpuBuffer buffer : buffers) buffer.close();
    }
}
