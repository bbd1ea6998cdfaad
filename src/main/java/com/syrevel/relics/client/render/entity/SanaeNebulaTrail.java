/*
 * Draws the fading ribbon left behind by star-type Sanae bullets, tapering and fading from head to
 * tail along the recorded path. submit picks width, alpha and palette from the bullet kind and
 * age, and for the scarlet kind it bends the trail's first stretch toward a head attachment point.
 * When procedural materials are enabled, the ribbon goes through a custom shader layer and also
 * gets an extra additive wing pass if soft glow is available. Otherwise draw builds a layered
 * cloud from solid quads and sprinkles scrolling stars along it with fallbackStars.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.VfxBurst;
import com.syrevel.relics.client.VfxRibbon;
import com.syrevel.relics.client.WorldEffectTransparency;
import com.syrevel.relics.entity.SanaeBulletEntity;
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

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * One camera-facing nebula strip per projectile. With procedural materials the
 * strip is drawn through a custom shader layer; otherwise a layered manual
 * cloud with small stars is drawn instead.
 */
final class SanaeNebulaTrail {
    /**
     * Built once when the class loads, and shared by every trail drawn through the shader path.
     */
    private static final RenderType LAYER = createLayer();
    private static final double STAR_SPACING = 0.66D;

    /**
     * Pairs the custom shader layer with procedural = true when procedural materials are on;
     * otherwise it pairs the shared solid layer with false. draw branches on that flag.
     */
    private static SanaeWind.Pass pass() {
        boolean shader = SanaeWind.usesProceduralMaterials();
        return new SanaeWind.Pass(shader ? LAYER : SanaeWind.solidLayer(), shader);
    }

    /**
     * The pipeline takes position, UV and colour per vertex as quads, with culling off so the
     * strip shows from both sides, a less-or-equal depth compare and translucent blending.
     */
    private static RenderType createLayer() {
        RenderPipeline pipeline = RenderPipeline.builder()
                .withLocation(SyrevelRelics.id("pipeline/sanae_nebula_trail"))
                .withVertexShader(SyrevelRelics.id("core/sanae_nebula_trail"))
                .withFragmentShader(SyrevelRelics.id("core/sanae_nebula_trail"))
                .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR,
                        VertexFormat.Mode.QUADS)
                .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
                .withUniform("Projection", UniformType.UNIFORM_BUFFER)
                .withUniform("Globals", UniformType.UNIFORM_BUFFER)
                .withCull(false)
                .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                .build();
        // The pipeline is registered and turned into a render type through the Supernova invokers,
        // and the result is wrapped by WorldEffectTransparency.irisLayer.
        RenderPipeline cosmos = SupernovaPipelineInvoker.registerCosmos(pipeline);
        RenderType advanced = SupernovaRenderTypeInvoker.createCosmos(
                "syrevel_sanae_nebula_trail", RenderSetup.builder(cosmos).createRenderSetup());
        return WorldEffectTransparency.irisLayer(advanced);
    }

    /**
     * age is expected in 0..1: the strip narrows with age squared and its alpha falls linearly,
     * and nothing is queued once either reaches zero.
     */
    static void submit(SubmitNodeCollector queue, PoseStack pose,
                       List<Vec3> path, SanaeBulletEntity.Kind kind, Vec3 headAttachment,
                       float entityRenderRadius, int tint, double age,
                       double ticks, Vec3 cameraEye, SoftGlow.Billboard view) {
        double ageSquared = age * age;
        // DRAWING and DAYSTAR_METEOR get width 0 and return at once. STAR scales with the entity
        // radius but is clamped: radius 0.3 gives 0.201, which is raised to 0.235.
        double base = switch (kind) {
            case DRAWING, DAYSTAR_METEOR -> 0.0D;
            case STAR -> Math.clamp(entityRenderRadius * 0.67D, 0.235D, 0.370D);
            case FALLING_STAR -> 0.345D;
            case SCARLET -> 0.390D;
        };
        // Example: a scarlet trail at age 0.5 gets width 0.39 * 0.75 = 0.2925 and alpha (int) (247
        // * 0.5) = 123.
        double width = base * (1.0D - ageSquared);
        int alpha = (int) (247.0D * (1.0D - age));
        if (alpha <= 0 || width <= 0.0D) return;

        Palette palette = switch (kind) {
            case DRAWING, DAYSTAR_METEOR -> new Palette(tint, tint);
            case STAR -> new Palette(0xB4E3FF, 0x5550AF);
            case FALLING_STAR -> new Palette(0xD3EAFF, 0x5944A2);
            case SCARLET -> new Palette(0xFFC1DE, 0x9A3991);
        };
        // Mostly the kind's palette, with a little of the tint kept in the head.
        int head = blend(tint, palette.head(), 0.79D);
        boolean captureAttachedToHead = kind == SanaeBulletEntity.Kind.SCARLET;
        // Only the scarlet kind pulls its trail toward the head attachment; the other kinds use
        // the path as given.
        List<Vec3> offsetTrail = captureAttachedToHead
                ? attachHead(path, headAttachment) : path;
        SanaeWind.Pass pass = pass();
        // The soft wing pass is queued before the main strip, and only on the procedural path with
        // soft glow available.
        if (pass.procedural() && SanaeWind.hasSoftGlow()) {
            queue.submitCustomGeometry(pose, SanaeWind.glowLayer(true), (entry, out) ->
                    draw(entry, out, true, true, offsetTrail, captureAttachedToHead,
                            width, head, palette.tail(), tint, alpha, ticks, cameraEye, view));
        }
        queue.submitCustomGeometry(pose, pass.layer(), (entry, out) ->
                draw(entry, out, pass.procedural(), false, offsetTrail, captureAttachedToHead,
                        width, head, palette.tail(), tint, alpha, ticks, cameraEye, view));
    }

    /**
     * Emits geometry for each span of the trail in one of three modes: soft draws only a faint
     * wide wing, procedural draws one shader quad, and the fallback draws layered cloud bands plus
     * stars.
     */
    private static void draw(PoseStack.Pose entry, VertexConsumer out, boolean procedural,
                             boolean soft, List<Vec3> offsetTrail, boolean captureAttachedToHead,
                             double width, int head, int tail, int tint, int alpha,
                             double ticks, Vec3 cameraEye, SoftGlow.Billboard view) {
        Vec3 normal = view.normal();
        VfxRibbon.forEachSpan(offsetTrail, cameraEye, view.right(), (a, b) -> {
            double ageA = a.progress();
            double ageB = b.progress();
            Vec3 centerA = a.center();
            Vec3 centerB = b.center();

            // For the scarlet kind, the width eases from 0.084 at the trail start up to the full
            // width by 1.7 units of distance, so the trail meets the head narrow.
            double headA = captureAttachedToHead
                    ? Mth.lerp(smooth(0.0D, 1.7D, a.distance()), 0.084D, width) : width;
            double headB = captureAttachedToHead
                    ? Mth.lerp(smooth(0.0D, 1.7D, b.distance()), 0.084D, width) : width;
            // Both width and colour follow the span's progress: the half-width falls with 1 - age
            // squared, and the colour slides from the head colour to the tail colour.
            Vec3 sideA = a.side().scale(headA * (1.0D - ageA * ageA));
            Vec3 sideB = b.side().scale(headB * (1.0D - ageB * ageB));
            int colorA = SoftGlow.tint(blend(head, tail, ageA), (int) (alpha * tailOpacity(ageA)));
            int colorB = SoftGlow.tint(blend(head, tail, ageB), (int) (alpha * tailOpacity(ageB)));

            // The wing keeps 12% of the core alpha and spreads 1.48 times wider. It returns before
            // any core geometry, so the glow layer gets only the wing.
            if (soft) {
                int glowA = dimAlpha(colorA, 0.12D);
                int glowB = dimAlpha(colorB, 0.12D);
                if (glowA >>> 24 > 0 || glowB >>> 24 > 0) {
                    // A faint, wider wing around the core ribbon.
                    SoftGlow.ribbon(entry, out, centerA, centerB, sideA.scale(1.48D),
                            sideB.scale(1.48D), glowA, glowB);
                }
                return;
            }

            // UV carries the distance along the trail in u and -1 or +1 across the strip in v. The
            // four vertices go A-, B-, B+, A+ to form one quad.
            if (procedural) {
                vertex(entry, out, centerA.subtract(sideA), colorA, a.distance(), -1.0f);
                vertex(entry, out, centerB.subtract(sideB), colorB, b.distance(), -1.0f);
                vertex(entry, out, centerB.add(sideB), colorB, b.distance(), 1.0f);
                vertex(entry, out, centerA.add(sideA), colorA, a.distance(), 1.0f);
                return;
            }

            // Manual fallback: faded outer edges, two cloud bands in the middle, and stars.
            final double CLOUD_SPAN = 0.62D;
            final double RIBBON_WIDTH = 1.43D;
            final double MAX_ALPHA = 0.095D;
            // Across the strip, the outer fringe extends to 1.43 times the half-width and the
            // cloud bands fill the inner 0.62.
            Vec3 cloudEdgeA0 = centerA.subtract(sideA.scale(CLOUD_SPAN));
            Vec3 cloudEdgeA1 = centerA.add(sideA.scale(CLOUD_SPAN));
            Vec3 cloudEdgeB0 = centerB.subtract(sideB.scale(CLOUD_SPAN));
            Vec3 cloudEdgeB1 = centerB.add(sideB.scale(CLOUD_SPAN));
            int cloudA0 = cloudTint(colorA, a.distance(), ticks, 0);
            int cloudB0 = cloudTint(colorB, b.distance(), ticks, 0);
            int cloudA1 = cloudTint(colorA, a.distance(), ticks, 1);
            int cloudB1 = cloudTint(colorB, b.distance(), ticks, 1);
            // The fringe keeps only 9.5% of the span alpha: 247 becomes 23.
            int softColorA = dimAlpha(colorA, MAX_ALPHA);
            int softColorB = dimAlpha(colorB, MAX_ALPHA);
            // The clear colours keep the RGB and drop the alpha, so the fringe fades out without
            // shifting hue.
            int clearColorA = softColorA & 0x00FFFFFF;
            int clearColorB = softColorB & 0x00FFFFFF;
            Vec3 outerA = sideA.scale(RIBBON_WIDTH);
            Vec3 outerB = sideB.scale(RIBBON_WIDTH);
            // Five quads, edge to edge: left fringe, left inner band, central cloud, right inner
            // band, right fringe. Each shares its edge vertices with its neighbour.
            SanaeWind.quad(entry, out, centerA.subtract(outerA), centerB.subtract(outerB),
                    centerB.subtract(sideB), centerA.subtract(sideA), clearColorA,
                    clearColorB, softColorB, softColorA, normal);
            SanaeWind.quad(entry, out, centerA.add(sideA), centerB.add(sideB),
                    centerB.add(outerB), centerA.add(outerA), softColorA, softColorB,
                    clearColorB, clearColorA, normal);
            SanaeWind.quad(entry, out, centerA.subtract(sideA), centerB.subtract(sideB),
                    cloudEdgeB0, cloudEdgeA0, softColorA, softColorB, cloudB0, cloudA0, normal);
            SanaeWind.quad(entry, out, cloudEdgeA0, cloudEdgeB0, cloudEdgeB1, cloudEdgeA1,
                    cloudA0, cloudB0, cloudB1, cloudA1, normal);
            SanaeWind.quad(entry, out, cloudEdgeA1, cloudEdgeB1, centerB.add(sideB),
                    centerA.add(sideA), cloudA1, cloudB1, softColorB, softColorA, normal);

            // The bullet tint serves as the star seed, so each tint produces its own star layout.
            fallbackStars(entry, out, centerA, centerB, sideA, sideB, normal,
                    a, b, tint, alpha, ticks);
        });
    }

    /**
     * Keeps the RGB and scales the top-byte alpha: 0.12 on alpha 200 gives 24.
     */
    private static int dimAlpha(int argb, double brightness) {
        return SoftGlow.tint(argb & 0x00FFFFFF, (int) ((argb >>> 24) * brightness));
    }

    /**
     * Returns a list of the same size, with each point shifted by headAttachment. The shift is
     * full up to 1.1 units of distance along the trail and eases to zero by 6.4. The trail must be
     * non-empty, since getFirst is called on it.
     */
    private static List<Vec3> attachHead(List<Vec3> trail, Vec3 headAttachment) {
        // Fade the attachment offset out over the first stretch of the trail.
        ArrayList<Vec3> attached = new ArrayList<>(trail.size());
        Vec3 previous = trail.getFirst();
        double distance = 0.0D;
        for (Vec3 point : trail) {
            distance += point.distanceTo(previous);
            previous = point;
            // The first point measures distance 0 because previous starts as that point, so the
            // head always receives the full offset.
            double offsetEnvelope = 1.0D - smooth(1.1D, 6.4D, distance);
            attached.add(point.add(headAttachment.scale(offsetEnvelope)));
        }
        return attached;
    }

    /**
     * Smoothstep between start and end: a value halfway between them returns 0.5, and values
     * outside the range clamp to 0 or 1.
     */
    private static double smooth(double start, double end, double value) {
        double x = Math.clamp((value - start) / (end - start), 0.0D, 1.0D);
        return x * x * (3.0D - 2.0D * x);
    }

    /**
     * Expands to 1 - 0.3 * age - 0.7 * age squared, which only falls over 0..1: at age 0.5 it is
     * 0.675.
     */
    private static double tailOpacity(double age) {
        // Full at the head, reaching zero at the end of the tail.
        return (1.0D - age) * (1.0D + 0.7D * age);
    }

    /**
     * Two interleaved cloud layers, each with its own pigment and a phase offset of 1.92. The
     * pattern scrolls toward larger distance as ticks grow.
     */
    private static int cloudTint(int base, double distance, double ticks, int layer) {
        double phase = distance * 1.7D - ticks * 0.43D + layer * 1.92D;
        // veil stays between 0.01 and 0.99. That gives a pigment weight of 0.12 to about 0.80, and
        // the alpha keeps 78% to about 100% of the base.
        double veil = 0.5D + 0.30D * Math.sin(phase + Math.sin(phase * 0.51D + layer) * 1.12D)
                + 0.19D * Math.sin(phase * 1.83D + 1.13D);
        int pigment = layer == 0 ? 0xACBAFF : 0xED9DE2;
        double weight = 0.12D + 0.69D * veil * veil;
        int color = blend(base, pigment, weight);
        return SoftGlow.tint(color, (int) ((base >>> 24) * (0.78D + 0.22D * veil)));
    }

    /**
     * Places stars on a lattice spaced 0.66 apart in trail distance, scrolling with ticks. Only
     * stars whose jittered position falls in [a.distance, b.distance) are drawn, so each star
     * belongs to exactly one span, and an empty span never reaches the division.
     */
    private static void fallbackStars(PoseStack.Pose entry, VertexConsumer out,
                                      Vec3 start, Vec3 end, Vec3 sideA, Vec3 sideB,
                                      Vec3 normal, VfxRibbon.Section a, VfxRibbon.Section b,
                                      int seed, int alpha, double ticks) {
        Vec3 axis = end.subtract(start).normalize();
        // The scroll offset wraps after 192 spacings and star indices are folded modulo 192. A
        // wrap therefore shifts every index by exactly 192 and keeps each star's cell, and its
        // random size and shape, unchanged.
        double offset = (ticks * 0.12D) % (STAR_SPACING * 192.0D);
        int firstStar = (int) Math.floor((a.distance() - offset) / STAR_SPACING);
        int lastStar = (int) Math.floor((b.distance() - offset) / STAR_SPACING);
        for (int star = firstStar; star <= lastStar; star++) {
            int cell = Math.floorMod(star, 192);
            double jitter = VfxBurst.random(seed, cell * 4 + 31);
            double distance = (star + 0.16D + 0.68D * jitter) * STAR_SPACING + offset;
            if (distance < a.distance() || distance >= b.distance()) continue;
            double mix = (distance - a.distance()) / (b.distance() - a.distance());
            double life = 1.0D - Mth.lerp(mix, a.progress(), b.progress());
            Vec3 widthAxis = sideA.lerp(sideB, mix);
            double across = 1.03D * (VfxBurst.random(seed, cell * 4 + 32) - 0.5D);
            double size = (0.046D + 0.080D * VfxBurst.random(seed, cell * 4 + 33)) * (0.54D + 0.46D * life);
            // A star is capped at 24% of the local half-width so it stays inside the ribbon, and
            // it is skipped if it ends up smaller than 0.009.
            size = Math.min(size, widthAxis.length() * 0.24D);
            if (size < 0.009D) continue;
            // The star is pushed 0.008 along the view normal so it sits in front of the cloud
            // quads, and it may land up to about half the half-width to either side of the centre
            // line.
            Vec3 center = start.lerp(end, mix).add(widthAxis.scale(across)).add(normal.scale(0.008D));
            double twinkle = 0.81D + 0.19D * Math.sin(ticks * 0.24D + cell * 1.74D);
            int starAlpha = (int) (alpha * Math.sqrt(life) * twinkle);
            int starColor = (cell % 3 == 0) ? 0xFFD5F5 : 0xD6F2FF;
            Vec3 forward = axis.scale(size * 1.5D);
            Vec3 ribbonPerp = widthAxis.normalize().scale(size);
            // Cells with cell % 5 == 1 become streaks pointing toward the span end, at most 4.6
            // sizes long, even when cell % 3 == 0. Other multiples of three become sparks, and the
            // rest become shards.
            if (cell % 5 == 1) {
                double tailLength = Math.min(size * 4.6D,
                        b.distance() - distance + (1.0D - life) * 0.30D + 0.17D);
                Vec3 tip = center.add(axis.scale(tailLength));
                int bright = SoftGlow.tint(starColor, starAlpha);
                int transparent = starColor & 0x00FFFFFF;
                SanaeWind.quad(entry, out, center.subtract(ribbonPerp.scale(0.41D)),
                        center.add(ribbonPerp.scale(0.41D)), tip, tip,
                        bright, bright, transparent, transparent, normal);
            } else if (cell % 3 == 0) {
                SanaeWind.spark(entry, out, center, forward, ribbonPerp, starColor, starAlpha, normal);
            } else {
                SanaeWind.shard(entry, out, center, forward, ribbonPerp, starColor, starAlpha, normal);
            }
        }
    }

    /**
     * Blends each RGB channel linearly. The result has a zero alpha byte, so callers add alpha
     * through SoftGlow.tint.
     */
    private static int blend(int a, int b, double weight) {
        int r = (int) Mth.lerp(weight, (a >>> 16) & 255, (b >>> 16) & 255);
        int g = (int) Mth.lerp(weight, (a >>> 8) & 255, (b >>> 8) & 255);
        int bl = (int) Mth.lerp(weight, a & 255, b & 255);
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * Writes one vertex of the shader quad: position, packed colour, then the u and v passed in.
     */
    private static void vertex(PoseStack.Pose entry, VertexConsumer out, Vec3 point,
                               int color, double u, float v) {
        out.addVertex(entry, (float) point.x, (float) point.y, (float) point.z)
                .setColor(color).setUv((float) u, v);
    }

    private record Palette(int head, int tail) {}

    private SanaeNebulaTrail() {}
}
