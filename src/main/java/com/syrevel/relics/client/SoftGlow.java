/*
 * Builds vertex-coloured quads for an additive glow and supplies the two render layers they are
 * drawn into. Billboard, halo, ribbon, stroke and ring all end in vertex, which writes a posed
 * position, a UV and a packed ARGB tint in the order the pipeline's POSITION_TEX_COLOR format
 * expects. UVs run from -1 to 1 across each quad: both axes for halos, only the crosswise axis for
 * ribbons. Both layers live in the nested Material holder, so neither pipeline is built until
 * layer() or shaderPackLayer() is first called. enabled() lets callers skip drawing while
 * GoheiShaderCompat reports camera-space hands or a shadow pass.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionfc;
import org.joml.Vector3f;

/** Shared soft additive glow layer. */
public final class SoftGlow {
    private SoftGlow() {}

    /**
     * The first call initializes Material, which builds and registers the pipeline.
     */
    public static RenderType layer() {
        return Material.LAYER;
    }

    /**
     * Shares LAYER's pipeline, so calling this also builds LAYER first.
     */
    public static RenderType shaderPackLayer() {
        return Material.SHADER_PACK_LAYER;
    }

    public static boolean enabled() {
        return !GoheiShaderCompat.usesCameraSpaceHands() && !GoheiShaderCompat.isShadowPass();
    }

    /**
     * A pair of screen-aligned axes; normal() is right × up, so the identity orientation gives
     * right (1,0,0), up (0,1,0) and normal (0,0,1).
     */
    public record Billboard(Vec3 right, Vec3 up) {
        public Vec3 normal() {
            return right.cross(up);
        }

        /**
         * The axes are scaled into half-extents, so the quad spans twice width by twice height:
         * width 0.5 yields a quad one unit wide.
         */
        public void halo(
            PoseStack.Pose pose,
            VertexConsumer out,
            Vec3 center,
            double width,
            double height,
            int color,
            int alpha
        ) {
            SoftGlow.halo(pose, out, center, right.scale(width), up.scale(height), color, alpha);
        }
    }

    /**
     * Rotates the unit X and Y axes by the orientation; for a unit quaternion the results stay
     * unit length and perpendicular.
     */
    public static Billboard billboard(Quaternionfc orientation) {
        Vector3f right = orientation.transform(new Vector3f(1.0f, 0.0f, 0.0f));
        Vector3f up = orientation.transform(new Vector3f(0.0f, 1.0f, 0.0f));
        return new Billboard(
            new Vec3(right.x, right.y, right.z),
            new Vec3(up.x, up.y, up.z)
        );
    }

    /**
     * Corners go (-,-), (+,-), (+,+), (-,+), and each UV carries the same signs as its corner
     * offset; winding does not matter because the pipeline disables culling.
     */
    public static void halo(PoseStack.Pose pose, VertexConsumer out, Vec3 center, Vec3 right, Vec3 up, int color, int alpha) {
        int tint = tint(color, alpha);
        vertex(pose, out, center.subtract(right).subtract(up), tint, -1.0f, -1.0f);
        vertex(pose, out, center.add(right).subtract(up), tint, 1.0f, -1.0f);
        vertex(pose, out, center.add(right).add(up), tint, 1.0f, 1.0f);
        vertex(pose, out, center.subtract(right).add(up), tint, -1.0f, 1.0f);
    }

    /**
     * Each end takes its own side vector and tint, so consecutive ribbons can share an edge
     * exactly, as ring does; u stays 0 while v runs from -1 on the minus side to 1 on the plus
     * side.
     */
    public static void ribbon(
        PoseStack.Pose pose,
        VertexConsumer out,
        Vec3 start,
        Vec3 end,
        Vec3 startSide,
        Vec3 endSide,
        int startTint,
        int endTint
    ) {
        vertex(pose, out, start.subtract(startSide), startTint, 0.0f, -1.0f);
        vertex(pose, out, end.subtract(endSide), endTint, 0.0f, -1.0f);
        vertex(pose, out, end.add(endSide), endTint, 0.0f, 1.0f);
        vertex(pose, out, start.add(startSide), startTint, 0.0f, 1.0f);
    }

    public static void stroke(
        PoseStack.Pose pose,
        VertexConsumer out,
        Vec3 start,
        Vec3 end,
        Vec3 normal,
        double width,
        int color,
        int alpha
    ) {
        if (alpha <= 0 || width <= 0.0) {
            return;
        }
        // The side is perpendicular to both the segment and the normal, and width is a half-width,
        // so the band is 2 × width across; a zero-length segment or one parallel to the normal
        // makes the cross product vanish, and the next check drops it.
        Vec3 side = end.subtract(start).cross(normal).normalize().scale(width);
        if (side.lengthSqr() < 1.0E-10) {
            return;
        }
        int tint = tint(color, alpha);
        ribbon(pose, out, start, end, side, side, tint, tint);
    }

    /**
     * Draws one ribbon per segment; the band spans radius ± width, so radius 1 and width 0.1 cover
     * 0.9 to 1.1. It traces a true circle only when right and up are perpendicular unit vectors,
     * as billboard supplies. A segments value of zero or less draws nothing.
     */
    public static void ring(
        PoseStack.Pose pose,
        VertexConsumer out,
        Vec3 center,
        Vec3 right,
        Vec3 up,
        double radius,
        double width,
        int color,
        int alpha,
        int segments
    ) {
        if (alpha <= 0 || radius <= 0.0) {
            return;
        }
        int tint = tint(color, alpha);
        Vec3 previous = right;
        for (int i = 1; i <= segments; i++) {
            // With segments 4 the loop visits 90°, 180° and 270°, then reuses right exactly at i
            // == 4, so the last quad closes onto the first without a rounding gap.
            double angle = Math.PI * 2.0 * i / segments;
            Vec3 axis = i == segments
                ? right
                : right.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
            ribbon(
                pose,
                out,
                center.add(previous.scale(radius)),
                center.add(axis.scale(radius)),
                previous.scale(width),
                axis.scale(width),
                tint,
                tint
            );
            previous = axis;
        }
    }

    /**
     * Clamps alpha into 0..255 and puts it in the top byte, so tint(0xFF4020, 300) gives
     * 0xFFFF4020; color must hold only RGB bits, because anything above bit 23 is ORed into the
     * alpha.
     */
    public static int tint(int color, int alpha) {
        return Math.clamp(alpha, 0, 255) << 24 | color;
    }

    /**
     * addVertex with the pose applies its matrix, so all points are given in the caller's local
     * space.
     */
    private static void vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 point, int tint, float u, float v) {
        out.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
            .setUv(u, v)
            .setColor(tint);
    }

    private static final class Material {
        /**
         * The depth test is LESS_THAN_OR_EQUAL with depth writes off, so glows are hidden by solid
         * geometry but never hide each other. The colour blend is source × alpha plus destination
         * (additive), and the ZERO/ONE alpha factors leave destination alpha unchanged.
         */
        private static final RenderType LAYER = WorldEffectTransparency.layer(
            SupernovaRenderTypeInvoker.createCosmos(
                "syrevel_hisou_scarlet_glow",
                RenderSetup.builder(SupernovaPipelineInvoker.registerCosmos(RenderPipeline.builder(
                        RenderPipelines.DEBUG_FILLED_SNIPPET)
                    .withLocation(SyrevelRelics.id("pipeline/hisou_scarlet_glow"))
                    .withVertexShader(Identifier.withDefaultNamespace("core/position_tex_color"))
                    .withFragmentShader(SyrevelRelics.id("core/hisou_scarlet_bloom"))
                    .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
                    .withCull(false)
                    .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
                    .withColorTargetState(new ColorTargetState(new BlendFunction(
                        SourceFactor.SRC_ALPHA,
                        DestFactor.ONE,
                        SourceFactor.ZERO,
                        DestFactor.ONE
                    )))
                    .build()))
                    .createRenderSetup()
            )
        );
        /**
         * Uses the same pipeline under a separate name, wrapped by irisLayer rather than layer.
         */
        private static final RenderType SHADER_PACK_LAYER = WorldEffectTransparency.irisLayer(
            SupernovaRenderTypeInvoker.createCosmos(
                "syrevel_hisou_scarlet_glow_after_pack",
                RenderSetup.builder(LAYER.pipeline()).createRenderSetup()
            )
        );
    }
}
