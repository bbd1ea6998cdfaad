/*
 * Draws a five-sector scarlet burst around an origin: for each sector a flame wall, streaking
 * dust, and a curved ribbon arc, plus an optional soft halo over the walls. submit turns ticks,
 * fade and size into eased radii, heights and opacities, builds one Sector per chosen star tip,
 * and queues up to three geometry batches whose callbacks reuse that shared sectors array. Walls
 * and dust go to the solid layer. Arcs go to a depth-sorted shader layer when procedural materials
 * are on, otherwise to the solid layer with colors computed by bandTint. Halo walls go to
 * SanaeWind's glow layer. wallPoint and arcPoint sample positions along a parameter, and wall and
 * arc stitch consecutive samples into quads.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.HisouElectricStyle;
import com.syrevel.relics.client.SoftGlow;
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
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class SanaeScarletNebula {
    /**
     * TILTS needs at least TIPS entries, because it is indexed by sector.
     */
    private static final int TIPS = 5;
    /**
     * Multiplies size into extent, from which every length below is derived.
     */
    private static final double SCALE = 1.48;
    private static final double[] TILTS = {-0.56, 0.40, -0.25, 0.76, 0.16};
    /**
     * Plain RGB values; where one is passed straight to a vertex without SoftGlow.tint, its top
     * byte is zero.
     */
    private static final int WINE = 0x590C27;
    private static final int RUBY = 0xDC2345;
    private static final int VERMILION = 0xFF5537;
    private static final int CORAL = 0xFF8771;
    private static final int GOLD = 0xFFBF72;
    /**
     * UV1 here carries the arc clock and sector index, which vertex() writes.
     */
    private static final VertexFormat FORMAT = VertexFormat.builder()
        .add("Position", VertexFormatElement.POSITION)
        .add("Color", VertexFormatElement.COLOR)
        .add("UV0", VertexFormatElement.UV0)
        .add("UV1", VertexFormatElement.UV1)
        .add("Normal", VertexFormatElement.NORMAL)
        .padding(1)
        .build();
    private static final RenderType COSMOS = layer();

    static void submit(SubmitNodeCollector queue, PoseStack pose, Vec3 origin,
            SanaeBulletEntity.Frame star, Vec3 normal, SoftGlow.Billboard view, double size,
            double ticks, double fade, int seed, double detail, boolean close, double glow) {
        double extent = size * SCALE;
        // Example: at ticks 0, wave = easeOut(0.32 / 7 ≈ 0.046) ≈ 0.131, so radius ≈ 0.43·extent;
        // from about tick 6.68 wave is 1 and radius reaches 1.57·extent.
        double wave = easeOut((ticks + 0.32) / 7.0);
        double ribbon = easeOut((ticks + 0.14) / 6.0);
        double radius = extent * (0.26 + 1.31 * wave);
        double height = extent * (0.085 + 0.17 * wave) * (0.69 + 0.31 * fade);
        // strength eases from 0.93·fade down to 0.62·fade over the first 7 ticks.
        double strength = fade * (0.93 - 0.31 * smooth(ticks / 7.0));
        // One age unit is 14 ticks, which matches the dust lifetime.
        double age = ticks / 14.0;
        // detail 1 gives 9 dust streaks per sector, 0.5 gives ceil(4.5) = 5, and 0 gives none.
        int dustCount = (int) Math.ceil(9.0 * detail);
        RenderType solid = SanaeWind.solidLayer();
        Sector[] sectors = new Sector[TIPS];
        for (int i = 0; i < TIPS; i++) {
            // Uses every third tip: 0, 3, 6, 9 and 12.
            Vec3 axis = star.tip(i * 3);
            // Noise keys 88 to 92 give each sector its variation; across is normal × axis.
            sectors[i] = new Sector(axis, normal.cross(axis), SanaeWind.noise(seed, i + 88), TILTS[i], i);
        }
        queue.submitCustomGeometry(pose, solid, (entry, out) -> {
            for (Sector sector : sectors) {
                wall(entry, out, origin, normal, sector, radius, height, strength, ticks, close,
                    false, false);
                dust(entry, out, origin, normal, sector, view, extent, ticks, fade, seed, dustCount);
            }
        });
        boolean procedural = SanaeWind.usesProceduralMaterials();
        // Ribbon opacity grows from 0.45·fade to fade as the ribbon eases out.
        double ribbonOpacity = fade * (0.45 + 0.55 * ribbon);
        queue.submitCustomGeometry(pose, procedural ? COSMOS : solid, (entry, out) -> {
            for (Sector sector : sectors) {
                arc(entry, out, origin, normal, sector, extent, ribbon, age, ribbonOpacity, close,
                    procedural);
            }
        });
        // The halo pass runs only for close views with glow above 0.01.
        if (close && glow > 0.01) {
            boolean additive = SanaeWind.hasSoftGlow();
            double halo = strength * glow * 0.56;
            queue.submitCustomGeometry(pose, SanaeWind.glowLayer(additive), (entry, out) -> {
                for (Sector sector : sectors) {
                    wall(entry, out, origin, normal, sector, radius, height, halo, ticks, close, true,
                        additive);
                }
            });
        }
    }

    private static RenderType layer() {
        String name = "sanae_scarlet_cosmos";
        Identifier shader = SyrevelRelics.id("core/sanae_scarlet_nebula");
        RenderPipeline.Builder pipeline = RenderPipeline.builder(new RenderPipeline.Snippet[0])
            .withLocation(SyrevelRelics.id("pipeline/" + name))
            .withVertexShader(shader)
            .withFragmentShader(shader)
            .withVertexFormat(FORMAT, VertexFormat.Mode.QUADS)
            .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
            .withUniform("Projection", UniformType.UNIFORM_BUFFER)
            .withUniform("Globals", UniformType.UNIFORM_BUFFER)
            .withCull(false)
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT));
        // sortOnUpload sorts the overlapping translucent ribbon quads at upload; the radiance
        // layers do not set it.
        RenderSetup.RenderSetupBuilder setup =
            RenderSetup.builder(SupernovaPipelineInvoker.registerCosmos(pipeline.build())).sortOnUpload();
        return WorldEffectTransparency.irisLayer(SupernovaRenderTypeInvoker.createCosmos(name,
            setup.createRenderSetup()));
    }

    /**
     * Samples segments + 1 points with across running from −1 to 1; 6 segments give −1, −2/3,
     * −1/3, 0, 1/3, 2/3, 1. Non-halo walls draw both sides, the lower side at 54% height, each as
     * an inner band (base to 39% height, crest to shoulder alpha) and an outer band that fades to
     * WINE and is pushed outward by 24% of the height.
     */
    private static void wall(PoseStack.Pose pose, VertexConsumer out, Vec3 origin, Vec3 normal,
            Sector sector, double radius, double height, double strength, double ticks,
            boolean close, boolean halo, boolean additive) {
        int segments = close ? 12 : 6;
        WallPoint from = wallPoint(origin, sector, radius, height, ticks, -1.0);
        for (int i = 1; i <= segments; i++) {
            WallPoint to = wallPoint(origin, sector, radius, height, ticks,
                i * 2.0 / segments - 1.0);
            if (halo) {
                // Alpha scales 109, 208 and 85 by strength·profile, so it drops to zero at the
                // wall ends, where profile is 0.
                int a = SoftGlow.tint(from.tint, (int) (109 * strength * from.profile));
                int b = SoftGlow.tint(to.tint, (int) (109 * strength * to.profile));
                SanaeWind.glowRibbon(pose, out, additive, from.base, to.base,
                    from.axis.scale(from.height * 0.87), to.axis.scale(to.height * 0.87), normal,
                    a, b);
            } else {
                int crestA = SoftGlow.tint(from.tint, (int) (208 * strength * from.profile));
                int crestB = SoftGlow.tint(to.tint, (int) (208 * strength * to.profile));
                int shoulderA = SoftGlow.tint(from.tint, (int) (85 * strength * from.profile));
                int shoulderB = SoftGlow.tint(to.tint, (int) (85 * strength * to.profile));
                for (int sign = -1; sign <= 1; sign += 2) {
                    Vec3 a = normal.scale(from.height * sign * (sign == 1 ? 1.0 : 0.54));
                    Vec3 b = normal.scale(to.height * sign * (sign == 1 ? 1.0 : 0.54));
                    Vec3 midA = from.base.add(a.scale(0.39));
                    Vec3 midB = to.base.add(b.scale(0.39));
                    Vec3 outerA = from.base.add(a).add(from.axis.scale(from.height * 0.24));
                    Vec3 outerB = to.base.add(b).add(to.axis.scale(to.height * 0.24));
                    SanaeWind.quad(pose, out, from.base, to.base, midB, midA,
                        crestA, crestB, shoulderB, shoulderA, from.axis);
                    SanaeWind.quad(pose, out, midA, midB, outerB, outerA,
                        shoulderA, shoulderB, WINE, WINE, from.axis);
                }
            }
            // Reuses the end sample as the next segment's start, so adjacent quads share edges.
            from = to;
        }
    }

    private static WallPoint wallPoint(Vec3 origin, Sector sector, double radius, double height,
            double ticks, double across) {
        // profile is 1 at the centre and 0 at the ends; e.g. across 0.5 gives edge 0.5 and profile
        // 0.75.
        double edge = 1.0 - Math.abs(across);
        double profile = edge * (2.0 - edge);
        // Example: across 1 with variation 0.5 gives an angle of 1 × 0.445 × 1.09 ≈ 0.485 rad; the
        // 1 + 0.09·across factor makes the positive side spread wider.
        double angle = across * (0.37 + 0.15 * sector.variation) * (1.0 + 0.09 * across);
        Vec3 dir = SanaeWind.radial(sector.axis, sector.across, angle);
        double forward = radius * (0.86 + 0.14 * profile) * (0.93 + 0.10 * sector.variation);
        // The colour phase advances 0.43 rad per tick and is offset 1.8 rad per sector, so the
        // fire bands move along each wall.
        int color = fire(across * 4.1 + sector.index * 1.8 - ticks * 0.43);
        return new WallPoint(origin.add(dir.scale(forward)), dir,
            height * (0.06 + 0.94 * profile), profile, color);
    }

    private static void arc(PoseStack.Pose pose, VertexConsumer out, Vec3 origin, Vec3 normal,
            Sector sector, double extent, double spread, double age, double opacity, boolean close,
            boolean procedural) {
        // segments count steps along the arc and subdivisions count strips across it; close views
        // get 23 × 4 quads instead of 13 × 2.
        int segments = close ? 23 : 13;
        int subdivisions = close ? 4 : 2;
        // Age in sixteenths of a tick packed into an int for UV1; e.g. ticks 7 gives age 0.5 and
        // clock 2048.
        int clock = (int) Math.round(age * 4096.0);
        ArcPoint from = arcPoint(origin, normal, sector, extent, spread, 0.0);
        for (int i = 1; i <= segments; i++) {
            double u = (double) (i - 1) / segments;
            double next = (double) i / segments;
            ArcPoint to = arcPoint(origin, normal, sector, extent, spread, next);
            // One face normal per segment, from the centreline step crossed with the side vector.
            Vec3 face = to.center.subtract(from.center).cross(from.side).normalize();
            for (int j = 0; j < subdivisions; j++) {
                // Splits the width from −1 to 1 into equal strips; 2 subdivisions give [−1, 0] and
                // [0, 1].
                double lo = j * 2.0 / subdivisions - 1.0;
                double hi = (j + 1) * 2.0 / subdivisions - 1.0;
                Vec3 a = from.center.add(from.side.scale(lo));
                Vec3 b = to.center.add(to.side.scale(lo));
                Vec3 c = to.center.add(to.side.scale(hi));
                Vec3 d = from.center.add(from.side.scale(hi));
                if (procedural) {
                    // White passthrough: the shader owns color; UV1 carries arc age and sector index.
                    int tint = SoftGlow.tint(0xFFFFFF, (int) (233.0 * opacity));
                    vertex(pose, out, a, face, u, lo, clock, sector.index, tint);
                    vertex(pose, out, b, face, next, lo, clock, sector.index, tint);
                    vertex(pose, out, c, face, next, hi, clock, sector.index, tint);
                    vertex(pose, out, d, face, u, hi, clock, sector.index, tint);
                } else {
                    int ca = bandTint(sector.index, u, lo, age, opacity);
                    int cb = bandTint(sector.index, next, lo, age, opacity);
                    int cc = bandTint(sector.index, next, hi, age, opacity);
                    int cd = bandTint(sector.index, u, hi, age, opacity);
                    SanaeWind.quad(pose, out, a, b, c, d, ca, cb, cc, cd, face);
                }
            }
            from = to;
        }
    }

    private static ArcPoint arcPoint(Vec3 origin, Vec3 normal, Sector sector, double extent,
            double spread, double u) {
        // Even sectors curl one way and odd ones the other.
        double handedness = sector.index % 2 == 0 ? 1.0 : -1.0;
        // The angle is zero at u = 0.78, so each arc crosses its sector axis 78% of the way along.
        double angle = handedness * (0.66 + 0.17 * sector.variation) * (u - 0.78);
        Vec3 radial = SanaeWind.radial(sector.axis, sector.across, angle);
        Vec3 tangent = normal.cross(radial);
        // At spread 0 and u 0 the radius is 0.21·extent; at spread 1 and u 1 it is 0.21 + 0.66 +
        // 0.64 = 1.51·extent.
        double radius = extent * (0.21 + 0.66 * spread + (0.20 + 0.44 * spread) * u);
        double bowed = Math.sin(Math.PI * u);
        double rise = extent * (sector.tilt * (0.06 + 0.38 * u) + 0.11 * bowed);
        double bank = sector.tilt + handedness * (0.83 * u - 0.35);
        // bowed is 0 at both ends, so the width shrinks to 0.004·extent there and peaks mid-arc.
        double width = extent * (0.004 + 0.128 * Math.pow(bowed, 0.62) * (0.52 + 0.48 * u));
        Vec3 center = origin.add(radial.scale(radius)).add(normal.scale(rise));
        // side is the tangent rotated toward the normal by bank, so the ribbon twists along its
        // length.
        Vec3 side = SanaeWind.radial(tangent, normal, bank).scale(width);
        return new ArcPoint(center, side);
    }

    private static int bandTint(int sector, double u, double v, double age, double opacity) {
        // Warm sectors, the even ones, blend toward vermilion and gold; the odd ones toward ruby
        // and coral.
        boolean warm = sector % 2 == 0;
        double flow = u - age * 0.87;
        double wave = 0.5 + 0.5 * Math.sin(flow * Math.TAU * 2.9 + sector * 2.9 + v * 1.2);
        double shimmer = 0.5 + 0.5 * Math.cos(flow * Math.TAU * 7.2 + sector * 1.9);
        int cloud = HisouElectricStyle.mix(WINE, warm ? VERMILION : RUBY, 0.25 + wave * 0.75);
        int color = HisouElectricStyle.mix(cloud, warm ? GOLD : CORAL, 0.36 * wave * shimmer);
        // Fades the first 12% and last 10% of the arc, and toward the strip edges: at |v| = 1 only
        // 0.27 remains.
        double edge = smooth(u / 0.12) * smooth((1.0 - u) / 0.10) * (1.0 - 0.73 * v * v);
        return SoftGlow.tint(color, (int) (227.0 * opacity * edge));
    }

    private static void dust(PoseStack.Pose pose, VertexConsumer out, Vec3 origin, Vec3 normal,
            Sector sector, SoftGlow.Billboard view, double extent, double ticks, double fade,
            int seed, int count) {
        Vec3 viewNormal = view.normal();
        for (int i = 0; i < count; i++) {
            // Each streak uses three consecutive noise keys; sectors are 71 keys apart, so keys
            // stay distinct while count is at most 14.
            int key = sector.index * 71 + i * 5 + 200;
            double start = SanaeWind.noise(seed, key);
            double speed = SanaeWind.noise(seed, key + 1);
            double offset = SanaeWind.noise(seed, key + 2) - 0.5;
            // delay is under 3.1 ticks, so 14 − delay stays positive and the division is defined.
            double delay = start * 3.1;
            if (ticks <= delay) {
                continue;
            }
            double age = (ticks - delay) / (14.0 - delay);
            double distance = extent * (0.37 + start * 0.33 + (0.92 + 0.50 * speed) * easeOut(age));
            Vec3 outward = SanaeWind.radial(sector.axis, sector.across, offset * 0.69);
            Vec3 point = origin.add(outward.scale(distance))
                .add(normal.scale(extent * (sector.tilt * 0.31 + offset * 0.26) * (0.21 + 0.86 * age)));
            // The streak axis is outward flattened onto the view plane; when outward points at the
            // camera, the projection collapses and the check swaps in view.right().
            Vec3 axis = outward.subtract(viewNormal.scale(outward.dot(viewNormal))).normalize();
            if (axis.lengthSqr() < 1.0e-8) {
                axis = view.right();
            }
            Vec3 cross = viewNormal.cross(axis);
            double width = Math.sqrt(extent) * (0.018 + 0.038 * start) * (1.0 - 0.38 * age);
            // Fades in over the first twelfth of the streak's age and dims to 58% by age 1.
            int opacity = (int) (236.0 * fade * smooth(age * 12.0) * (1.0 - 0.42 * age));
            // i = 0, 5, 10 are gold, other even i are coral, and the rest are vermilion.
            int color = i % 5 == 0 ? GOLD : i % 2 == 0 ? CORAL : VERMILION;
            // Every fourth streak (i = 0, 4, 8) is a spark; the others are kite quads whose tail
            // stretches back 3.6 to 6.9 widths and takes the untinted colour.
            if (i % 4 == 0) {
                SanaeWind.spark(pose, out, point, axis.scale(width * 2.6), cross.scale(width * 1.5),
                    color, opacity, viewNormal);
            } else {
                int tint = SoftGlow.tint(color, opacity);
                SanaeWind.quad(pose, out, point.subtract(cross.scale(width)),
                    point.add(axis.scale(width * 1.2)), point.add(cross.scale(width)),
                    point.subtract(axis.scale(width * (3.6 + 3.3 * speed))), tint, tint, tint, color,
                    viewNormal);
            }
        }
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 point, Vec3 normal,
            double u, double v, int age, int sector, int color) {
        out.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
            .setColor(color)
            .setUv((float) u, (float) v)
            .setUv1(age, sector)
            .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static int fire(double phase) {
        // crest lies in [0, 1]; the fifth power keeps gold near the peaks only, e.g. crest 0.5
        // adds 0.69 × 0.031 ≈ 0.02 gold.
        double crest = 0.5 + 0.5 * Math.sin(phase);
        return HisouElectricStyle.mix(
            HisouElectricStyle.mix(RUBY, VERMILION, crest), GOLD, 0.69 * Math.pow(crest, 5.0));
    }

    private static double smooth(double time) {
        // Clamped smoothstep: 0.5 maps to 0.5, and inputs outside [0, 1] give 0 or 1.
        double t = Math.clamp(time, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    private static double easeOut(double time) {
        // Clamped cubic ease-out: 0.5 maps to 1 − 0.125 = 0.875.
        double t = 1.0 - Math.clamp(time, 0.0, 1.0);
        return 1.0 - t * t * t;
    }

    /**
     * index drives colour parity, arc handedness, colour phase and noise keys, so it has to match
     * the sector's position in the sectors array.
     */
    private record Sector(Vec3 axis, Vec3 across, double variation, double tilt, int index) {
    }

    private record WallPoint(Vec3 base, Vec3 axis, double height, double profile, int tint) {
    }

    private record ArcPoint(Vec3 center, Vec3 side) {
    }

    private SanaeScarletNebula() {
    }
}
