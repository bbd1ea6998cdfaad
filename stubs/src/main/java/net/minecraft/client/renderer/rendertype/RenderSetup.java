// Stand-in for Minecraft's RenderSetup: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public final class RenderSetup {
    final RenderPipeline pipeline;
    final Map<String, TextureBinding> textures;
    final boolean useLightmap;
    final boolean useOverlay;
    final boolean sortOnUpload;

    private RenderSetup(RenderPipeline pipeline, Map<String, TextureBinding> textures, boolean useLightmap,
                        boolean useOverlay, boolean sortOnUpload) {
        this.pipeline = pipeline;
        this.textures = Map.copyOf(textures);
        this.useLightmap = useLightmap;
        this.useOverlay = useOverlay;
        this.sortOnUpload = sortOnUpload;
    }

    public static RenderSetupBuilder builder(RenderPipeline pipeline) {
        return new RenderSetupBuilder(pipeline);
    }

    record TextureBinding(Identifier location, Supplier<GpuSampler> sampler) {
    }

    public static final class RenderSetupBuilder {
        private final RenderPipeline pipeline;
        private final Map<String, TextureBinding> textures = new LinkedHashMap<>();
        private boolean useLightmap;
        private boolean useOverlay;
        private boolean sortOnUpload;

        private RenderSetupBuilder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public RenderSetupBuilder withTexture(String name, Identifier texture) {
            return withTexture(name, texture, null);
        }

        public RenderSetupBuilder withTexture(String name, Identifier texture, Supplier<GpuSampler> sampler) {
            textures.put(name, new TextureBinding(texture, sampler));
            return this;
        }

        public RenderSetupBuilder useLightmap() {
            this.useLightmap = true;
            return this;
        }

        public RenderSetupBuilder useOverlay() {
            this.useOverlay = true;
            return this;
        }

        public RenderSetupBuilder sortOnUpload() {
            this.sortOnUpload = true;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline, textures, useLightmap, useOverlay, sortOnUpload);
        }
    }
}
