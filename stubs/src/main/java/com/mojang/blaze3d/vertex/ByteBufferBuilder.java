// Stand-in for Minecraft's ByteBufferBuilder: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

/** Vertex memory kept on the heap; the stand-in never uploads it. */
public class ByteBufferBuilder implements AutoCloseable {
    private ByteBuffer buffer;

    public ByteBufferBuilder(int capacity) {
        this.buffer = ByteBuffer.allocate(capacity);
    }

    public void clear() {
        buffer.clear();
    }

    @Override
    public void close() {
        buffer = null;
    }
}
