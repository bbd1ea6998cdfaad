// Stand-in for Minecraft's GpuBuffer: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer implements AutoCloseable {
    private final int usage;
    private final long size;
    private final ByteBuffer contents;
    private boolean closed;

    public GpuBuffer(int usage, long size) {
        this.usage = usage;
        this.size = size;
        this.contents = ByteBuffer.allocateDirect((int) size);
    }

    public long size() {
        return size;
    }

    public int usage() {
        return usage;
    }

    public GpuBufferSlice slice(long offset, long length) {
        return new GpuBufferSlice(this, offset, length);
    }

    /** The buffer's bytes; the stand-in keeps them in memory instead of on a GPU. */
    public ByteBuffer contents() {
        return contents;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    public interface MappedView extends AutoCloseable {
        ByteBuffer data();

        @Override
        void close();
    }
}
