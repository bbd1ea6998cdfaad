/*
 * Builds two translucent, unculled render layers over one radiance shader and writes quads for
 * them, falling back to SanaeWind's solid layer when procedural materials are off. pass() and
 * stellarPass() choose the layer and return it in a SanaeWind.Pass whose flag is true only when
 * the shader layer was chosen. face() either writes raw vertices with planar UVs for the shader,
 * or hands SanaeWind.quad colors pre-shaded by flowing() so the solid layer still shows moving
 * bands. impactVertex writes one vertex in the impact layout, adding UV1 after the shared vertex()
 * helper.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.WorldEffectTransparency;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/** Faces drawn with the radiance shader when procedural materials are on, otherwise with the solid layer. */
final class SanaeRadiance {
    /**
     * The impact layout adds UV1 between UV0 and Normal, so every vertex sent to the impact layer
     * must also set UV1, as impactVertex does.
     */
    private static final VertexFormat IMPACT_FORMAT = VertexFormat.builder()
        .add("Position", VertexFormatElement.POSITION)
        .add("Color", VertexFormatElement.COLOR)
        .add("UV0", VertexFormatElement.UV0)
        .add("UV1", VertexFormatElement.UV1)
        .add("Normal", VertexFormatElement.NORMAL)
        .padding(1)
        .build();
    /**
     * Static fields, so each named pipeline is built and registered once, when the class loads.
     */
    private static final RenderType FACE = layer("sanae_radiant_face", false);
    private static final RenderType IMPACT = layer("sanae_stellar_impact", true);

    static SanaeWind.Pass pass() {
        boolean procedural = SanaeWind.usesProceduralMaterials();
        return new SanaeWind.Pass(procedural ? FACE : SanaeWind.solidLayer(), procedural);
    }

    /** Impact uses its own vertex format with UV1 and the SANAE_STELLAR_IMPACT shader define. */
    static SanaeWind.Pass stellarPass() {
        boolean procedural = SanaeWind.usesProceduralMaterials();
        return new SanaeWind.Pass(procedural ? IMPACT : SanaeWind.solidLayer(), procedural);
    }

    /**
     * Both variants share one shader source; the name feeds the pipeline location, so the two
     * layers get distinct "pipeline/<name>" ids. Culling is off so faces show from both sides, and
     * blending is translucent.
     */
    private static RenderType layer(String name, boolean stellar) {
        Identifier shader = SyrevelRelics.id("core/sanae_radiance");
        RenderPipeline.Builder pipeline = RenderPipeline.builder(new RenderPipeline.Snippet[0])
            .withLocation(SyrevelRelics.id("pipeline/" + name))
            .withVertexShader(shader)
            .withFragmentShader(shader)
            .withVertexFormat(stellar ? IMPACT_FORMAT : DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL,
                VertexFormat.Mode.QUADS)
            .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
            .withUniform("Projection", UniformType.UNIFORM_BUFFER)
            .withUniform("Globals", UniformType.UNIFORM_BUFFER)
            .withCull(false)
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT));
        // Only the stellar variant gets this define, so the shader can branch on it for the extra
        // UV1 input.
        if (stellar) {
            pipeline.withShaderDefine("SANAE_STELLAR_IMPACT");
        }
        return WorldEffectTransparency.irisLayer(SupernovaRenderTypeInvoker.createCosmos(name,
            RenderSetup.builder(SupernovaPipelineInvoker.registerCosmos(pipeline.build()))
                .createRenderSetup()));
    }

    /** Writes an impact vertex; UV1 carries the sweep and a scarlet flag. */
    static void impactVertex(PoseStack.Pose pose, VertexConsumer out, Vec3 point, Vec3 normal,
            double u, double v, int sweep, boolean scarlet, int color) {
        // The first UV1 component is the sweep and the second is 1 for scarlet, 0 otherwise.
        vertex(pose, out, point, color, normal, u, v).setUv1(sweep, scarlet ? 1 : 0);
    }

    /**
     * On the shader path each UV is the vertex projected onto right and up, e.g. a = (1, 2, 0),
     * right = (1, 0, 0), up = (0, 1, 0) gives (1, 2); age is ignored there. On the solid path the
     * two projections are summed into one path value, so the bands run diagonally across the face.
     */
    static void face(PoseStack.Pose pose, VertexConsumer out, boolean shader,
            Vec3 a, Vec3 b, Vec3 c, Vec3 d, Vec3 right, Vec3 up, Vec3 normal,
            int ca, int cb, int cc, int cd, double age) {
        if (shader) {
            vertex(pose, out, a, ca, normal, a.dot(right), a.dot(up));
            vertex(pose, out, b, cb, normal, b.dot(right), b.dot(up));
            vertex(pose, out, c, cc, normal, c.dot(right), c.dot(up));
            vertex(pose, out, d, cd, normal, d.dot(right), d.dot(up));
        } else {
            SanaeWind.quad(pose, out, a, b, c, d,
                flowing(ca, a.dot(right) + a.dot(up), age),
                flowing(cb, b.dot(right) + b.dot(up), age),
                flowing(cc, c.dot(right) + c.dot(up), age),
                flowing(cd, d.dot(right) + d.dot(up), age),
                normal);
        }
    }

    /** Brightness bands travelling along the face for the non-shader path. */
    private static int flowing(int argb, double path, double age) {
        // 0.5 + 0.5·sin lies in [0, 1], so trend lies in [0.76, 0.99]; bands are 2π/5 ≈ 1.26 path
        // units apart and shift as age grows.
        double trend = 0.76 + 0.23 * (0.5 + 0.5 * Math.sin(path * 5.0 - age * 0.29));
        int r = (int) (((argb >>> 16) & 0xFF) * trend);
        int g = (int) (((argb >>> 8) & 0xFF) * trend);
        // Blue uses a gentler factor, 0.9468 to 0.9882, so darker bands lean blue instead of
        // dimming evenly.
        int b = (int) ((argb & 0xFF) * (0.81 + trend * 0.18));
        // All factors are below 1, so no channel exceeds 255 or spills into its neighbour; & binds
        // tighter than |, so the original alpha byte is kept as is.
        return argb & 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * Returns the consumer so impactVertex can chain setUv1 onto the same vertex.
     */
    private static VertexConsumer vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 point,
            int color, Vec3 normal, double u, double v) {
        return out.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
            .setColor(color)
            .setUv((float) u, (float) v)
            .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private SanaeRadiance() {
    }
}
