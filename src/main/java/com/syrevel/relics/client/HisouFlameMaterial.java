/*
 * Builds the flame render types in two kinds: a textured one drawing frames of a flipbook strip
 * with nearest filtering, and a procedural one running a custom flame shader on a pipeline
 * modelled on the EYES pipeline. layer() picks the kind by the shaders flag and picks blade or
 * fissure by the fissure flag. The nested holder classes build their types only when first used.
 * As a result, initialize() builds the procedural types up front, while the textured ones wait for
 * their first lookup.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.textures.FilterMode;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

/** Textured and procedural sword-flame render types. */
public final class HisouFlameMaterial {
    /** Picks the textured layer when shaders are active, otherwise the procedural one. */
    static RenderType layer(boolean fissure, boolean shaders) {
        if (shaders) return fissure ? Textured.FISSURE : Textured.BLADE;
        return fissure ? Procedural.FISSURE : Procedural.BLADE;
    }

    /**
     * Vertical texture coordinate inside one of twelve 32-pixel frames of a
     * 384-pixel strip, inset by half a pixel at each frame edge.
     */
    static float frameV(double height, double age) {
        // Advances 0.6 frames per age unit, so the 12 frames cycle every 20, and floorMod keeps
        // negative ages in range; age 10 and height 0.5 give frame 6 and v = (192 + 0.5 + 15.5) /
        // 384 ≈ 0.542.
        int frame = Math.floorMod((int) Math.floor(age * (24.0 / 40.0)), 12);
        // The half-pixel inset keeps heights 0 and 1 on the centres of the frame's first and last
        // rows, so nearest sampling never reaches a neighbouring frame.
        return (float) ((frame * 32 + 0.5 + Math.clamp(height, 0, 1) * 31) / 384);
    }

    private static final class Textured {
        private static final RenderType BLADE = layer("hisou_blade_flame"),
                FISSURE = layer("hisou_fissure_flame");

        private static RenderType layer(String name) {
            return EffectRenderLayers.repeated(
                    "syrevel_" + name + "_textured", EffectRenderLayers.texture(name), FilterMode.NEAREST);
        }
    }

    private static final class Procedural {
        private static final RenderType BLADE = create("hisou_blade_flame", false),
                FISSURE = create("hisou_fissure_flame", true);
    }

    private static RenderType create(String name, boolean fissure) {
        // Vertex format, depth state and uniforms are copied from the EYES pipeline; culling is
        // off so both faces of the flame show, and blending is translucent.
        var base = RenderPipelines.EYES;
        var builder = RenderPipeline.builder()
                .withLocation(SyrevelRelics.id("pipeline/" + name))
                .withVertexShader(SyrevelRelics.id("core/hisou_flame"))
                .withFragmentShader(SyrevelRelics.id("core/hisou_flame"))
                .withVertexFormat(base.getVertexFormat(), base.getVertexFormatMode())
                .withCull(false)
                .withDepthStencilState(base.getDepthStencilState())
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT));
        // The fissure variant differs from the blade only by this shader define.
        if (fissure) builder.withShaderDefine("HISOU_FISSURE_FLAME");
        for (var uniform : base.getUniforms()) {
            // Uniforms that carry a texture format keep it in the copy.
            if (uniform.textureFormat() == null) builder.withUniform(uniform.name(), uniform.type());
            else builder.withUniform(uniform.name(), uniform.type(), uniform.textureFormat());
        }
        // Globals is added only when EYES does not already declare it, so it is never declared
        // twice.
        if (base.getUniforms().stream().noneMatch(uniform -> uniform.name().equals("Globals"))) {
            builder.withUniform("Globals", UniformType.UNIFORM_BUFFER);
        }
        return WorldEffectTransparency.layer(SupernovaRenderTypeInvoker.createCosmos(
                "syrevel_" + name,
                RenderSetup.builder(SupernovaPipelineInvoker.registerCosmos(builder.build())).createRenderSetup()));
    }

    public static void initialize() {
        layer(false, false);
    }

    private HisouFlameMaterial() {
    }
}
