/*
 * Builds the render types that draw the fissure ground, its rims and energy layer, and bolts, each
 * as a custom pipeline wrapped by WorldEffectTransparency.layer. ground and relief pick a type by
 * view distance and by whether shaders are active. Depth types differ only in the FISSURE_STEPS
 * define. Relief types share one shader that the FISSURE_RIM define switches.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.render.entity.CelestialSigil;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.shaders.UniformType;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;

public final class HisouFissureLight {
    /**
     * Nearest-range ground uses 16 steps; the medium range halves that to 8.
     */
    public static final RenderType GROUND =
            depth("hisou_fissure_depth", 16);
    public static final RenderType GROUND_MEDIUM =
        depth("hisou_fissure_depth_medium", 8);
    public static final RenderType RIMS = relief(true);
    public static final RenderType ENERGY = relief(false);
    /**
     * Beyond the medium range, a plain eyes layer replaces the custom shader.
     */
    private static final RenderType GROUND_FAR =
        WorldEffectTransparency.layer(
            RenderTypes.eyes(CelestialSigil.WHITE));
    public static RenderType bolts() {
        return EffectRenderLayers.translucent(CelestialSigil.WHITE);
    }

    /**
     * Under 16 blocks uses GROUND, under 34 GROUND_MEDIUM, otherwise GROUND_FAR. With shaders
     * active, the textured type is used at every distance.
     */
    static RenderType ground(double distance, boolean shaders) {
        return shaders ? Textured.GROUND
        : distance < 16.0
            ? GROUND : distance < 34.0
            ? GROUND_MEDIUM : GROUND_FAR;
    }

    static RenderType relief(boolean rim, boolean shaders) {
    return shaders ? RenderTypes.entityTranslucent(CelestialSigil.WHITE)
        : rim ? RIMS : ENERGY;
    }

    /**
     * A holder class, so the textured type is created only when ground first asks for it with
     * shaders on.
     */
    private static final class Textured {
    private static final RenderType GROUND =
        EffectRenderLayers.textured("hisou_fissure_surface");
    }

    /**
     * Copies the vertex format and uniforms of the EYES pipeline so the custom shader gets the
     * same inputs. Culling is off, so both faces draw.
     */
    private static RenderType relief(boolean rim) {
        var source = RenderPipelines.EYES;
        // Depth testing passes on less-or-equal. The rim flag is the depth state's boolean, so
        // rims and energy differ there as well as in the define.
        var builder = RenderPipeline.builder()
                .withLocation(SyrevelRelics.id("pipeline/hisou_fissure_"
                        + (rim ? "rim" : "energy")))
                .withVertexShader(SyrevelRelics.id("core/hisou_fissure_relief"))
                .withFragmentShader(SyrevelRelics.id("core/hisou_fissure_relief"))
                .withVertexFormat(source.getVertexFormat(),
                        source.getVertexFormatMode())
                .withCull(false)
                .withDepthStencilState(new DepthStencilState(
                        CompareOp.LESS_THAN_OR_EQUAL, rim))
                .withColorTargetState(new ColorTargetState(
                        BlendFunction.TRANSLUCENT));
        if (rim) builder.withShaderDefine("FISSURE_RIM");
        for (var uniform : source.getUniforms()) {
            if (uniform.textureFormat() == null) {
                builder.withUniform(uniform.name(), uniform.type());
            } else {
                builder.withUniform(uniform.name(), uniform.type(),
                        uniform.textureFormat());
            }
        }
        // Globals is added when EYES lacks it, so the shader can still read it.
        if (source.getUniforms().stream()
                .noneMatch(uniform -> uniform.name().equals("Globals"))) {
            builder.withUniform("Globals", UniformType.UNIFORM_BUFFER);
        }
        return WorldEffectTransparency.layer(
            SupernovaRenderTypeInvoker.createCosmos(
                "syrevel_hisou_" + (rim ? "rim" : "energy"),
                RenderSetup.builder(
                        SupernovaPipelineInvoker.registerCosmos(builder.build()))
                    .createRenderSetup()));
    }

    /**
     * Same setup as relief, except that EYES's depth state is copied and steps is passed as
     * FISSURE_STEPS. name also forms the pipeline location and the type name.
     */
    private static RenderType depth(String name, int steps) {
        var source = RenderPipelines.EYES;
        var builder = RenderPipeline.builder()
                .withLocation(SyrevelRelics.id("pipeline/" + name))
                .withVertexShader(SyrevelRelics.id("core/hisou_fissure"))
                .withFragmentShader(SyrevelRelics.id("core/hisou_fissure"))
                .withShaderDefine("FISSURE_STEPS", steps)
                .withVertexFormat(source.getVertexFormat(), source.getVertexFormatMode())
                .withCull(false)
                .withDepthStencilState(source.getDepthStencilState())
            .withColorTargetState(new ColorTargetState(
            BlendFunction.TRANSLUCENT));
        for (var uniform : source.getUniforms()) {
            if (uniform.textureFormat() == null)
                builder.withUniform(uniform.name(), uniform.type());
            else
                builder.withUniform(uniform.name(), uniform.type(),
                        uniform.textureFormat());
        }
        if (source.getUniforms().stream().noneMatch(uniform -> uniform.name().equals("Globals")))
            builder.withUniform("Globals", UniformType.UNIFORM_BUFFER);
        return WorldEffectTransparency.layer(
            SupernovaRenderTypeInvoker.createCosmos("syrevel_" + name,
                RenderSetup.builder(
                        SupernovaPipelineInvoker.registerCosmos(builder.build()))
                    .createRenderSetup()));
    }

    /**
     * Calling this loads the class, which builds all static render types here except the textured
     * one.
     */
    public static void initialize() {}

    private HisouFissureLight() {}
}
