/*
 * Builds the vertex geometry for wind-ribbon effects and picks, on each call, between a procedural
 * ribbon layer and textured translucent layers, based on whether a shader pack is active and
 * whether it has a composite. Callers get a layer and flag from pass() or a layer getter, then
 * pass that same flag into stroke, ribbon or arc so the vertices match the layer's format.
 * Procedural quads carry only position, color and a UV that encodes distance along and across the
 * ribbon. Textured quads carry full entity vertices and feather their edges with extra strips.
 * Arcs and glow arcs chain ribbon segments whose width and alpha follow a sine bulge, while
 * sparks, shards and halos are flat quads around a center point.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.VfxBurst;
import com.syrevel.relics.client.WorldEffectTransparency;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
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

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/// Shared geometry for Sanae's wind ribbons. The procedural path uses the
/// dedicated ribbon shader; otherwise the same quads go to a textured
/// translucent layer.
public final class SanaeWind {
    /**
     * Pairs the layer with the flag that tells the drawing methods which vertex layout to emit.
     * The two must stay matched, because the procedural layer's format has no normal, overlay or
     * light.
     */
    public record Pass(RenderType layer, boolean procedural) {}

    /**
     * Built once when the class initializes, so the ribbon pipeline is registered even if the
     * procedural path is never chosen.
     */
    private static final RenderType LAYER = makeLayer();

    /**
     * False only when a shader pack is active without a composite; in that case wind goes through
     * the textured layers instead of the custom fragment shader.
     */
    public static boolean usesProceduralMaterials() {
        return WorldEffectTransparency.hasShaderPackComposite()
                || !GoheiShaderCompat.isShaderPackActive();
    }

    /**
     * With a composite, glow draws on every pass except the shader pack's shadow pass; otherwise
     * it follows the soft-glow setting.
     */
    public static boolean hasSoftGlow() {
        return WorldEffectTransparency.hasShaderPackComposite()
                ? !GoheiShaderCompat.isShadowPass() : SoftGlow.enabled();
    }

    /**
     * Reads the shader state on every call, so turning a shader pack on or off changes the result
     * on the next call.
     */
    public static Pass pass() {
        boolean procedural = usesProceduralMaterials();
        return new Pass(procedural ? LAYER : solidLayer(), procedural);
    }

    public static RenderType solidLayer() {
        return WorldEffectTransparency.hasShaderPackComposite()
                ? PackMaterials.SOLID : EffectRenderLayers.translucent(CelestialSigil.WHITE);
    }

    /**
     * Same choice as solidLayer, but with the cloud trail texture on both branches.
     */
    public static RenderType impactMistLayer() {
        return WorldEffectTransparency.hasShaderPackComposite() ? PackMaterials.MIST
                : EffectRenderLayers.translucent(EffectRenderLayers.texture("hisou_qi_trail_cloud"));
    }

    /// Additive glow uses the soft-glow layer; otherwise the solid layer.
    public static RenderType glowLayer(boolean additive) {
        // Non-additive glow falls back to the solid layer, which is why glowRibbon and sparkGlow
        // build explicit fading quads in that case.
        if (!additive) return solidLayer();
        return WorldEffectTransparency.hasShaderPackComposite()
                ? SoftGlow.shaderPackLayer() : SoftGlow.layer();
    }

    private static RenderType makeLayer() {
        // Uses the vanilla position-texture-color vertex shader with a custom fragment shader and
        // also requests the Globals buffer. The format is POSITION_TEX_COLOR quads, which matches
        // what uvVertex writes. Culling is off so ribbons show from both sides. Depth is tested
        // less-or-equal, and the flag passed after it is false.
        RenderPipeline pipeline = RenderPipeline
                .builder()
                .withLocation(SyrevelRelics.id("pipeline/sanae_wind_ribbon"))
                .withVertexShader(Identifier.withDefaultNamespace("core/position_tex_color"))
                .withFragmentShader(SyrevelRelics.id("core/sanae_wind_ribbon"))
                .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
                .withUniform("Projection", UniformType.UNIFORM_BUFFER)
                .withUniform("Globals", UniformType.UNIFORM_BUFFER)
                .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
                .withCull(false)
                .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                .build();
        return WorldEffectTransparency.irisLayer(SupernovaRenderTypeInvoker.createCosmos(
                "syrevel_sanae_wind",
                RenderSetup.builder(SupernovaPipelineInvoker.registerCosmos(pipeline))
                        .createRenderSetup()));
    }

    /// Textured materials used while a shader pack composite is active.
    private static final class PackMaterials {
        /**
         * As static fields of a nested class, SOLID and MIST are built only when PackMaterials is
         * first used, and only the composite branches of solidLayer and impactMistLayer use it.
         */
        private static final RenderType SOLID = textured(
                "sanae_color_after_pack", CelestialSigil.WHITE);
        private static final RenderType MIST = textured(
                "sanae_mist_after_pack",
                EffectRenderLayers.texture("hisou_qi_trail_cloud"));

        /**
         * Unlike the ribbon pipeline, this uses the vanilla shader for both stages, binds Sampler0
         * to the given texture and leaves out Globals. The name feeds both the pipeline location
         * and the render type name.
         */
        private static RenderType textured(String name, Identifier texture) {
            Identifier shader = Identifier.withDefaultNamespace("core/position_tex_color");
            RenderPipeline pipeline = RenderPipeline.builder()
                    .withLocation(SyrevelRelics.id("pipeline/" + name))
                    .withVertexShader(shader)
                    .withFragmentShader(shader)
                    .withSampler("Sampler0")
                    .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
                    .withUniform("Projection", UniformType.UNIFORM_BUFFER)
                    .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
                    .withCull(false)
                    .withDepthStencilState(new DepthStencilState(
                            CompareOp.LESS_THAN_OR_EQUAL, false))
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .build();
            return WorldEffectTransparency.irisLayer(SupernovaRenderTypeInvoker.createCosmos(
                    "syrevel_" + name,
                    RenderSetup.builder(SupernovaPipelineInvoker.registerCosmos(pipeline))
                            .withTexture("Sampler0", texture)
                            .createRenderSetup()));
        }
    }

    public static void stroke(PoseStack.Pose pose, VertexConsumer out, boolean procedural,
                              Vec3 from, Vec3 to, Vec3 normal, double width, int tint,
                              int alpha, double phase) {
        // Width runs perpendicular to both the segment and the normal. If from equals to, or the
        // segment is parallel to normal, the cross product is zero and the check below drops the
        // stroke; a width of zero is dropped the same way.
        Vec3 side = to.subtract(from).cross(normal).normalize().scale(width);
        if (side.lengthSqr() < 1.0E-9) return;
        // The along-ribbon coordinate runs from phase to phase plus segment length. With phase 2
        // and a 3-block segment the shader sees 2 to 5, so strokes chained with accumulated phase
        // stay continuous.
        ribbon(pose, out, procedural, from, to, side, side, normal, tint,
                alpha, alpha, phase, phase + from.distanceTo(to));
    }

    public static void ribbon(PoseStack.Pose pose, VertexConsumer out, boolean procedural,
                              Vec3 from, Vec3 to, Vec3 sideA, Vec3 sideB, Vec3 normal,
                              int tint, int alphaA, int alphaB, double s0, double s1) {
        // Skipped only when both ends are invisible; if one end is visible, the whole fade is
        // still drawn.
        if (alphaA <= 0 && alphaB <= 0) return;
        int a = SoftGlow.tint(tint, alphaA);
        int b = SoftGlow.tint(tint, alphaB);
        if (procedural) {
            // One quad whose v is -1 on the minus side and 1 on the plus side, so the fragment
            // shader receives the position across the ribbon and shapes the edges itself.
            uvVertex(pose, out, from.subtract(sideA), a, s0, -1.0f);
            uvVertex(pose, out, to.subtract(sideB), b, s1, -1.0f);
            uvVertex(pose, out, to.add(sideB), b, s1, 1.0f);
            uvVertex(pose, out, from.add(sideA), a, s0, 1.0f);
            return;
        }
        // Without the shader, edges are feathered with geometry in three strips. The inner 65% of
        // the half-width keeps the end alphas, and the outer 35% ramps to alpha zero. With a
        // half-width of 0.1, the core spans ±0.065 and the feather runs from 0.065 to 0.1.
        double interior = 0.65;
        int edge = tint & 0x00FFFFFF;
        Vec3 a0 = from.subtract(sideA.scale(interior));
        Vec3 a1 = from.add(sideA.scale(interior));
        Vec3 b0 = to.subtract(sideB.scale(interior));
        Vec3 b1 = to.add(sideB.scale(interior));
        quad(pose, out, from.subtract(sideA), to.subtract(sideB), b0, a0,
                edge, edge, b, a, normal);
        quad(pose, out, a0, b0, b1, a1, a, b, b, a, normal);
        quad(pose, out, a1, b1, to.add(sideB), from.add(sideA),
                a, b, edge, edge, normal);
    }

    /**
     * Sweeps span radians from start, in the plane of right and up, in equal-angle steps. Each
     * step reuses the previous endpoint so the pieces meet without gaps. A segments value of zero
     * or less draws nothing.
     */
    public static void arc(PoseStack.Pose pose, VertexConsumer out, boolean procedural,
                           Vec3 center, Vec3 right, Vec3 up, Vec3 normal, double radius,
                           double width, double start, double span, int color, int alpha,
                           int segments) {
        if (radius <= 0.0 || alpha <= 0) return;
        Vec3 previous = radial(right, up, start);
        for (int i = 1; i <= segments; i++) {
            double t0 = (i - 1.0) / segments;
            double t1 = i / (double) segments;
            Vec3 next = radial(right, up, start + span * t1);
            // The width factor is 0.4 at both ends and 1.0 mid-span. Alpha uses that factor times
            // 1.45, capped at 1, so the ends sit at 0.58 of alpha and full alpha is reached once
            // the factor passes about 0.69.
            double w0 = 0.4 + 0.6 * Math.sin(Math.PI * t0);
            double w1 = 0.4 + 0.6 * Math.sin(Math.PI * t1);
            // The side vectors are radial, so the ribbon widens inward and outward from the
            // circle. The along-ribbon coordinate is angle times radius, which is arc length, so
            // neighbouring segments share s values at their joints.
            ribbon(pose, out, procedural,
                    center.add(previous.scale(radius)),
                    center.add(next.scale(radius)),
                    previous.scale(width * w0), next.scale(width * w1), normal,
                    color, (int) (alpha * Math.min(1.0, w0 * 1.45)),
                    (int) (alpha * Math.min(1.0, w1 * 1.45)), (start + span * t0) * radius,
                    (start + span * t1) * radius);
            previous = next;
        }
    }

    /// Glowing arc whose width and alpha swell towards the middle of the span.
    public static void glowArc(PoseStack.Pose pose, VertexConsumer out, boolean additive,
                               Vec3 center, Vec3 right, Vec3 up, Vec3 normal, double radius,
                               double width, double start, double span, int color, int alpha,
                               int segments) {
        if (alpha <= 0) return;
        Vec3 previous = radial(right, up, start);
        double previousEdge = 0.44;
        for (int i = 1; i <= segments; i++) {
            double t = i / (double) segments;
            Vec3 next = radial(right, up, start + span * t);
            // Goes from 0.44 at the ends to 1.0 mid-span and scales width and alpha directly.
            // Carrying it into previousEdge, which starts at the t = 0 value, makes each segment
            // start exactly where the last one ended.
            double edge = 0.44 + 0.56 * Math.sin(Math.PI * t);
            glowRibbon(pose, out, additive,
                    center.add(previous.scale(radius)), center.add(next.scale(radius)),
                    previous.scale(width * previousEdge), next.scale(width * edge), normal,
                    SoftGlow.tint(color, (int) (alpha * previousEdge)),
                    SoftGlow.tint(color, (int) (alpha * edge)));
            previous = next;
            previousEdge = edge;
        }
    }

    /**
     * a and b are already packed ARGB colors for the two ends. Without additive blending, two
     * quads run from the full-color center line out to edges with alpha zero, so the fade comes
     * from vertex interpolation.
     */
    public static void glowRibbon(PoseStack.Pose pose, VertexConsumer out, boolean additive,
                                  Vec3 from, Vec3 to, Vec3 sideA, Vec3 sideB, Vec3 normal,
                                  int a, int b) {
        if (additive) {
            SoftGlow.ribbon(pose, out, from, to, sideA, sideB, a, b);
            return;
        }
        int clearA = a & 0x00FFFFFF;
        int clearB = b & 0x00FFFFFF;
        quad(pose, out, from.subtract(sideA), to.subtract(sideB), to, from,
                clearA, clearB, b, a, normal);
        quad(pose, out, from, to, to.add(sideB), from.add(sideA),
                a, b, clearB, clearA, normal);
    }

    /**
     * With unit, perpendicular right and up, this is a unit vector at that angle; for example, an
     * angle of pi/2 gives up.
     */
    public static Vec3 radial(Vec3 right, Vec3 up, double angle) {
        return right.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
    }

    public static double noise(int seed, int sample) {
        return VfxBurst.random(seed, sample);
    }

    public static void shard(PoseStack.Pose pose, VertexConsumer out, Vec3 center,
                             Vec3 right, Vec3 up, int color, int alpha, Vec3 normal) {
        int tint = SoftGlow.tint(color, alpha);
        // A diamond with corners at the tips of -right, -up, +right and +up, in that winding and
        // in one color.
        quad(pose, out, center.subtract(right), center.subtract(up),
                center.add(right), center.add(up), tint, tint, tint, tint, normal);
    }

    public static void spark(PoseStack.Pose pose, VertexConsumer out, Vec3 center,
                             Vec3 right, Vec3 up, int color, int alpha, Vec3 normal) {
        spark(pose, out, center, right, up, color, alpha, normal, 0.21);
    }

    /// Four-pointed star: one quad per point, rotating the axes a quarter turn
    /// each step; notch sets how far the waist between points reaches.
    public static void spark(PoseStack.Pose pose, VertexConsumer out, Vec3 center,
                             Vec3 right, Vec3 up, int color, int alpha, Vec3 normal,
                             double notch) {
        int tint = SoftGlow.tint(color, alpha);
        Vec3 axis = right;
        Vec3 next = up;
        for (int i = 0; i < 4; i++) {
            // The waist points sit at notch times the two diagonals beside the current point. With
            // unit axes and notch 0.21 they lie 0.21 along the axis and 0.21 sideways, while the
            // tip is a full axis length out.
            Vec3 previousNotch = center.add(axis.subtract(next).scale(notch));
            Vec3 nextNotch = center.add(axis.add(next).scale(notch));
            quad(pose, out, center, previousNotch, center.add(axis), nextNotch,
                    tint, tint, tint, tint, normal);
            // A quarter turn: axis becomes next and next becomes minus the old axis, so the points
            // go right, up, -right, -up.
            Vec3 swap = axis;
            axis = next;
            next = swap.scale(-1.0);
        }
    }

    /// Soft halo around a spark: opaque at the center, fading to clear at the rim.
    public static void sparkGlow(PoseStack.Pose pose, VertexConsumer out, boolean additive,
                                 Vec3 center, Vec3 right, Vec3 up, Vec3 normal,
                                 int color, int alpha) {
        if (alpha <= 0) return;
        if (additive) {
            SoftGlow.halo(pose, out, center, right, up, color, alpha);
            return;
        }
        int tint = SoftGlow.tint(color, alpha);
        int clear = color & 0x00FFFFFF;
        Vec3 a = right;
        Vec3 b = up;
        for (int i = 0; i < 4; i++) {
            // Each quad fills one quadrant: center, the a tip, a diagonal point and the b tip.
            // 0.7071 is about 1/√2, so with equal, perpendicular axes the diagonal point lies on
            // the same circle as the tips, giving an eight-sided halo.
            quad(pose, out, center, center.add(a),
                    center.add(a.add(b).scale(0.7071)), center.add(b),
                    tint, clear, clear, clear, normal);
            Vec3 next = a.scale(-1.0);
            a = b;
            b = next;
        }
    }

    /**
     * Vertices are emitted in the order given, which becomes the winding on quad layers, so
     * callers pass the corners around the perimeter.
     */
    public static void quad(PoseStack.Pose pose, VertexConsumer out, Vec3 a, Vec3 b,
                            Vec3 c, Vec3 d, int ca, int cb, int cc, int cd, Vec3 normal) {
        vertex(pose, out, a, ca, normal);
        vertex(pose, out, b, cb, normal);
        vertex(pose, out, c, cc, normal);
        vertex(pose, out, d, cd, normal);
    }

    /**
     * A full entity vertex. 15728880 is the packed maximum block and sky light, so world lighting
     * does not dim the effect. The fixed UV samples the texture's middle, so the color is the
     * vertex tint combined with that texel.
     */
    private static void vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 point, int color, Vec3 normal) {
        out.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                .setColor(color)
                .setUv(0.5f, 0.5f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * Writes only position, color and UV, matching the procedural POSITION_TEX_COLOR format. Here
     * u and v carry distance along and across the ribbon rather than a texture position.
     */
    private static void uvVertex(PoseStack.Pose pose, VertexConsumer out, Vec3 point, int color, double u, float v) {
        out.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                .setColor(color)
                .setUv((float) u, v);
    }

    private SanaeWind() {
    }
}
