/*
 * Draws the glowing centre of the daystar: a body disc, a star and a set of flares, sized from the
 * visible facet radius and timed by ticks elapsed. submit works out sizes, brightness and slow
 * turns, then takes one of two paths. With procedural materials, mask emits one quad per kind on a
 * custom additive layer. Otherwise, fallback builds a banded disc and sparks on the solid layer.
 * compressionScale, corePressure and bodyRadius hold the timing curves: the core brightens over
 * the first three ticks, then shrinks cubically to zero at COMPRESSION_TICKS.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.HisouElectricStyle;
import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.WorldEffectTransparency;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.syrevel.relics.skill.SanaeDaystarRules;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/** Glowing body, star and flares at the centre of the daystar. */
final class SanaeDaystarCore {
    private static final double BRIGHTEN_TICKS = 3;
    private static final double BODY_SCALE = 3.62;
    private static final double HALO_START = 0.79;
    private static final double WHITE_CORE_RADIUS = 0.40;
    /**
     * Profile fractions of the scaled body radius. BODY_EDGE = 0.79 + (1.06 - 0.79) / 3.62 ≈
     * 0.8646 and BODY_RIM = 0.79 + 0.03 / 3.62 ≈ 0.7983, so only the part past HALO_START is
     * divided by BODY_SCALE.
     */
    private static final double BODY_EDGE = bodyProfileRadius(1.06);
    private static final double BODY_RIM = bodyProfileRadius(0.82);

    /**
     * Quad kinds passed to mask; each kind selects its own u range there.
     */
    private static final int BODY = 0;
    private static final int STAR = 1;
    private static final int FLARE = 2;

    private SanaeDaystarCore() {
    }

    static void submit(SubmitNodeCollector collector, PoseStack pose,
                       SoftGlow.Billboard view, double visibleFacetRadius, double age,
                       double elapsed, Vec3 brokenSpace) {
        double compression = compressionScale(elapsed);
        // Skips drawing once the core has almost fully collapsed: compression at or below 0.01
        // means cubic progress of about 0.9967 or more.
        if (compression <= 0.01 || visibleFacetRadius <= 0.015) return;
        double progress = SanaeDaystarRules.smooth(elapsed / BRIGHTEN_TICKS);
        double heat = corePressure(elapsed);
        // The smoothing input reaches 1 when the facet radius reaches 0.5796.
        double visibility = SanaeDaystarRules.smooth(visibleFacetRadius / 0.5795999999999999);
        double body = bodyRadius(visibleFacetRadius, elapsed);
        double star = visibleFacetRadius * 2.68 * compression;
        // The extra (0.82 + 0.18c) factor makes flares shrink faster than the star. At c = 0.5 the
        // flare is 3.36 × 0.5 × 0.91 ≈ 1.53 times the facet radius, against 3.36 at c = 1.
        double flare = visibleFacetRadius * 3.36 * compression * (0.82 + 0.18 * compression);
        double bodyTurn = 0.36 + 0.16 * Math.sin(age * 0.079);
        // The (1 - compression) term adds up to 0.34 rad of twist as the core collapses.
        double starTurn = 0.57 + 0.014 * age + 0.23 * Math.sin(age * 0.071)
                + (1 - compression) * 0.34;
        double flareTurn = starTurn + 0.38 + 0.16 * Math.sin(age * 0.102);
        if (SanaeWind.usesProceduralMaterials()) {
            RenderType layer = WorldEffectTransparency.hasShaderPackComposite()
                    ? Material.PACK_LIGHT : Material.LIGHT;
            // Shader-pack composites get a layer drawn after the pack.
            collector.order(3).submitCustomGeometry(pose, layer,
                    (transform, vertices) -> {
                            // Body intensity runs from 1.40 to 1.74 times visibility. Through
                            // mask's division by 4, full visibility at full progress gives alpha
                            // round(255 × 0.435) = 111.
                            mask(transform, vertices, view, Vec3.ZERO, body * BODY_EDGE,
                                    bodyTurn, 0xFFFFFF, (1.40 + 0.34 * progress)
                                            * visibility, BODY);
                            mask(transform, vertices, view, brokenSpace, star,
                                    starTurn, 0xE5F7FF, 0.82 * heat * visibility, STAR);
                            mask(transform, vertices, view, brokenSpace, flare,
                                    flareTurn, HisouElectricStyle.mix(
                                            0xFFFFFF, 0xA9E9FF, 0.27),
                                    0.55 * heat * visibility, FLARE);
                    });
        } else {
            // The fallback passes all sizes and turns precomputed, so it matches the procedural
            // path's timing.
            collector.order(1).submitCustomGeometry(pose, SanaeWind.solidLayer(),
                    (transform, vertices) -> fallback(transform, vertices, view, body,
                            star, flare, starTurn, flareTurn, heat, visibility, progress,
                            brokenSpace));
        }
    }

    /**
     * Example: a facet radius of 0.5 before compression, with progress at 1, gives 0.5 × 3.62 × 1
     * × 1.074 ≈ 1.944.
     */
    static double bodyRadius(double visibleFacetRadius, double elapsed) {
        double progress = SanaeDaystarRules.smooth(elapsed / BRIGHTEN_TICKS);
        return visibleFacetRadius * BODY_SCALE * compressionScale(elapsed)
                * (1 + 0.074 * progress);
    }

    private static double bodyProfileRadius(double outputRadius) {
        return HALO_START + (outputRadius - HALO_START) / BODY_SCALE;
    }

    /**
     * Turns time left before the burst into ticks of compression. Any time of COMPRESSION_TICKS or
     * more gives 0, and a burst time of 0 or less gives COMPRESSION_TICKS.
     */
    static double compressionElapsed(double timeUntilBurst) {
        return Math.clamp(SanaeDaystarRules.COMPRESSION_TICKS - timeUntilBurst, 0, SanaeDaystarRules.COMPRESSION_TICKS);
    }

    static double compressionScale(double elapsed) {
        // Progress stays 0 for the first BRIGHTEN_TICKS, so the core keeps full size while it
        // brightens.
        double progress = Math.clamp((elapsed - BRIGHTEN_TICKS) / (SanaeDaystarRules.COMPRESSION_TICKS - BRIGHTEN_TICKS), 0, 1);
        // Cubic ease-in: halfway through the compression window the scale is 1 - 0.125 = 0.875,
        // and it reaches 0 at COMPRESSION_TICKS.
        return 1 - progress * progress * progress;
    }

    static double corePressure(double compressionElapsed) {
        double brighten = SanaeDaystarRules.smooth(compressionElapsed / BRIGHTEN_TICKS);
        double packedHeat = 1 - compressionScale(compressionElapsed);
        // packedHeat is 0 until compression starts, so early pressure comes only from the 0.46
        // brighten term. Heat rises again as the core shrinks.
        return 1 + 0.46 * brighten + 0.31 * packedHeat;
    }

    private static void mask(PoseStack.Pose pose, VertexConsumer vertices,
                             SoftGlow.Billboard view, Vec3 centre, double radius,
                             double rotation, int colour, double intensity, int kind) {
        Vec3 u = SanaeWind.radial(view.right(), view.up(), rotation).scale(radius);
        Vec3 v = SanaeWind.radial(view.up(), view.right(), -rotation).scale(radius);
        // Kind 0 uses u in [-1, 1], kind 1 uses [2, 4] and kind 2 uses [5, 7], so texture
        // coordinates alone set the three quads apart. v always spans [-1, 1].
        float tile = 3 * kind;
        // Intensity is divided by 4 and clamped, so any intensity of 4 or more gives full alpha.
        int alpha = (int) Math.round(255 * Math.clamp(intensity / 4.0, 0, 1));
        int tinted = SoftGlow.tint(colour, alpha);
        // Corners go centre ± u ± v in a fixed winding. Culling is off in the pipeline, so facing
        // does not hide the quad.
        vertex(pose, vertices, centre.subtract(u).subtract(v), tile - 1, -1, tinted);
        vertex(pose, vertices, centre.add(u).subtract(v), tile + 1, -1, tinted);
        vertex(pose, vertices, centre.add(u).add(v), tile + 1, 1, tinted);
        vertex(pose, vertices, centre.subtract(u).add(v), tile - 1, 1, tinted);
    }

    private static void fallback(PoseStack.Pose pose, VertexConsumer vertices,
                                 SoftGlow.Billboard view, double body, double star,
                                 double flare, double starTurn, double flareTurn,
                                 double heat, double visibility, double progress,
                                 Vec3 brokenSpace) {
        Vec3 normal = view.normal();
        // The solid fallback also brightens during the lead-in.
        double burn = visibility * (1 + 0.17 * progress);
        int centre = SoftGlow.tint(0xFFFFFF, (int) (255 * burn));
        int hot = SoftGlow.tint(HisouElectricStyle.mix(
                0xFFFFFF, 0xE5F7FF, 0.12), (int) (250 * burn));
        int inner = SoftGlow.tint(0xFFFFFF, (int) (207 * burn));
        int orange = SoftGlow.tint(0xE5F7FF, (int) (113 * burn));
        int red = SoftGlow.tint(HisouElectricStyle.mix(
                0xE5F7FF, 0xA9E9FF, 0.17), (int) (48 * burn));
        // Same colour as red with zero alpha, so the outermost band fades to transparent.
        int clearRed = red & 0x00FFFFFF;

        int segments = 32;
        double whiteRadius = star * WHITE_CORE_RADIUS;
        // Ratio of white radius to body radius. Before compression it is 0.40 × 2.68 / 3.62 ≈
        // 0.296, and at full progress it is about 0.276. Either way it stays inside the 0.51 inner
        // band.
        double localWhite = whiteRadius / body;
        Vec3 previous = view.right().scale(body);
        // Starts at angle 0 (previous is right × body) and ends at 2π, so 32 segments close the
        // ring. Each segment adds five quads from the centre outward.
        for (int segment = 1; segment <= segments; segment++) {
            double angle = Math.PI * 2 * segment / segments;
            Vec3 next = SanaeWind.radial(view.right(), view.up(), angle).scale(body);
            // Only the white core is offset by brokenSpace; the other bands are centred on the
            // origin.
            Vec3 prevWhite = previous.scale(localWhite).add(brokenSpace);
            Vec3 currentWhite = next.scale(localWhite).add(brokenSpace);
            Vec3 prevInner = previous.scale(0.51);
            Vec3 currentInner = next.scale(0.51);
            Vec3 prevMid = previous.scale(0.64);
            Vec3 currentMid = next.scale(0.64);
            Vec3 prevOuter = previous.scale(BODY_RIM);
            Vec3 currentOuter = next.scale(BODY_RIM);
            Vec3 prevGlow = previous.scale(BODY_EDGE);
            Vec3 currentGlow = next.scale(BODY_EDGE);
            SanaeWind.quad(pose, vertices, brokenSpace, prevWhite, currentWhite,
                    brokenSpace, centre, hot, hot, centre, normal);
            SanaeWind.quad(pose, vertices, prevWhite, prevInner, currentInner,
                    currentWhite, hot, inner, inner, hot, normal);
            SanaeWind.quad(pose, vertices, prevInner, prevMid, currentMid,
                    currentInner, inner, orange, orange, inner, normal);
            SanaeWind.quad(pose, vertices, prevMid, prevOuter, currentOuter,
                    currentMid, orange, red, red, orange, normal);
            SanaeWind.quad(pose, vertices, prevOuter, prevGlow, currentGlow,
                    currentOuter, red, clearRed, clearRed, red, normal);
            // Carrying next forward makes neighbouring segments share an edge.
            previous = next;
        }

        Vec3 starRight = SanaeWind.radial(view.right(), view.up(), starTurn);
        Vec3 starUp = normal.cross(starRight);
        SanaeWind.spark(pose, vertices, brokenSpace, starRight.scale(star * 0.81),
                starUp.scale(star * 0.57), 0xE5F7FF,
                (int) (175 * visibility * heat), normal, 0.068);
        // Three flares 0.68 rad apart, with lengths 0.64, 0.54 and 0.44 of flare and alpha 99, 83
        // and 67 times visibility. The middle flare takes the deeper blue.
        for (int index = 0; index < 3; index++) {
            Vec3 axis = SanaeWind.radial(view.right(), view.up(), flareTurn + index * 0.68);
            SanaeWind.spark(pose, vertices, brokenSpace, axis.scale(flare * (0.64 - index * 0.10)),
                    normal.cross(axis).scale(flare * 0.035),
                    index == 1 ? 0xA9E9FF : 0xE5F7FF,
                    (int) ((99 - index * 16) * visibility), normal, 0.046);
        }
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer vertices, Vec3 position,
                               float u, float v, int colour) {
        vertices.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setUv(u, v).setColor(colour);
    }

    /**
     * The nested class's static fields are set up on its first use. So the pipelines are built and
     * registered only when the procedural path first picks a layer.
     */
    private static final class Material {
        private static final RenderType LIGHT = layer("sanae_daystar_core", false);
        private static final RenderType PACK_LIGHT = layer("sanae_daystar_core_after_pack", true);

        private static RenderType layer(String name, boolean afterPack) {
            RenderPipeline.Builder builder = RenderPipeline.builder()
                    .withLocation(SyrevelRelics.id("pipeline/" + name))
                    .withVertexShader(Identifier.withDefaultNamespace(
                            "core/position_tex_color"))
                    .withFragmentShader(SyrevelRelics.id("core/sanae_daystar_core"))
                    .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
                    .withUniform("Projection", UniformType.UNIFORM_BUFFER)
                    .withUniform("Globals", UniformType.UNIFORM_BUFFER)
                    .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR,
                            VertexFormat.Mode.QUADS)
                    .withCull(false)
                    .withDepthStencilState(new DepthStencilState(
                            CompareOp.LESS_THAN_OR_EQUAL, false))
                    // Additive blending; the after-pack variant scales the destination
                    // by one minus the source colour.
                    .withColorTargetState(new ColorTargetState(new BlendFunction(
                            SourceFactor.ONE,
                            afterPack ? DestFactor.ONE_MINUS_SRC_COLOR : DestFactor.ONE,
                            SourceFactor.ZERO, DestFactor.ONE)));
            // The define is added only for the after-pack variant, letting one fragment shader
            // serve both layers.
            if (afterPack) builder.withShaderDefine("DAYSTAR_AFTER_PACK");
            RenderType raw = SupernovaRenderTypeInvoker.createCosmos(
                    "syrevel_" + name, RenderSetup.builder(
                            SupernovaPipelineInvoker.registerCosmos(builder
                                    .build()))
                            .createRenderSetup());
            // The after-pack layer is wrapped through irisLayer and the other through layer,
            // matching the choice made in submit.
            return afterPack ? WorldEffectTransparency.irisLayer(raw)
                    : WorldEffectTransparency.layer(raw);
        }

    }
}
