// Stand-in for Minecraft's VertexFormat: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class VertexFormat {
    private final List<VertexFormatElement> elements;

    private VertexFormat(List<VertexFormatElement> elements) {
        this.elements = List.copyOf(elements);
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<VertexFormatElement> getElements() {
        return elements;
    }

    public static final class Builder {
        private final List<VertexFormatElement> elements = new ArrayList<>();

        public Builder add(String name, VertexFormatElement element) {
            elements.add(element);
            return this;
        }

        /** Padding bytes after the last element; the stand-in lays out no vertex memory. */
        public Builder padding(int bytes) {
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat(elements);
        }
    }

    public enum Mode {
        LINES,
        DEBUG_LINES,
        TRIANGLES,
        TRIANGLE_STRIP,
        TRIANGLE_FAN,
        QUADS
    }
}
