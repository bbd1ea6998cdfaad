// Stand-in for Minecraft's MultiBufferSource: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
    static BufferSource immediate(ByteBufferBuilder sharedBuffer) {
        return new BufferSource(sharedBuffer);
    }

    VertexConsumer getBuffer(RenderType renderType);

    /** One open batch per render type; ending a batch drops its vertices, as nothing is drawn. */
    class BufferSource implements MultiBufferSource {
        private final ByteBufferBuilder sharedBuffer;
        private final Map<RenderType, Batch> startedBuilders = new LinkedHashMap<>();

        protected BufferSource(ByteBufferBuilder sharedBuffer) {
            this.sharedBuffer = sharedBuffer;
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // The game hands out a BufferBuilder that writes vertex data into a byte buffer; here
            // each batch keeps only a vertex count and writes nothing into sharedBuffer, which
            // only the no-argument endBatch() clears.
            return startedBuilders.computeIfAbsent(renderType, Batch::new);
        }

        public void endBatch() {
            startedBuilders.clear();
            sharedBuffer.clear();
        }

        public void endBatch(RenderType renderType) {
            startedBuilders.remove(renderType);
        }

        /** Counts the vertices of one render type's batch. */
        private static final class Batch implements VertexConsumer {
            private final RenderType renderType;
            private int vertices;

            Batch(RenderType renderType) {
                this.renderType = renderType;
            }

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices++;
                return this;
            }

            @Override
            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                return this;
            }

            @Override
            public VertexConsumer setUv1(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer setUv2(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                return this;
            }

            @Override
            public VertexConsumer setLineWidth(float width) {
                return this;
            }
        }
    }
}
