/*
 * Builds a magic circle as a flat list of line strokes in the z = 0 plane, caches that list per
 * radius and variant, and turns each stroke into a double-sided ribbon quad through line().
 * drawSmooth, drawCondensing and the reveal overload all fetch strokes from CACHE. They spin them
 * by rotating the pose about Z by seconds × 0.006, since the strokes themselves are static. The
 * reveal and condensing paths fade strokes in while incomplete and switch to a mesh captured once
 * into BARRAGE_MESHES or FINISHED when their progress reaches 1. Halos go in a later submit order,
 * through SoftGlow when enabled or as wider eyes-layer ribbons otherwise.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.SoftGlow;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/** Client-side celestial magic circle geometry drawn as layered ribbons. */
public final class CelestialSigil {
    /**
     * Texture for the emissive and eyes render types used here; line() samples it only at UV (0.5,
     * 0.5).
     */
    public static final Identifier WHITE = Identifier.fromNamespaceAndPath(
            "syrevel-relics", "textures/entity/celestial_portal_light.png");

    /**
     * Draws variant 0 through the full-reveal path, so the cached BARRAGE_MESHES mesh is used.
     */
    public static void draw(PoseStack pose, SubmitNodeCollector collector, float radius, float seconds, float strength) {
        draw(pose, collector, radius, seconds, strength, 0);
    }

    // ===== Variants: the variant number picks one of several inner patterns. Every variant is
    //       built from the same polar line segments as the outer rings and glyphs. =====
    private record Stroke(Vec3 a, Vec3 b, double width, int rgb, double reach) {}
    /**
     * Point at the given angle in radians and distance from the origin, always with z = 0, which
     * keeps every stroke in one plane.
     */
    private static Vec3 polar(double radius, double angle) {
        return new Vec3(Math.cos(angle) * radius, Math.sin(angle) * radius, 0);
    }
    /**
     * Stores reach as the farther endpoint's distance from the origin, which the reveal fade later
     * divides by the radius.
     */
    private static void stroke(List<Stroke> out, Vec3 a, Vec3 b, double width, int rgb) {
        out.add(new Stroke(a, b, width, rgb, Math.max(a.length(), b.length())));
    }
    /**
     * Joins vertex i to vertex i + skip of a regular polygon, one stroke per vertex: skip 1 gives
     * the outline, 8 sides with skip 3 an eight-point star, and 6 sides with skip 2 two
     * overlapping triangles.
     */
    private static void polygon(List<Stroke> out, int sides, int skip, double radius, double rotation, double width, int rgb) {
        for (int i = 0; i < sides; i++) {
            stroke(out,
                    polar(radius, rotation + i * Math.PI * 2 / sides),
                    polar(radius, rotation + (i + skip) * Math.PI * 2 / sides),
                    width, rgb);
        }
    }

    /**
     * Radius is compared as an exact float, so radii differing in any bit get separate geometry
     * and meshes.
     */
    private record Key(float radius, int variant) {}
    /**
     * Stroke lists per key, filled lazily by the draw methods; nothing here removes entries.
     */
    private static final Map<Key, List<Stroke>> CACHE = new HashMap<>();
    /**
     * Three-layer meshes captured by drawCondensing once progress reaches 1.
     */
    private static final Map<Key, CachedEffectMesh> FINISHED = new HashMap<>();
    /**
     * Single-layer full-alpha meshes captured by the reveal overload once reveal reaches 1.
     */
    private static final Map<Key, CachedEffectMesh> BARRAGE_MESHES = new HashMap<>();

    /**
     * Builds concentric rings, a band of glyphs near the rim, then the variant's inner pattern at
     * 0.6 of the extent.
     */
    private static List<Stroke> geometry(float extent, int variant) {
        // seconds is fixed at zero, so every rotation and turn term below is zero and the cached
        // strokes never move; motion comes from the pose rotation in the draw methods.
        float seconds = 0;
        List<Stroke> out = new ArrayList<>();
        int[] colors = {0xbdeaff, 0xffffff, 0xffe6a6, 0xe4d6ff};
        // Extents above 2 get the detailed form: extent 3 yields 7 rings of 48 segments and 32
        // glyphs, while extent 2 yields 3 rings of 24 and 10 glyphs.
        boolean elaborate = extent > 2.0f;
        int rings = elaborate ? 7 : 3;
        int segments = elaborate ? 48 : 24;
        for (int ring = 0; ring < rings; ring++) {
            // Rings step inward by 0.09 or 0.15 of the extent: the simple form sits at 1.0, 0.85
            // and 0.70, and the detailed form reaches down to 0.46 at ring 6.
            double radius = extent * (1.0 - ring * (elaborate ? 0.09 : 0.15));
            double direction = ring % 2 == 0 ? 1 : -1;
            double rotation = seconds * direction * (ring % 2 == 0 ? 0.006 : 0.009);
            int rgb = colors[ring % colors.length];
            for (int i = 0; i < segments; i++) {
                // Drops segments where i % 8 is 6 or 7, leaving the second ring dashed with two
                // gaps in every eight segments.
                if (ring == 1 && i % 8 > 5) continue;
                // The outer ring is twice as wide, 0.012 of the extent, as the inner ones.
                stroke(out,
                        polar(radius, rotation + i * Math.PI * 2 / segments),
                        polar(radius, rotation + (i + 1) * Math.PI * 2 / segments),
                        extent * (ring == 0 ? 0.012 : 0.006), rgb);
            }
        }
        // Each glyph sits at 0.855 of the extent: a radial bar of half-length 0.044 plus two
        // strokes from its outer end to the tangent points, forming an arrowhead; even-numbered
        // glyphs add two strokes from the inner end, closing a diamond.
        int glyphs = elaborate ? 32 : 10;
        for (int i = 0; i < glyphs; i++) {
            double angle = i * Math.PI * 2 / glyphs + seconds * 0.005;
            double radius = extent * 0.855;
            Vec3 center = polar(radius, angle);
            Vec3 tangent = polar(extent * 0.027, angle + Math.PI / 2);
            Vec3 outward = polar(extent * 0.044, angle);
            int rgb = colors[i % colors.length];
            stroke(out, center.subtract(outward), center.add(outward), extent * 0.007, rgb);
            stroke(out, center.add(outward), center.add(tangent), extent * 0.007, rgb);
            stroke(out, center.add(outward), center.subtract(tangent), extent * 0.007, rgb);
            if (i % 2 == 0) {
                stroke(out, center.subtract(outward), center.add(tangent), extent * 0.006, rgb);
                stroke(out, center.subtract(outward), center.subtract(tangent), extent * 0.006, rgb);
            }
        }
        double turn = -seconds * 0.010;
        double r = extent * 0.60;
        double w = extent * 0.009;
        // floorMod keeps negative variants in range, so -1 selects pattern 4 and 7 selects pattern
        // 2.
        switch (Math.floorMod(variant, 5)) {
            case 0 -> { // 符阵 “Seal Matrix”: a star, a counter-rotating star, and an inner square
                polygon(out, 8, 3, r, turn, w, 0xffffff);
                polygon(out, 8, 3, r * 0.78, -turn, w * 0.7, 0xe4d6ff);
                polygon(out, 4, 1, r * 0.50, turn * 2, w, 0xffe6a6);
            }
            case 1 -> { // 封印 “Twin Sigils”: two mirrored triangles around a hexagon
                polygon(out, 3, 1, r, turn, w, 0xbdeaff);
                polygon(out, 3, 1, r, turn + Math.PI, w, 0xffe6a6);
                polygon(out, 6, 1, r * 0.50, -turn, w, 0xffffff);
            }
            case 2 -> { // 結界 “Pentagram”: five-point star and an inscribed pentagon
                polygon(out, 5, 2, r, turn, w, 0xffffff);
                polygon(out, 5, 1, r * 0.72, -turn, w, 0xe4d6ff);
            }
            case 3 -> { // 紋章 “Flower of Life”: six interlocking circles
                // Each circle has radius 0.5 r and its centre 0.5 r from the origin, so all six
                // pass through the centre.
                for (int i = 0; i < 6; i++) {
                    Vec3 c = polar(r * 0.5, turn + i * Math.PI / 3);
                    int rgb = colors[i % colors.length];
                    int segs = 24;
                    for (int j = 0; j < segs; j++) {
                        stroke(out,
                                c.add(polar(r * 0.5, j * Math.PI * 2 / segs)),
                                c.add(polar(r * 0.5, (j + 1) * Math.PI * 2 / segs)),
                                w * 0.65, rgb);
                    }
                }
            }
            default -> { // 魔陣 “Wheel”: a hexagram, six spokes and a small square on each spoke
                polygon(out, 6, 2, r, turn, w, 0xffe6a6);
                for (int i = 0; i < 6; i++) {
                    double a = turn + i * Math.PI / 3;
                    stroke(out, polar(r * 0.20, a), polar(r, a), w, 0xffffff);
                    // Each square is centred on the origin with circumradius 0.23 r and one corner
                    // pointing along spoke a.
                    polygon(out, 4, 1, r * 0.23, a, w * 0.7, 0xbdeaff);
                }
            }
        }
        // Returns an unmodifiable copy, so the list shared through CACHE cannot be altered by a
        // caller.
        return List.copyOf(out);
    }

    /**
     * reveal 1 sends the call straight to the cached-mesh branch.
     */
    public static void draw(PoseStack pose, SubmitNodeCollector collector, float radius, float seconds, float strength, int variant) {
        draw(pose, collector, radius, seconds, strength, variant, 1.0f);
    }

    /**
     * Draws the complete sigil with no reveal or condensing: core strokes in submit order -1,
     * halos in order 1 so they go after the core; strength 0.5 gives core alpha 127 and halo alpha
     * 35.
     */
    public static void drawSmooth(PoseStack pose, SubmitNodeCollector collector, float radius,
                                  float seconds, float strength, int variant) {
        // Strength at or below 0.001 draws nothing; above that it is clamped to 0..1 before
        // becoming alpha.
        if (strength <= 0.001f) return;
        var paths = CACHE.computeIfAbsent(new Key(radius, variant), key -> geometry(key.radius(), key.variant()));
        int core = (int) (255 * Math.clamp(strength, 0, 1));
        int mist = (int) (70 * Math.clamp(strength, 0, 1));
        pose.pushPose();
        // seconds × 0.006 radians, so one full turn takes about 1047 units of seconds.
        pose.mulPose(Axis.ZP.rotation(seconds * 0.006f));
        collector.order(-1).submitCustomGeometry(pose, RenderTypes.entityTranslucentEmissive(WHITE), (p,
                lines) -> {
            for (var s : paths) line(p, lines, s.a(), s.b(), s.width(), s.rgb(), core);
        });
        boolean surface = SoftGlow.enabled();
        collector.order(1).submitCustomGeometry(pose, surface ? SoftGlow.layer() : RenderTypes.eyes(WHITE),
                (p, lines) -> {
                    for (var s : paths) halo(p, lines, s, mist, surface);
                });
        pose.popPose();
    }

    /** Condenses the sigil stroke by stroke as progress runs from 0 to 1; once complete, a cached
     * mesh is drawn instead. */
    public static void drawCondensing(PoseStack pose, SubmitNodeCollector collector, float radius, float seconds,
                                      float strength, int variant, float progress, double age) {
        // Nothing is drawn until progress is positive.
        if (strength <= 0.001f || progress <= 0) return;
        var paths = CACHE.computeIfAbsent(new Key(radius, variant), key -> geometry(key.radius(), key.variant()));
        pose.pushPose();
        pose.mulPose(Axis.ZP.rotation(seconds * 0.006f));
        // Halos here exist only with SoftGlow enabled; there is no eyes-layer fallback.
        if (SoftGlow.enabled()) collector.order(1).submitCustomGeometry(pose, SoftGlow.layer(),
                (p, lines) -> {
                    for (var s : paths) {
                        // Skips strokes whose start point lies within sqrt(0.65) ≈ 0.81 of the
                        // radius, so only the outer rings and rim glyphs glow and the inner
                        // pattern at 0.6 never does.
                        if (s.a().lengthSqr() < radius * radius * 0.65) continue;
                        // The stroke's midpoint is passed to angularFraction, and that result
                        // together with progress scales the halo alpha.
                        double angular = SigilCondensation.angularFraction(s.a().add(s.b()).scale(0.5));
                        halo(p, lines, s, (int) (70 * strength * SigilCondensation.solid(progress, angular)), true);
                    }
                });
        // Once condensed, the three layers are captured once per key into FINISHED with an
        // identity pose and replayed under the current pose and strength.
        if (progress >= 1) {
            var mesh = FINISHED.computeIfAbsent(new Key(radius, variant), ignored ->
                    CachedEffectMesh.capture(lines -> {
                        var identity = new PoseStack().last();
                        for (int layer = 0; layer < 3; layer++) {
                            for (var s : paths) {
                                // Layer 0 is a wide faint underlay, layer 1 the stroke in its own
                                // colour, layer 2 a thin near-white centre line.
                                double width = s.width() * (layer == 0 ? 2.6 : layer == 1 ? 1 : 0.35);
                                int rgb = layer == 2 ? 0xf8ffff : s.rgb();
                                int alpha = layer == 0 ? 70 : layer == 1 ? 255 : 235;
                                // Double-coverage in integer 0..255 form: alpha 70 gives 255 - 185
                                // × 185 / 255 = 121, 255 stays 255, and 235 gives 254.
                                int combined = 255 - ((255 - alpha) * (255 - alpha) / 255);
                                line(identity, lines, s.a(), s.b(), width, rgb, combined);
                            }
                        }
                    }, false));
            collector.submitCustomGeometry(pose, FamiliarSigilLayer.TYPE,
                    (p, lines) -> mesh.draw(p, lines, strength, 0, false));
            pose.popPose();
            return;
        }
        // Live path while progress is below 1: each stroke draws all three layers with alpha
        // scaled by strength and its solid factor.
        collector.submitCustomGeometry(pose, FamiliarSigilLayer.TYPE, (p, lines) -> {
            for (int layer = 0; layer < 3; layer++) {
                for (var s : paths) {
                    double angular = progress >= 1 ? 0 : SigilCondensation.angularFraction(s.a().add(s.b()).scale(0.5));
                    double solid = SigilCondensation.solid(progress, angular);
                    // Strokes with a solid factor of at most 0.001 are left out rather than drawn
                    // transparent.
                    if (solid <= 0.001) continue;
                    double w = s.width() * (layer == 0 ? 2.6 : layer == 1 ? 1 : 0.35);
                    int rgb = layer == 2 ? 0xf8ffff : s.rgb();
                    // For layer 0 at strength 1 and solid 1, alpha is 70 / 255 ≈ 0.275 and the
                    // combined value 255 × (1 - 0.725²) ≈ 120, close to the cached mesh's 121.
                    double alpha = (layer == 0 ? 70 : layer == 1 ? 255 : 235) * strength * solid / 255.0;
                    // Coverage of the same alpha applied twice over.
                    int combined = (int) (255 * (1 - (1 - alpha) * (1 - alpha)));
                    line(p, lines, s.a(), s.b(), w, rgb, combined);
                }
            }
            if (progress < 1) {
                int index = 0;
                for (var s : paths) {
                    double angular = SigilCondensation.angularFraction(s.a().add(s.b()).scale(0.5));
                    // Only even-indexed strokes spawn fragments, seeded by index + variant × 137,
                    // so stroke 4 of variant 2 uses 278.
                    if ((index % 2) == 0) SigilCondensation.fragments(p, lines, s.a(), s.b(), new Vec3(0, 0, 1),
                            radius, progress, angular, age, index + variant * 137, strength);
                    index++;
                }
            }
        });
        pose.popPose();
    }

    /** Intro grows outward from the centre as reveal rises to 1. */
    public static void draw(PoseStack pose, SubmitNodeCollector collector, float radius, float seconds, float strength, int variant, float reveal) {
        // Strength up to 0.010 or a non-positive reveal draws nothing.
        if (strength <= 0.010f || reveal <= 0) return;
        var key = new Key(radius, variant);
        var paths = CACHE.computeIfAbsent(key, value -> geometry(value.radius(), value.variant()));
        // Scales the sigil in XY from 0.35 up to full size; reveal 0.5 gives 0.675.
        double expansion = 0.35 + 0.65 * Math.min(1f, reveal);
        pose.pushPose();
        pose.scale((float) expansion, (float) expansion, 1);
        pose.mulPose(Axis.ZP.rotation(seconds * 0.006f));
        // At full reveal a single-layer, full-alpha mesh is captured once per key into
        // BARRAGE_MESHES and reused.
        if (reveal >= 1) {
            var mesh = BARRAGE_MESHES.computeIfAbsent(key, ignored -> CachedEffectMesh.capture(
                    lines -> {
                        var identity = new PoseStack().last();
                        for (var s : paths) line(identity, lines, s.a(), s.b(), s.width(), s.rgb(), 255);
                    }, false));
            collector.order(-1).submitCustomGeometry(pose, FamiliarSigilLayer.TYPE,
                    (p, lines) -> mesh.draw(p, lines, strength, 0, false));
        } else {
            collector.order(-1).submitCustomGeometry(pose, FamiliarSigilLayer.TYPE, (p, lines) -> {
                for (var s : paths) {
                    // reach over radius places the stroke between the centre (0) and the rim
                    // (about 1) for the fade.
                    double local = s.reach() / radius;
                    int alpha = (int) (255 * strength * strokeReveal(local, reveal));
                    if (alpha > 0) line(p, lines, s.a(), s.b(), s.width(), s.rgb(), alpha);
                }
            });
        }
        boolean surface = SoftGlow.enabled();
        collector.order(1).submitCustomGeometry(pose, surface ? SoftGlow.layer() : RenderTypes.eyes(WHITE), (p, lines) -> {
            for (var s : paths) {
                double local = s.reach() / radius;
                // Halos follow the same fade at up to 43 × strength.
                int alpha = (int) (strength * 43 * strokeReveal(local, reveal));
                if (alpha > 0) halo(p, lines, s, alpha, surface);
            }
        });
        pose.popPose();
    }

    private static double strokeReveal(double localRadius, float reveal) {
        // Strokes inside 0.62 of the radius show at once; outer ones fade in with a smoothstep
        // as the reveal passes their distance from the centre.
        if (reveal >= 1 || localRadius < 0.62) return 1;
        // t climbs from 0 to 1 as reveal goes from localRadius - 0.12 to localRadius; local 0.9
        // with reveal 0.85 gives t ≈ 0.583 and a smoothstep of ≈ 0.624.
        double t = Math.clamp(1 + (reveal - localRadius) / 0.12, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /**
     * Draws 16 chords at radius 0.55, each spanning π/8 so they close into a ring, turning 0.02
     * rad per unit of seconds, with an optional SoftGlow ring in a later submit order.
     */
    public static void warning(PoseStack pose, SubmitNodeCollector collector, float seconds) {
        collector.submitCustomGeometry(pose, RenderTypes.eyes(WHITE), (p, lines) -> {
            for (int i = 0; i < 16; i++) {
                double angle = i * Math.PI / 8 + seconds * 0.02;
                line(p, lines, polar(0.55, angle), polar(0.55, angle + Math.PI / 8), 0.012, 0xd8f4ff, 143);
            }
        });
        if (SoftGlow.enabled()) {
            collector.order(1).submitCustomGeometry(pose, SoftGlow.layer(), (p, lines) ->
                    SoftGlow.ring(p, lines, Vec3.ZERO, new Vec3(1, 0, 0), new Vec3(0, 1, 0),
                            0.55, 0.055, 0xd8f4ff, 60, 24));
        }
    }

    /**
     * SoftGlow strokes are 4.5 × the stroke width on the z-facing plane; the fallback is a plain
     * ribbon 2.6 × as wide.
     */
    private static void halo(PoseStack.Pose p, VertexConsumer l, Stroke s, int alpha, boolean surface) {
        if (surface) {
            SoftGlow.stroke(p, l, s.a(), s.b(), new Vec3(0, 0, 1), s.width() * 4.5, s.rgb(), alpha);
        } else {
            line(p, l, s.a(), s.b(), s.width() * 2.6, s.rgb(), alpha);
        }
    }

    /**
     * The offset is perpendicular to the segment in XY with length width, so the ribbon measures 2
     * × width across.
     */
    public static void line(PoseStack.Pose pose, VertexConsumer lines, Vec3 a, Vec3 b,
                            double width, int rgb, int alpha) {
        Vec3 direction = b.subtract(a);
        Vec3 normal = new Vec3(-direction.y, direction.x, 0).normalize().scale(width);
        // When a and b coincide in XY the perpendicular has near-zero length, so an X offset keeps
        // the quad from collapsing.
        if (normal.lengthSqr() < 1.0E-8) normal = new Vec3(width, 0, 0);
        Vec3[] quad = {a.add(normal), a.subtract(normal), b.subtract(normal), b.add(normal)};
        // Both windings, so the ribbon is visible from either side.
        for (int sides = 0; sides < 2; sides++) for (int i = 0; i < 4; i++) {
            Vec3 point = quad[sides == 0 ? i : 3 - i];
            // alpha fills the top colour byte, so it must lie in 0..255 and rgb must leave that
            // byte clear; every vertex samples the same UV.
            lines.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                    .setColor((alpha << 24) | rgb).setUv(0.5f, 0.5f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                    .setNormal(pose, 0, 0, 1);
        }
    }
}
