// Stand-in for Minecraft's RenderType: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

public final class RenderType {
    private final String name;
    private final RenderSetup state;

    private RenderType(String name, RenderSetup state) {
        this.name = name;
        this.state = state;
    }

    static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    public RenderPipeline pipeline() {
        return state.pipeline;
    }

    public VertexFormat format() {
        return state.pipeline.getVertexFormat();
    }

    public VertexFormat.Mode mode() {
        return state.pipeline.getVertexFormatMode();
    }

    public boolean sortOnUpload() {
        return state.sortOnUpload;
    }

    @Override
    public String toString() {
        return "RenderType[" + name + ":" + state.pipeline + "]";
    }
}
