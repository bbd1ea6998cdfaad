/*
 * Draws an emissive flame, star-flash and tail-wake effect over a phantom while its combat stage
 * is 6 and its combat ticks are between 0 and 66. submit gets a strength from
 * CelestialDragonAscentRules, poses a private model from the render state and walks its cubes to
 * collect Flame records and head and tail anchor points. It then queues custom geometry in three
 * orders: order 0 holds dark star silhouettes, order 1 holds the flames, the wake and the bright
 * stars, and order 2 holds optional SoftGlow halos and ribbons. The submitted callbacks read the
 * flames list and the anchor arrays that the cube walk filled, so that walk must finish first.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.model.CelestialPhantomEntityModel;
import com.syrevel.relics.client.model.CelestialPhantomRenderState;
import com.syrevel.relics.entity.CelestialDragonAscentRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.monster.phantom.PhantomModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.PhantomRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class CelestialAscentGlow extends RenderLayer<PhantomRenderState, PhantomModel> {
    /**
     * Separate model that is reposed from the render state on every submit and used only to read
     * cube positions, never drawn directly.
     */
    private final CelestialPhantomEntityModel surface = new CelestialPhantomEntityModel();

    public CelestialAscentGlow(RenderLayerParent<PhantomRenderState, PhantomModel> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, PhantomRenderState state,
            float yRot, float xRot) {
        // The pattern binds celestial, so any other PhantomRenderState subtype is skipped, as is
        // any tick outside 0 to 66.
        if (!(state instanceof CelestialPhantomRenderState celestial) || celestial.combatStage != 6
                || celestial.combatTicks < 0.0F || celestial.combatTicks > 66.0F) {
            return;
        }
        float strength = CelestialDragonAscentRules.strength(celestial.combatTicks);
        if (strength <= 0.0F) {
            return;
        }
        // Must run before visit so the cube transforms reflect this frame's animation.
        surface.setupAnim(state);
        List<Flame> flames = new ArrayList<>();
        // Single-element arrays let the visitor lambda write results out. If no part id ends in
        // /head or /tail_end, these defaults are used.
        final Vec3[] head = {new Vec3(0, 0, -1)};
        final Vec3[] tail = {new Vec3(0, 0, 2)};
        surface.root().visit(new PoseStack(), (entry, id, index, cube) -> {
            if (id.endsWith("/head")) {
                // The sum of the bounds divided by 32 is the cube's x/y midpoint in blocks, since
                // there are 16 units per block. The point is set 0.35 blocks in front of the
                // cube's min-z face.
                head[0] = point(entry, (cube.minX + cube.maxX) / 32.0,
                        (cube.minY + cube.maxY) / 32.0, cube.minZ / 16.0 - 0.35);
            }
            if (id.endsWith("/tail_end")) {
                // The tail anchor sits on the max-z face of the tail_end cube.
                tail[0] = point(entry, (cube.minX + cube.maxX) / 32.0,
                        (cube.minY + cube.maxY) / 32.0, cube.maxZ / 16.0);
            }
            // Eye, jaw and ribbon parts get no flames, but the anchor checks above still run for
            // them.
            if (id.contains("eye") || id.contains("jaw") || id.contains("ribbon")) return;
            double x0 = cube.minX / 16.0, x1 = cube.maxX / 16.0;
            double y0 = cube.minY / 16.0, y1 = cube.maxY / 16.0;
            double z0 = cube.minZ / 16.0, z1 = cube.maxZ / 16.0;
            // Footprint on the x-z plane in blocks. For example, an 8 by 8 unit cube gives 0.5 ×
            // 0.5 = 0.25.
            double area = (x1 - x0) * (z1 - z0);
            if (area < 0.015) return;
            // Flame count is the area × 16, clamped to 2..9. An area of 0.25 gives 4, and the
            // smallest accepted area of 0.015 gives 0.24, which is raised to 2.
            int count = Math.min(9, Math.max(2, (int) (area * 16.0)));
            for (int i = 0; i < count; i++) {
                // Samples sit at the centers of equal slices along x. With 4 samples, u is 0.125,
                // 0.375, 0.625 and 0.875.
                double u = (i + 0.5) / count;
                double seed = id.hashCode() * 0.001 + index * 7 + i * 2.399963;
                double x = x0 + (x1 - x0) * u;
                // Depth placement stays within the middle 80% of the cube (0.1 to 0.9 of z),
                // varied by the seed.
                double z = z0 + (z1 - z0) * (0.5 + 0.4 * Math.sin(seed));
                for (int side = -1; side <= 1; side += 2) {
                    // side -1 puts the flame 0.045 blocks below the bottom face, and +1 puts it
                    // 0.045 blocks above the top face.
                    double lift = side < 0 ? y0 - 0.045 : y1 + 0.045;
                    Vec3 root = point(entry, x, lift, z);
                    // Transforming a point one unit farther along local y and subtracting gives
                    // the face's outward direction after the part's rotation.
                    Vec3 outside = point(entry, x, lift + side, z).subtract(root).normalize();
                    // The width is 0.10 plus min(0.16, sqrt(area) × 0.15), so area 0.25 gives
                    // 0.175. The length runs from 0.55 to 1.05 with the seed's sine.
                    flames.add(new Flame(root, outside, seed, 0.10 + Math.min(0.16, Math.sqrt(area) * 0.15),
                            0.55 + 0.50 * (0.5 + 0.5 * Math.sin(seed))));
                }
            }
        });

        // Flames and the wake are queued together in the emissive eyes layer at order 1.
        collector.order(1).submitCustomGeometry(pose, RenderTypes.eyes(CelestialSigil.WHITE), (entry, out) -> {
            for (Flame flame : flames) flame(entry, out, flame, celestial.combatTicks, strength);
            wake(entry, out, tail[0], celestial.combatTicks, strength);
        });
        pose.pushPose();
        float time = celestial.combatTicks;
        // Star flashes only appear during the first 24 ticks.
        if (time < 24.0F) {
            // The dark pass uses the near-black color and full size at order 0. The bright pass at
            // order 1 follows with the palette at 0.86 size.
            collector.order(0).submitCustomGeometry(pose,
                    RenderTypes.entityTranslucentCullItemTarget(CelestialSigil.WHITE), (entry, out) ->
                    stars(entry, out, time, false, head[0], false));
            collector.order(1).submitCustomGeometry(pose, RenderTypes.eyes(CelestialSigil.WHITE), (entry, out) ->
                    stars(entry, out, time, true, head[0], false));
        }

        // The SoftGlow pass runs only when enabled, at order 2 after both other passes.
        if (SoftGlow.enabled()) collector.order(2).submitCustomGeometry(pose, SoftGlow.layer(), (entry, out) -> {
            if (time < 24.0F) stars(entry, out, time, true, head[0], true);
            Vec3 sx = new Vec3(1, 0, 0), sy = new Vec3(0, 1, 0);
            // Only every fourth flame (indices 0, 4, 8, …) gets a halo, which keeps the halo count
            // down.
            for (int i = 0; i < flames.size(); i += 4) {
                Flame flame = flames.get(i);
                // The halo is centered 0.20 blocks out along the flame normal and spans 2.8 × the
                // flame width. At strength 1 its alpha is 0x24, which is 36.
                SoftGlow.halo(entry, out, flame.root.add(flame.normal.scale(0.20)),
                        sx.scale(flame.width * 2.80), sy.scale(flame.width * 2.80), 0xFFB253,
                        (int) (0x24 * strength));
            }
            Vec3 root = tail[0];
            // Two ribbons in crossed planes run 22 blocks along +z from the tail. Each narrows
            // from 0.62 to 0.035 and fades from alpha 0x4F × strength to 0.
            for (Vec3 side : new Vec3[] {sx, sy}) SoftGlow.ribbon(entry, out,
                    root, root.add(0, 0, 22.0), side.scale(0.62), side.scale(0.035),
                    SoftGlow.tint(0xFFCF7A, (int) (0x4F * strength)),
                    SoftGlow.tint(0xFFCF7A, 0));
        });
        pose.popPose();
    }

    /**
     * A four-pointed star outline as 16 unit-scale x/y points, with tips of length 1 on each axis
     * and narrow points between them. Consecutive entries, wrapping around, form the edges.
     */
    private static final double[][] CROSS = {
            {1,0},{.26,.065},{.115,.115},{.065,.26},{0,1},{-.065,.26},{-.115,.115},{-.26,.065},
            {-1,0},{-.26,-.065},{-.115,-.115},{-.065,-.26},{0,-1},{.065,-.26},{.115,-.115},{.26,-.065}
    };

    /**
     * Draws six flashes, i = 0..5, where i = 5 is the major one centered on the head. When glow is
     * false the flashes are a dark silhouette. When halo is true, only two crossed soft halos per
     * flash are drawn.
     */
    private static void stars(PoseStack.Pose pose, VertexConsumer out, float time, boolean glow,
            Vec3 head, boolean halo) {
        int[] palette = {0x8FFFAB, 0xFFDF66, 0xFFFFFF, 0xDDC5FF, 0xA3E7FF};
        for (int i = 0; i < 6; i++) {
            boolean major = i == 5;
            // clock counts ticks since flash i started, and a non-positive opacity skips that
            // flash for this frame.
            double clock = time - CelestialDragonAscentRules.flashStart(i);
            double opacity = CelestialDragonAscentRules.flashOpacity(clock, i);
            if (opacity <= 0.0) continue;
            double seed = i * 2.399963;
            // Minor flashes sit at fixed seed-derived offsets within ±6, ±3.5 and ±5 blocks of the
            // model origin.
            Vec3 center = major ? head : new Vec3(Math.sin(seed) * 6.0,
                    Math.cos(seed * 2.17) * 3.5, Math.sin(seed * 0.70) * 5.0);
            double bloom = CelestialDragonAscentRules.flashGrowth(clock);
            // Size is 0.02 plus bloom times a factor. The factor is 4.60 for the major flash, 0.65
            // for i = 0 and 0.83 for i = 4, and 2.65, 3.30 and 2.0 for i = 1, 2 and 3.
            double size = 0.02 + bloom * (major ? 4.60 : i % 4 == 0 ? 0.65 + i % 3 * 0.18 : 2.0 + i % 3 * 0.65);
            double angle = seed + CelestialDragonAscentRules.flashAngle(clock);
            int alpha = (int) (255.0 * opacity);
            // The palette is indexed by i % 5, so the major flash i = 5 reuses entry 0.
            int color = glow ? palette[i % palette.length] : 0x030303;
            // The dark pass is drawn 14% larger than the bright one, so its edge stays outside the
            // glowing shape.
            double thinness = size * (glow ? 0.86 : 1.0);
            if (halo) {
                // The axes are rotated by angle, each halo is 1.36 × size long and 0.13 × size
                // thick, and alpha is cut to 2/5 (255 becomes 102).
                Vec3 sx = new Vec3(Math.cos(angle), Math.sin(angle), 0);
                Vec3 sy = new Vec3(-Math.sin(angle), Math.cos(angle), 0);
                SoftGlow.halo(pose, out, center, sx.scale(size * 1.36), sy.scale(size * 0.13),
                        color, alpha * 2 / 5);
                SoftGlow.halo(pose, out, center, sx.scale(size * 0.13), sy.scale(size * 1.36),
                        color, alpha * 2 / 5);
                continue;
            }
            for (int edge = 0; edge < CROSS.length; edge++) {
                Vec3 a = point(center, CROSS[edge], thinness, angle);
                Vec3 b = point(center, CROSS[(edge + 1) % CROSS.length], thinness, angle);
                // Each slice is written twice with opposite winding so it shows from both sides.
                // The fourth vertex repeats the center, turning the quad into a triangle.
                for (int face = 0; face < 2; face++) {
                    Vec3 first = face == 0 ? a : b;
                    Vec3 second = face == 0 ? b : a;
                    // In the glow pass the center is white, so each slice blends from white to the
                    // palette color at the outline.
                    vertex(pose, out, center, glow ? 0xFFFFFF : color, alpha);
                    vertex(pose, out, first, color, alpha);
                    vertex(pose, out, second, color, alpha);
                    vertex(pose, out, center, glow ? 0xFFFFFF : color, alpha);
                }
            }
            // Circular ring around the star, drawn as 40 line segments.
            for (int ward = 0; ward < 40; ward++) {
                // The ring has radius 1.10 × size and 40 segments of 9 degrees each.
                double first = Math.PI * 2.0 * ward / 40.0;
                double second = Math.PI * 2.0 * (ward + 1) / 40.0;
                CelestialSigil.line(pose, out, center.add(Math.cos(first) * size * 1.10,
                                Math.sin(first) * size * 1.10, 0), center.add(Math.cos(second) * size * 1.10,
                                        Math.sin(second) * size * 1.10, 0), size * (glow ? 0.009 : 0.020), color, alpha);
            }
            // From clock 2 to 5 an extra star outline grows from 1.12 to 1.42 × size. Its alpha
            // follows a sine that peaks at clock 3.5 and returns to 0.
            if (clock >= 2.0 && clock <= 5.0) {
                double sweep = Math.sin((clock - 2.0) / 3.0 * Math.PI);
                double ring = 1.12 + (clock - 2.0) * 0.10;
                for (int edge = 0; edge < CROSS.length; edge++) {
                    CelestialSigil.line(pose, out, point(center, CROSS[edge], size * ring, angle),
                            point(center, CROSS[(edge + 1) % CROSS.length], size * ring, angle),
                            size * (glow ? 0.012 : 0.025), glow ? 0xFFFFFF : 0x030303,
                            (int) (alpha * sweep));
                }
            }
        }
    }

    /**
     * Rotates the offset by angle in the x-y plane, scales it and adds it to center, leaving z
     * unchanged.
     */
    private static Vec3 point(Vec3 center, double[] offset, double scale, double angle) {
        return center.add((offset[0] * Math.cos(angle) - offset[1] * Math.sin(angle)) * scale,
                (offset[0] * Math.sin(angle) + offset[1] * Math.cos(angle)) * scale, 0);
    }

    /**
     * Emits one full-bright vertex facing +z with a fixed mid-texture UV. alpha is shifted into
     * the top byte, so it must stay within 0..255.
     */
    private static void vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 pos, int rgb, int alpha) {
        out.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor((alpha << 24) | rgb).setUv(0.5F, 0.5F)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0x00F000F0)
                .setNormal(pose, 0, 0, 1);
    }

    /**
     * root and normal are in the posed model's space, seed sets the animation phase, and width and
     * length set the flame's base size.
     */
    private record Flame(Vec3 root, Vec3 normal, double seed, double width, double length) {}

    /**
     * Applies the pose matrix to a local point, which moves a cube-space coordinate into the model
     * space of the posed surface.
     */
    private static Vec3 point(PoseStack.Pose pose, double x, double y, double z) {
        Vector3f position = pose.pose().transformPosition(new Vector3f(
                (float) x, (float) y, (float) z));
        return new Vec3(position.x, position.y, position.z);
    }

    /**
     * Builds three nested ribbons for each flame: a wide dark outer layer at 1.65 × width, a
     * middle layer at 1.0 and a hot core at 0.38. Each has 8 sections, runs along +z from the root
     * and bends outward along the normal.
     */
    private static void flame(PoseStack.Pose pose, VertexConsumer out, Flame flame, float time,
            float strength) {
        Vec3 tailAxis = new Vec3(0, 0, 1);
        // When the normal lies along z, this cross product degenerates, and the check below swaps
        // in +x.
        Vec3 side = flame.normal.cross(tailAxis).normalize();
        if (side.lengthSqr() < 0.1) side = new Vec3(1, 0, 0);
        double flicker = 0.80 + 0.20 * Math.sin(time * 0.19 + flame.seed);
        // The flicker runs 0.8..1.0, and strength scales the length from 40% to 100%. For example,
        // length 1.0, flicker 0.9 and strength 0.5 give 0.63.
        double length = flame.length * flicker * (0.40 + 0.60 * strength);

        for (int layer = 0; layer < 3; layer++) {
            for (int section = 0; section < 8; section++) {
                double layerScale = layer == 0 ? 1.65 : layer == 1 ? 1.00 : 0.38;
                Vec3[] path = new Vec3[4];
                double[] power = new double[4];
                for (int vertex = 0; vertex < 4; vertex++) {
                    // Vertices 0 and 1 use the section's start u, and 2 and 3 use its end u.
                    // Across 8 sections, u covers 0 to 1.
                    double u = (section + (vertex >= 2 ? 1 : 0)) / 8.0;
                    double sway = Math.sin(u * Math.PI * 0.80)
                            * (0.13 + 0.12 * Math.sin(flame.seed + time * 0.13));
                    Vec3 center = flame.root.add(tailAxis.scale(u * length))
                            .add(flame.normal.scale(0.025 + sway + u * 0.10))
                            .add(side.scale(Math.sin(u * 5.0 - time * 0.21 + flame.seed) * 0.10 * u));
                    // (1 - u)^1.3 brings the width to zero at the tip, and the ripple factor stays
                    // between 0.4 and 1.0.
                    double width = flame.width * layerScale * Math.pow(1.0 - u, 1.30)
                            * (0.70 + 0.30 * Math.sin(u * 7.0 - time * 0.25 + flame.seed));
                    // Vertices 0 and 3 lie on the minus side and 1 and 2 on the plus side, which
                    // gives a start-, start+, end+, end- loop.
                    double edge = vertex == 0 || vertex == 3 ? -1 : 1;
                    path[vertex] = center.add(side.scale(edge * width));
                    // Brightness falls linearly to zero at the tip, scaled by strength.
                    power[vertex] = (1.0 - u) * strength;
                }
                int hot = layer == 0 ? 0x6C2503 : layer == 1 ? 0xC98218 : 0xFFE5A0;
                quad(pose, out, path, hot, power);
            }
        }
    }

    /**
     * Writes the quad twice, the second time in reverse order so both faces show. Each vertex
     * color is every channel of max scaled by power × 0.8, with alpha fixed at opaque. For
     * example, 0xC98218 at power 1 becomes 0xA06813.
     */
    private static void quad(PoseStack.Pose pose, VertexConsumer out, Vec3[] path, int max,
            double[] power) {
        for (int face = 0; face < 2; face++) {
            for (int i = 0; i < 4; i++) {
                int vertex = face == 0 ? i : 3 - i;
                double emission = power[vertex];
                emission *= 0.80;
                int rgb = ((int) (((max >> 16) & 0xFF) * emission) << 16)
                        | ((int) (((max >> 8) & 0xFF) * emission) << 8)
                        | (int) ((max & 0xFF) * emission);
                vertex(pose, out, path[vertex], rgb, 0xFF);
            }
        }
    }

    /**
     * Draws 5 ribbons around the z axis through the tail point. Each has 36 sections over 32
     * blocks along +z. Ribbon 0 is pale, and the rest use a darker orange.
     */
    private static void wake(PoseStack.Pose pose, VertexConsumer out, Vec3 tail, float time,
            float strength) {
        int ribbons = 5;
        // Narrow ribbons behind the tail that taper in both width and emissive power.
        double length = 32.0;
        int columns = 36;
        for (int ribbon = 0; ribbon < ribbons; ribbon++) {
            for (int section = 0; section < columns; section++) {
                Vec3[] path = new Vec3[4];
                double[] power = new double[4];
                // Angles step by π/5 over only a half turn, because each ribbon extends ±width and
                // so already covers the opposite direction.
                double angle = ribbon * Math.PI / ribbons;
                Vec3 crossAxis = new Vec3(Math.cos(angle), Math.sin(angle), 0);
                for (int vertex = 0; vertex < 4; vertex++) {
                    double u = (section + (vertex >= 2 ? 1 : 0)) / (double) columns;
                    // At u = 0.5, z is 16 blocks, and the width factor 0.5^2.4 ≈ 0.19 while the
                    // power factor 0.5^0.8 ≈ 0.57.
                    double z = u * length;
                    // Width collapses much faster than the emissive power fades.
                    double width = (0.24 + 0.05 * Math.sin(time * 0.15 + z)) * Math.pow(1.0 - u, 2.4);
                    // The sideways sway is multiplied by u, so the wake stays pinned at the tail
                    // and drifts more toward its far end.
                    Vec3 spine = tail.add(Math.sin(z * 0.45 - time * 0.16) * 0.13 * u,
                            Math.sin(z * 0.32 - time * 0.12) * 0.09 * u, z);
                    // Vertices 0 and 3 take -width and 1 and 2 take +width along the ribbon's
                    // cross axis, matching the loop order used by quad.
                    path[vertex] = spine.add(crossAxis.scale((vertex == 0 || vertex == 3 ? -1 : 1) * width));
                    power[vertex] = strength * Math.pow(1.0 - u, 0.80);
                }
                quad(pose, out, path, ribbon == 0 ? 0xFFE6A1 : 0xA75B0C, power);
            }
        }
    }
}
