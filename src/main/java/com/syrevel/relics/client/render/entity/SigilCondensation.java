/*
 * Draws short-lived sigil fragments that orbit a point between source and seal and close in on it
 * as a per-point gather value rises from 0 to 1. gather turns global progress and a point's
 * angular fraction into that local value, and solid eases its later part. fragments uses it to set
 * scatter, spread and fade, then emits three shards through shard. Positions come from an integer
 * hash of the seed, so a seed keeps its layout from frame to frame; time only adds rotation and
 * flicker.
 */
package com.syrevel.relics.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

/**
 * Scattered sigil fragments that drift in and condense toward their final positions as progress advances.
 */
public final class SigilCondensation {
    /**
     * Indexed by seed plus fragment index modulo the length, so the three fragments of one seed
     * take consecutive colours.
     */
    private static final int[] COLORS = {0xa0f3ff, 0xb7d5ff, 0xd4b4ff, 0xffb7e7, 0xffffff, 0xffe8b4};

    private SigilCondensation() {}

    /**
     * Smoothstep on the clamped input: 0.5 maps to 0.5 and 0.25 to 0.0625 * 2.5 = 0.15625.
     */
    private static double ease(double value) {
        double t = Math.clamp(value, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Points with a larger angular fraction start gathering later.
     */
    public static double gather(double progress, double angularFraction) {
        double wave = Math.clamp(progress, 0.0, 1.0);
        // Fraction 0 gathers from progress 0 to 0.6 / 1.4 ≈ 0.43; fraction 1 waits until 0.8 / 1.4
        // ≈ 0.57 and reaches 1 exactly at progress 1.
        double local = (wave * 1.4 - angularFraction * 0.8) / 0.6;
        return Math.clamp(local, 0.0, 1.0);
    }

    public static double solid(double progress, double angularFraction) {
        // Stays 0 until gather passes 0.42, then eases to 1: gather 0.71 gives 0.29 / 0.58 = 0.5,
        // which eases to 0.5.
        return ease((gather(progress, angularFraction) - 0.42) / 0.58);
    }

    public static double angularFraction(Vec3 bead) {
        // Only x and y count, and z is ignored. Negative angles are shifted by a full turn, so the
        // result lies in [0, 1]; a point on +y gives 0.25.
        double angle = Math.atan2(bead.y, bead.x);
        angle = angle < 0.0 ? angle + Math.PI * 2.0 : angle;
        return angle / (Math.PI * 2.0);
    }

    public static void fragments(PoseStack.Pose pose, VertexConsumer vertices,
            Vec3 source, Vec3 seal, Vec3 beamAxis, double radius, double progress, double fraction, double time,
            int seed, double alpha) {
        // Nothing is drawn at or past either end of progress, or when almost fully transparent.
        if (progress <= 0.0 || progress >= 1.0 || alpha <= 0.001) {
            return;
        }

        double gather = gather(progress, fraction);
        // Gather of exactly 0 or 1 means this point has not started or has already settled.
        if (gather <= 0.0 || gather >= 1.0) {
            return;
        }

        Vec3 lengthAxis = seal.subtract(source).normalize();
        // Returns when source and seal coincide, since no length axis exists then.
        if (lengthAxis.lengthSqr() < 1.0E-8) {
            return;
        }

        Vec3 widthAxis = beamAxis.cross(lengthAxis).normalize();
        // Scatter falls from 1 to 0 as gather completes, so spread shrinks from 0.75 to 0.13 of
        // the radius. Fade follows sin(π·gather)^0.7, peaking at full alpha at gather 0.5 and
        // reaching zero at both ends.
        double scatter = 1.0 - ease(gather);
        double spread = radius * (0.13 + 0.62 * scatter);
        double fade = Math.pow(Math.sin(Math.PI * gather), 0.7) * alpha;

        for (int index = 0; index < 3; index++) {
            // Two independent values in [0, 1] per fragment, taken from different multiples of
            // seed and index.
            double stationary = hash(seed * 7 + index * 17);
            double angle = hash(seed * 19 + index * 29 + 11);
            // Anchor lies between 15% and 85% of the way from source to seal.
            Vec3 stay = source.lerp(seal, 0.15 + 0.7 * stationary);
            // Even fragments turn one way and odd ones the other; the scatter term adds a twist
            // that unwinds as gathering completes.
            double arc = angle * Math.PI * 2.0 + time * 0.035 * (index % 2 == 0 ? 1 : -1) + scatter * 2.3;
            // Offsets are multiplied by scatter on top of spread, so they collapse onto the anchor
            // as scatter nears 0.
            Vec3 center = stay
                    .add(lengthAxis.scale(Math.cos(arc) * spread * scatter * (0.5 + stationary)))
                    .add(widthAxis.scale(Math.sin(arc) * spread * scatter * (0.6 + angle)))
                    .add(beamAxis.scale((angle - 0.5) * radius * 0.65 * scatter));

            // Example: radius 1, angle 0.5 gives 0.0275, inside the [0.006, 0.035] clamp; the size
            // then shrinks to 70% as scatter reaches 0.
            double size = Math.max(0.006, Math.min(0.035, radius * (0.018 + 0.019 * angle)))
                    * (0.7 + 0.3 * scatter);
            double turn = arc * 0.7 + time * 0.02;
            Vec3 length = lengthAxis.scale(Math.cos(turn)).add(widthAxis.scale(Math.sin(turn)));
            Vec3 width = beamAxis.cross(length).normalize();
            // floorMod keeps the index in range when the seed is negative.
            int color = COLORS[Math.floorMod(seed + index, COLORS.length)];
            // Sparkle oscillates between 0.44 and 1.0.
            double sparkle = 0.72 + 0.28 * Math.sin(time * 0.21 + seed * 1.7 + index * 2);
            int opacity = (int) (245.0 * fade * sparkle);

            // A halo at 2.4 times the size and 23% opacity goes first, then the shard itself. Even
            // fragments are stretched 1.9 times and get a white core.
            shard(pose, vertices, center, length, width, size * (index % 2 == 0 ? 1.9 : 1.0), size * 0.48,
                    color, (int) (opacity * 0.23), 2.4);
            shard(pose, vertices, center, length, width, size * (index % 2 == 0 ? 1.9 : 1.0), size * 0.48,
                    color, opacity, 1.0);
            if (index % 2 == 0) {
                shard(pose, vertices, center, length, width, size * 0.65, size * 0.18,
                        0xffffff, opacity, 1.0);
            }
        }
    }

    private static double hash(int seed) {
        // Integer multiplication wraps on overflow. Masking the sign bit keeps the result in [0,
        // 1].
        int value = seed * 0x45D9F3B;
        value = (value ^ (value >>> 16)) * 0x45D9F3B;
        value ^= value >>> 16;
        return (value & Integer.MAX_VALUE) / (double) Integer.MAX_VALUE;
    }

    private static void shard(PoseStack.Pose pose, VertexConsumer vertices,
            Vec3 center, Vec3 lengthAxis, Vec3 widthAxis, double length, double width,
            int rgb, int alpha, double scale) {
        // Skips shards too faint to show, such as dim halos.
        if (alpha <= 1) {
            return;
        }

        Vec3 tip = lengthAxis.scale(length * scale);
        Vec3 side = widthAxis.scale(width * scale);
        // Tip, side, minus tip and minus side form a rhombus.
        Vec3[] corners = {center.add(tip), center.add(side), center.subtract(tip), center.subtract(side)};
        // The second pass reverses the corner order so the quad also shows from its back when
        // faces are culled. Light is packed full brightness.
        for (int normal = 0; normal < 2; normal++) {
            for (int vertex = 0; vertex < 4; vertex++) {
                Vec3 corner = corners[normal == 0 ? vertex : 3 - vertex];
                vertices.addVertex(pose, (float) corner.x, (float) corner.y, (float) corner.z)
                        .setColor((alpha << 24) | rgb)
                        .setUv(0.5f, 0.5f)
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(15728880)
                        .setNormal(pose, 0f, 0f, 1f);
            }
        }
    }
}
