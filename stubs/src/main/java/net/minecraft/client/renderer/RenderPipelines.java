// Stand-in for Minecraft's RenderPipelines: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;

public class RenderPipelines {
    /**
     * The game exposes the registered pipelines through a public getter; this stub keeps the map
     * private with no reader, so registering only records each pipeline under its location.
     */
    private static final Map<Identifier, RenderPipeline> PIPELINES_BY_LOCATION = new LinkedHashMap<>();
    private static final DepthStencilState TEST_ONLY = new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false);

    private static final RenderPipeline.Snippet MATRICES_PROJECTION_SNIPPET = RenderPipeline.builder()
            .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
            .withUniform("Projection", UniformType.UNIFORM_BUFFER)
            .buildSnippet();
    private static final RenderPipeline.Snippet FOG_SNIPPET = RenderPipeline.builder()
            .withUniform("Fog", UniformType.UNIFORM_BUFFER)
            .buildSnippet();
    private static final RenderPipeline.Snippet GLOBALS_SNIPPET = RenderPipeline.builder()
            .withUniform("Globals", UniformType.UNIFORM_BUFFER)
            .buildSnippet();
    private static final RenderPipeline.Snippet ENTITY_SNIPPET = RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET, FOG_SNIPPET)
            .withUniform("Lighting", UniformType.UNIFORM_BUFFER)
            .withVertexShader(Identifier.withDefaultNamespace("core/entity"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/entity"))
            .withSampler("Sampler0")
            .withSampler("Sampler2")
            .withVertexFormat(DefaultVertexFormat.ENTITY, VertexFormat.Mode.QUADS)
            .buildSnippet();
    public static final RenderPipeline.Snippet DEBUG_FILLED_SNIPPET = RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
            .withVertexShader(Identifier.withDefaultNamespace("core/position_color"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/position_color"))
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexFormat(DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS)
            .buildSnippet();
    private static final RenderPipeline.Snippet GUI_SNIPPET = RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
            .withVertexShader(Identifier.withDefaultNamespace("core/gui"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/gui"))
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexFormat(DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS)
            .buildSnippet();
    private static final RenderPipeline.Snippet GUI_TEXTURED_SNIPPET = RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
            .withVertexShader(Identifier.withDefaultNamespace("core/position_tex_color"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/position_tex_color"))
            .withSampler("Sampler0")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
            .buildSnippet();
    private static final RenderPipeline.Snippet TEXT_SNIPPET = RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET, FOG_SNIPPET)
            .withVertexShader(Identifier.withDefaultNamespace("core/rendertype_text"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/rendertype_text"))
            .withSampler("Sampler0")
            .withSampler("Sampler2")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
            .buildSnippet();

    public static final RenderPipeline ENTITY_SOLID = register(RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/entity_solid"))
            .build());
    public static final RenderPipeline ENTITY_CUTOUT = register(RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/entity_cutout"))
            .withShaderDefine("ALPHA_CUTOUT", 0.1F)
            .build());
    public static final RenderPipeline ENTITY_CUTOUT_DISSOLVE = register(RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/entity_cutout_dissolve"))
            .withShaderDefine("ALPHA_CUTOUT", 0.1F)
            .withShaderDefine("DISSOLVE")
            .withSampler("DissolveMaskSampler")
            .build());
    public static final RenderPipeline ENTITY_TRANSLUCENT = register(RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/entity_translucent"))
            .withShaderDefine("ALPHA_CUTOUT", 0.1F)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withCull(false)
            .build());
    public static final RenderPipeline ENTITY_TRANSLUCENT_EMISSIVE = register(RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/entity_translucent_emissive"))
            .withShaderDefine("ALPHA_CUTOUT", 0.1F)
            .withShaderDefine("EMISSIVE")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withDepthStencilState(TEST_ONLY)
            .withCull(false)
            .build());
    public static final RenderPipeline EYES = register(RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET, FOG_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/eyes"))
            .withVertexShader(Identifier.withDefaultNamespace("core/entity"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/entity"))
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withSampler("Sampler0")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withDepthStencilState(TEST_ONLY)
            .withVertexFormat(DefaultVertexFormat.ENTITY, VertexFormat.Mode.QUADS)
            .build());
    public static final RenderPipeline BREEZE_WIND = register(RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/breeze_wind"))
            .withShaderDefine("ALPHA_CUTOUT", 0.1F)
            .withShaderDefine("APPLY_TEXTURE_MATRIX")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withCull(false)
            .build());
    public static final RenderPipeline DRAGON_RAYS = register(RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/dragon_rays"))
            .withVertexShader(Identifier.withDefaultNamespace("core/position_color"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/position_color"))
            .withColorTargetState(new ColorTargetState(new BlendFunction(SourceFactor.SRC_ALPHA, DestFactor.ONE, SourceFactor.SRC_ALPHA, DestFactor.ONE)))
            .withDepthStencilState(TEST_ONLY)
            .withVertexFormat(DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.TRIANGLES)
            .build());
    public static final RenderPipeline DRAGON_RAYS_DEPTH = register(RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/dragon_rays_depth"))
            .withVertexShader(Identifier.withDefaultNamespace("core/position"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/position"))
            .withColorTargetState(new ColorTargetState(Optional.empty(), 0))
            .withVertexFormat(DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.TRIANGLES)
            .build());
    public static final RenderPipeline GLINT = register(RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET, FOG_SNIPPET, GLOBALS_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/glint"))
            .withVertexShader(Identifier.withDefaultNamespace("core/glint"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/glint"))
            .withSampler("Sampler0")
            .withColorTargetState(new ColorTargetState(new BlendFunction(SourceFactor.SRC_COLOR, DestFactor.ONE, SourceFactor.ZERO, DestFactor.ONE)))
            .withDepthStencilState(new DepthStencilState(CompareOp.EQUAL, false))
            .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
            .build());
    public static final RenderPipeline GUI = register(RenderPipeline.builder(GUI_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui"))
            .build());
    public static final RenderPipeline GUI_TEXTURED = register(RenderPipeline.builder(GUI_TEXTURED_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured"))
            .build());
    public static final RenderPipeline GUI_TEXT = register(RenderPipeline.builder(TEXT_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_text"))
            .build());
    public static final RenderPipeline GUI_TEXT_INTENSITY = register(RenderPipeline.builder(TEXT_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_text_intensity"))
            .withShaderDefine("IS_GRAYSCALE")
            .build());

    private static RenderPipeline register(RenderPipeline pipeline) {
        PIPELINES_BY_LOCATION.put(pipeline.getLocation(), pipeline);
        return pipeline;
    }
}
