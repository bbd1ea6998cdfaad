// Stand-in for Minecraft's RenderPipeline: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.textures.TextureFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final Identifier location;
    private final List<UniformDescription> uniforms;
    private final DepthStencilState depthStencilState;
    private final ColorTargetState colorTargetState;
    private final VertexFormat vertexFormat;
    private final VertexFormat.Mode vertexFormatMode;

    /**
     * This stub's pipeline keeps only the location, uniforms, depth-stencil and color target
     * states, and the vertex format and mode. It checks that both shaders are set but does not
     * store them, and it drops defines, flags, samplers and cull, while the game's RenderPipeline
     * keeps these and exposes getters for them.
     */
    private RenderPipeline(Builder b) {
        this.location = b.location.orElseThrow(() -> new IllegalStateException("Missing location"));
        b.vertexShader.orElseThrow(() -> new IllegalStateException("Missing vertex shader"));
        b.fragmentShader.orElseThrow(() -> new IllegalStateException("Missing fragment shader"));
        this.uniforms = List.copyOf(b.uniforms);
        this.depthStencilState = b.depthStencilState.orElse(null);
        this.colorTargetState = b.colorTargetState.orElse(ColorTargetState.DEFAULT);
        this.vertexFormat = b.vertexFormat.orElseThrow(() -> new IllegalStateException("Missing vertex format"));
        this.vertexFormatMode = b.vertexFormatMode.orElseThrow(() -> new IllegalStateException("Missing vertex format mode"));
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) builder.withSnippet(snippet);
        return builder;
    }

    public Identifier getLocation() {
        return location;
    }

    public List<UniformDescription> getUniforms() {
        return uniforms;
    }

    public DepthStencilState getDepthStencilState() {
        return depthStencilState;
    }

    public ColorTargetState getColorTargetState() {
        return colorTargetState;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    public VertexFormat.Mode getVertexFormatMode() {
        return vertexFormatMode;
    }

    @Override
    public String toString() {
        return location.toString();
    }

    public record UniformDescription(String name, UniformType type, TextureFormat textureFormat) {
        public UniformDescription(String name, UniformType type) {
            this(name, type, null);
        }
    }

    public record Snippet(Optional<Identifier> vertexShader, Optional<Identifier> fragmentShader,
                          Map<String, String> shaderDefines, Set<String> shaderFlags, List<String> samplers,
                          List<UniformDescription> uniforms, Optional<DepthStencilState> depthStencilState,
                          Optional<Boolean> cull, Optional<ColorTargetState> colorTargetState,
                          Optional<VertexFormat> vertexFormat, Optional<VertexFormat.Mode> vertexFormatMode) {
    }

    public static class Builder {
        private Optional<Identifier> location = Optional.empty();
        private Optional<Identifier> vertexShader = Optional.empty();
        private Optional<Identifier> fragmentShader = Optional.empty();
        private final Map<String, String> shaderDefines = new LinkedHashMap<>();
        private final Set<String> shaderFlags = new LinkedHashSet<>();
        private final List<String> samplers = new ArrayList<>();
        private final List<UniformDescription> uniforms = new ArrayList<>();
        private Optional<DepthStencilState> depthStencilState = Optional.empty();
        private Optional<Boolean> cull = Optional.empty();
        private Optional<ColorTargetState> colorTargetState = Optional.empty();
        private Optional<VertexFormat> vertexFormat = Optional.empty();
        private Optional<VertexFormat.Mode> vertexFormatMode = Optional.empty();

        private Builder() {
        }

        public Builder withLocation(Identifier location) {
            this.location = Optional.of(location);
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = Optional.of(shader);
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = Optional.of(shader);
            return this;
        }

        public Builder withShaderDefine(String flag) {
            shaderFlags.add(flag);
            return this;
        }

        public Builder withShaderDefine(String name, int value) {
            shaderDefines.put(name, Integer.toString(value));
            return this;
        }

        public Builder withShaderDefine(String name, float value) {
            shaderDefines.put(name, Float.toString(value));
            return this;
        }

        public Builder withSampler(String sampler) {
            samplers.add(sampler);
            return this;
        }

        public Builder withUniform(String name, UniformType type) {
            uniforms.add(new UniformDescription(name, type));
            return this;
        }

        public Builder withUniform(String name, UniformType type, TextureFormat format) {
            uniforms.add(new UniformDescription(name, type, format));
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = Optional.of(state);
            return this;
        }

        public Builder withDepthStencilState(Optional<DepthStencilState> state) {
            this.depthStencilState = state;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = Optional.of(cull);
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = Optional.of(state);
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) {
            this.vertexFormat = Optional.of(format);
            this.vertexFormatMode = Optional.of(mode);
            return this;
        }

        void withSnippet(Snippet snippet) {
            snippet.vertexShader().ifPresent(this::withVertexShader);
            snippet.fragmentShader().ifPresent(this::withFragmentShader);
            shaderDefines.putAll(snippet.shaderDefines());
            shaderFlags.addAll(snippet.shaderFlags());
            samplers.addAll(snippet.samplers());
            uniforms.addAll(snippet.uniforms());
            if (snippet.depthStencilState().isPresent()) depthStencilState = snippet.depthStencilState();
            if (snippet.cull().isPresent()) cull = snippet.cull();
            if (snippet.colorTargetState().isPresent()) colorTargetState = snippet.colorTargetState();
            snippet.vertexFormat().ifPresent(format -> vertexFormat = Optional.of(format));
            snippet.vertexFormatMode().ifPresent(mode -> vertexFormatMode = Optional.of(mode));
        }

        public Snippet buildSnippet() {
            return new Snippet(vertexShader, fragmentShader, Map.copyOf(shaderDefines), Set.copyOf(shaderFlags),
                    List.copyOf(samplers), List.copyOf(uniforms), depthStencilState, cull, colorTargetState,
                    vertexFormat, vertexFormatMode);
        }

        public RenderPipeline build() {
            return new RenderPipeline(this);
        }
    }
}
