/*
 * Draws the impact effect of a Sanae bullet: expanding rings around the hit point, plus a
 * five-pointed star seal turned mostly toward the camera, with optional glow halos and a nebula.
 * submit does no drawing itself; it queues lambdas through submitCustomGeometry that later call
 * rings, starHalo and star. The rings are queued twice, once as a soft halo pass and once as a
 * plain pass, and the glow argument picks which kind rings draws. Everything is timed by ticks
 * since impact. After a hold time the star, its halo and the nebula stop being queued, while the
 * rings run out on their own timers. The star is drawn either as shader-driven vertices or as a
 * tinted mesh built on the CPU.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.HisouElectricStyle;
import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.entity.SanaeBulletEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.Vec3;

/**
 * Client-only star seal and expanding rings drawn at a Sanae bullet's impact point.
 */
public final class SanaeStellarImpact {
    /**
     * The first scarlet variant stays fully opaque until tick 7 and is gone at tick 14.
     */
    private static final double FIRST_SCARLET_FADE_START = 7.0;
    public static final int FIRST_SCARLET_LIFETIME = 14;

    /**
     * Four RGB colors. fallbackTint mixes shadow with body for the base and light with flare for
     * the hot filaments, and surfaceStars uses light and body for its sparkles.
     */
    private record Palette(int shadow, int body, int light, int flare) {}

    private static final Palette JADE =
            new Palette(0x0C422B, 0x44C795, 0xBCFFD9, 0xD1F989);
    private static final Palette SCARLET =
            new Palette(0x460B1F, 0xD23950, 0xFFD3B2, 0xFF8D91);

    /**
     * Opacity of the first scarlet variant: fully visible until the fade start, then a
     * smoothstep fall that reaches zero at the lifetime.
     */
    public static double firstScarletFade(double ticks) {
        // The normalized time is clamped to 0..1 and fed to smoothstep. At ticks 10.5, t = 3.5 / 7
        // = 0.5, the smoothstep is 0.5, and the opacity is 0.5.
        double t = Math.clamp((ticks - FIRST_SCARLET_FADE_START)
                / (FIRST_SCARLET_LIFETIME - FIRST_SCARLET_FADE_START), 0.0, 1.0);
        return 1.0 - t * t * (3.0 - 2.0 * t);
    }

    public static void submit(SubmitNodeCollector queue, PoseStack pose, Vec3 center,
            SanaeBulletEntity.Frame impactPlane, Vec3 hitNormal, SoftGlow.Billboard view, double size,
            double ticks, double phase, boolean red, boolean firstScarlet, boolean close, double glow,
            int light, int mid, int edge,
            boolean nebula, int seed, double detail) {
        SanaeWind.Pass pass = SanaeWind.pass();
        boolean soft = SanaeWind.hasSoftGlow();
        RenderType glowLayer = SanaeWind.glowLayer(soft);
        // Halo pass for the rings. It is only queued while glow is above 0.01 and before tick 23,
        // and the positive glow makes rings draw wide halo arcs.
        if (glow > 0.01 && ticks < 23.0) {
            queue.submitCustomGeometry(pose, glowLayer,
                    (current, consumer) -> rings(current, consumer, soft, center, impactPlane,
                            hitNormal, size, ticks, phase, red, firstScarlet, close,
                            glow, light, mid, edge));
        }
        // Plain ring pass. The glow of 0.0 makes rings draw ordinary arcs, and the pass's
        // procedural flag stands in for allowSoftGlow.
        queue.submitCustomGeometry(pose, pass.layer(),
                (current, consumer) -> rings(current, consumer, pass.procedural(), center,
                        impactPlane, hitNormal, size, ticks, phase, red, firstScarlet,
                        close, 0.0, light, mid, edge));
        // The star lasts 14 ticks for the first scarlet variant, 13 for red and 10.5 for jade.
        // Past that, only the rings remain.
        double hold = firstScarlet ? FIRST_SCARLET_LIFETIME : red ? 13.0 : 10.5;
        if (ticks >= hold) return;
        // rise reaches 1 at tick 0.9. At tick 0 the input is 0.2 / 1.1 ≈ 0.18, so rise ≈ 1 - 0.82³
        // ≈ 0.45.
        double rise = easeOut((ticks + 0.2) / 1.1);
        // The other variants fade linearly from tick 1 to the hold time. For jade at tick 5.75
        // this gives 1 - 4.75 / 9.5 = 0.5.
        double fade = firstScarlet ? firstScarletFade(ticks)
                : 1.0 - Math.clamp((ticks - 1.0) / (hold - 1.0), 0.0, 1.0);
        // The radius grows from 70% to 100% of size times 2.08 (red) or 1.7 (jade) as rise goes to
        // 1.
        double starRadius = size * (red ? 2.08 : 1.7) * (0.7 + 0.3 * rise);
        // width is a fraction of the radius, and star receives 1 - width as its inner ratio. For
        // jade at full rise and fade 1, width is 0.47, so the band runs from 53% to 100% of the
        // radius.
        double width = (red ? 0.52 : 0.47) * Math.pow(fade, 1.45) * (0.45 + 0.55 * rise);
        // The exponent 0.74 keeps the other variants brighter than their fade while they fade,
        // whereas the first scarlet variant dims exactly with its smoothstep.
        int alpha = (int) ((red ? 255 : 250) * (0.66 + 0.34 * rise)
                * (firstScarlet ? fade : Math.pow(fade, 0.74)));
        if (width < 0.001 || alpha < 3) return;
        SanaeWind.Pass starPass = SanaeRadiance.stellarPass();
        // Keep the seal mostly facing the camera while tilting it toward the hit normal.
        Vec3 viewNormal = view.normal();
        // facing is scaled by 2.5 and clamped, so the full tilt weight of 0.61 applies once
        // |facing| reaches 0.4. At facing 0.2 the weight is 0.305. A negative facing tilts the
        // seal away from the hit normal.
        double facing = hitNormal.dot(viewNormal);
        Vec3 normal = viewNormal.add(hitNormal.scale(0.61 * Math.clamp(facing * 2.5, -1.0, 1.0)))
                .normalize();
        // Removing the part of the camera's right vector that lies along the normal keeps right
        // perpendicular to the tilted normal. up = normal × right then completes the frame.
        Vec3 right = view.right().subtract(normal.scale(view.right().dot(normal))).normalize();
        Vec3 up = normal.cross(right);
        // Over the hold time the seal turns an extra 0.10 rad for red or -0.075 rad for jade, with
        // ease-out.
        double spin = phase + (red ? 0.10 : -0.075) * easeOut(ticks / hold);
        // The star's frame is built from two directions in the right/up plane, at the angles spin
        // and spin + π/2.
        SanaeBulletEntity.Frame surface = new SanaeBulletEntity.Frame(SanaeWind.radial(right, up, spin),
                SanaeWind.radial(right, up, spin + Math.PI * 0.5));
        // Lift the star slightly off the impact point along its normal.
        Vec3 sheetPoint = center.add(normal.scale(0.025));
        if (nebula) {
            SanaeScarletNebula.submit(queue, pose, sheetPoint, surface, normal, view,
                    size, ticks, fade, seed, detail, close,
                    glow);
        }
        if (glow > 0.01) {
            // arrival is 1 at impact and falls to 0 by tick 4.5, so the halo starts up to 34%
            // brighter than it settles.
            double arrival = 1.0 - Math.clamp(ticks / 4.5, 0.0, 1.0);
            double glowSource = firstScarlet ? 0.59 : red ? 0.51 : 0.44;
            int glowAlpha = (int) (alpha * glowSource
                    * (0.66 + 0.34 * arrival) * glow);
            // The red halo takes the caller's edge color, while jade always uses its fixed body
            // color.
            int source = red ? edge : JADE.body();
            queue.submitCustomGeometry(pose, glowLayer,
                    (current, consumer) -> starHalo(current, consumer, soft, sheetPoint, surface,
                            normal, starRadius, width, fade, glowAlpha, mid,
                            source));
        }
        // The star itself goes in as an order(1) submission, unlike every other call here. Its
        // inner ratio is 1 - width.
        queue.order(1).submitCustomGeometry(pose, starPass.layer(),
                (current, consumer) -> star(current, consumer, starPass.procedural(),
                        sheetPoint, surface, normal, starRadius, 1.0 - width, alpha, ticks, red));
    }

    /**
     * Lays one glow ribbon along each of the five star edges. Each ribbon starts half a stroke
     * inside the outer radius and spreads by stroke plus a pad that shrinks with fade.
     */
    private static void starHalo(PoseStack.Pose pose, VertexConsumer consumer, boolean procedural,
            Vec3 point, SanaeBulletEntity.Frame surface, Vec3 normal, double radius, double width,
            double fade, int alpha, int mid, int edgeColor) {
        if (alpha <= 0) return;
        double stroke = width * radius * 0.5;
        double pad = radius * 0.21 * fade;
        for (int edge = 0; edge < 5; edge++) {
            Vec3 a = surface.tip(edge);
            Vec3 b = surface.tip(edge + 1);
            Vec3 outerA = point.add(a.scale(radius - stroke));
            Vec3 outerB = point.add(b.scale(radius - stroke));
            Vec3 sideA = a.scale(stroke + pad);
            Vec3 sideB = b.scale(stroke + pad);
            // Edges 0, 2 and 4 use mid and edges 1 and 3 use edgeColor, so edges 4 and 0 share a
            // color.
            int core = edge % 2 == 0 ? mid : edgeColor;
            int tint = SoftGlow.tint(core, alpha);
            SanaeWind.glowRibbon(pose, consumer, procedural, outerA, outerB, sideA, sideB,
                    normal, tint, tint);
        }
    }

    private static void star(PoseStack.Pose pose, VertexConsumer consumer, boolean procedural,
            Vec3 point, SanaeBulletEntity.Frame surface, Vec3 normal, double radius, double inner,
            int alpha, double ticks, boolean red) {
        // fill rises from 0 at tick 0.2 to 1 at tick 6.2. It reaches the shader quantized to an
        // integer from 0 to 4096.
        double fill = Math.clamp((ticks - 0.2) / 6.0, 0.0, 1.0);
        int progress = (int) Math.round(fill * 4096.0);
        int white = SoftGlow.tint(0xFFFFFF, alpha);
        Palette palette = red ? SCARLET : JADE;
        for (int edge = 0; edge < 5; edge++) {
            Vec3 a = surface.tip(edge);
            Vec3 b = surface.tip(edge + 1);
            if (procedural) {
                // Each edge becomes one quad covering the band: outer a, outer b, inner b, inner
                // a. impactVertex multiplies each unit vector by radius, so the inner corners land
                // at inner × radius.
                impactVertex(pose, consumer, point, surface, normal, a, radius, progress, red, white);
                impactVertex(pose, consumer, point, surface, normal, b, radius, progress, red, white);
                impactVertex(pose, consumer, point, surface, normal, b.scale(inner), radius, progress, red, white);
                impactVertex(pose, consumer, point, surface, normal, a.scale(inner), radius, progress, red, white);
            } else {
                fallbackFace(pose, consumer, point, surface, normal, a, b, radius, inner, alpha, fill, ticks, palette);
                surfaceStars(pose, consumer, point, a.scale(radius), b.scale(radius), normal,
                        inner, ticks, alpha, edge, palette.light(), palette.body());
            }
        }
    }

    /**
     * Splits an edge into 16 steps and builds two quad strips: from the outer rim to a middle
     * depth, and from that depth to the inner edge. The tints of one step are carried over to the
     * next, so each boundary is colored once. With inner 0.53 the middle depth is 0.765.
     */
    private static void fallbackFace(PoseStack.Pose pose, VertexConsumer consumer, Vec3 point,
            SanaeBulletEntity.Frame surface, Vec3 normal, Vec3 a, Vec3 b, double radius, double inner,
            int alpha, double fill, double ticks, Palette palette) {
        final int rings = 16;
        double glow = (1.0 + inner) * 0.5;
        Vec3 last = a;
        int outerPrevious = fallbackTint(a, surface, 1.0, fill, ticks, alpha, palette);
        int glowPrevious = fallbackTint(a, surface, glow, fill, ticks, alpha, palette);
        int innerPrevious = fallbackTint(a, surface, inner, fill, ticks, alpha, palette);
        for (int step = 1; step <= rings; step++) {
            Vec3 current = a.lerp(b, step / (double) rings);
            int outerCurrent = fallbackTint(current, surface, 1.0, fill, ticks, alpha, palette);
            int glowCurrent = fallbackTint(current, surface, glow, fill, ticks, alpha, palette);
            int innerCurrent = fallbackTint(current, surface, inner, fill, ticks, alpha, palette);
            Vec3 previousMiddle = point.add(last.scale(radius * glow));
            Vec3 currentMiddle = point.add(current.scale(radius * glow));
            SanaeWind.quad(pose, consumer, point.add(last.scale(radius)),
                    point.add(current.scale(radius)), currentMiddle, previousMiddle,
                    outerPrevious, outerCurrent, glowCurrent, glowPrevious, normal);
            SanaeWind.quad(pose, consumer, previousMiddle, currentMiddle,
                    point.add(current.scale(radius * inner)), point.add(last.scale(radius * inner)),
                    glowPrevious, glowCurrent, innerCurrent, innerPrevious, normal);
            last = current;
            outerPrevious = outerCurrent;
            glowPrevious = glowCurrent;
            innerPrevious = innerCurrent;
        }
    }

    private static void impactVertex(PoseStack.Pose pose, VertexConsumer consumer, Vec3 center,
            SanaeBulletEntity.Frame surface, Vec3 normal, Vec3 unit, double radius, int fill, boolean red,
            int color) {
        // Places the vertex on the rim, but passes the frame coordinates of the unscaled unit
        // vector. The shader therefore sees positions in units of the star radius.
        center = center.add(unit.scale(radius));
        SanaeRadiance.impactVertex(pose, consumer, center, normal, unit.dot(surface.right()),
                unit.dot(surface.up()), fill, red, color);
    }

    private static int fallbackTint(Vec3 unit, SanaeBulletEntity.Frame surface, double depth, double fill,
            double ticks, int alpha, Palette palette) {
        // Scaling by depth gives the same direction different pattern coordinates at the outer,
        // middle and inner depths.
        double x = unit.dot(surface.right()) * depth;
        double y = unit.dot(surface.up()) * depth;
        double time = ticks * 0.09;
        double px = x * 4.3 + 0.69 * Math.sin(y * 5.4 - time);
        double py = y * 4.3 + 0.82 * Math.cos(x * 4.5 + time);
        double embers = Math.sin(px * 1.27 + Math.cos(py * 1.02 + time))
                * Math.cos(py * 0.89 - time * 0.73);
        // embers lies in -1..1, so the base mix factor lies in 0.03..0.81.
        int base = HisouElectricStyle.mix(palette.shadow(), palette.body(), 0.42 + 0.39 * embers);
        double creeping = Math.sin(px * 1.89 + 1.55 * Math.sin(py * 1.34 - time));
        double ink = Math.sin(py * 1.86 - 1.38 * Math.cos(px * 1.42 + time));
        // filament is 1 where |creeping + 0.64·ink| ≤ 0.07 and falls to 0 at 0.45, which leaves
        // thin bright veins.
        double filament = 1.0 - Math.clamp((Math.abs(creeping + 0.64 * ink) - 0.07) / 0.38, 0.0, 1.0);
        double start = 0.84 * x + 0.54 * y;
        // The band moves along the direction (0.84, 0.54), from -1.32 at fill 0 to 1.32 at fill 1.
        // It is full within 0.12 of the band and zero beyond 0.49.
        double front = 1.0 - Math.clamp((Math.abs(start - (fill * 2.64 - 1.32)) - 0.12) / 0.37, 0.0, 1.0);
        int hot = HisouElectricStyle.mix(palette.light(), palette.flare(), 0.42 + 0.35 * creeping);
        // The hot color can be mixed in by at most 0.77, which needs filament 1 and a full front.
        int color = HisouElectricStyle.mix(base, hot, filament * (0.49 + 0.28 * front));
        return SoftGlow.tint(color, alpha);
    }

    private static void surfaceStars(PoseStack.Pose pose, VertexConsumer consumer, Vec3 center,
            Vec3 a, Vec3 b, Vec3 normal, double inner, double ticks, int alpha, int edgeIndex,
            int glow, int star) {
        // a and b are already scaled by the radius. Sparkles are skipped once the band is too thin
        // to hold them.
        double size = a.length() * 0.309 * (1.0 - inner);
        if (size < 0.013) return;
        Vec3 along = b.subtract(a).normalize();
        Vec3 across = normal.cross(along);
        for (int index = 0; index < 3; index++) {
            // Each sparkle cycles roughly every 19.6 ticks (1 / 0.051). The phases are staggered
            // by a third per index and 0.167 per edge. For index 1 on edge 2 at tick 0, progress
            // is 0.333 + 0.334 = 0.667.
            double progress = (index * 0.333 + edgeIndex * 0.167 + ticks * 0.051) % 1.0;
            double centerOffset = 0.16 + progress * 0.68;
            // Keeps each sparkle between 16% and 84% of the edge at the band's middle depth,
            // lifted 0.004 off the sheet.
            Vec3 position = center.add(a.lerp(b, centerOffset).scale((1.0 + inner) * 0.5))
                    .add(normal.scale(0.004));
            double cardSize = Math.min(0.025 + index * 0.008, size * 0.25);
            // The sine is 0 at both ends of a cycle, so sparkles fade in and out without popping.
            int fade = (int) (alpha * 0.81 * Math.sin(Math.PI * progress));
            SanaeWind.shard(pose, consumer, position, along.scale(cardSize * 1.42),
                    across.scale(cardSize), index == 1 ? star : glow, fade, normal);
        }
    }

    /**
     * Draws the expanding impact rings; a positive glow draws their wider halo instead.
     */
    private static void rings(PoseStack.Pose pose, VertexConsumer consumer, boolean allowSoftGlow,
            Vec3 center, SanaeBulletEntity.Frame surface, Vec3 hitNormal, double radius, double ticks,
            double phase, boolean red, boolean firstScarlet, boolean close, double glow,
            int light, int mid, int edge) {
        boolean soft = allowSoftGlow;
        boolean bloomTransition = glow > 0.0;
        double presence = firstScarlet ? firstScarletFade(ticks) : 1.0;
        if (presence <= 0.0) return;
        double visualRadius = firstScarlet ? radius * 1.16 : radius;
        // The first scarlet variant draws 5 layers, red 4 and jade 3. Unless close is set, it is
        // capped at 3.
        int layers = firstScarlet ? 5 : red ? 4 : 3;
        if (!close) layers = Math.min(layers, 3);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        for (int layer = 0; layer < layers; layer++) {
            double delay = layer * (red ? 0.85 : 0.65);
            double length = (firstScarlet ? 9.5 : red ? 12.5 : 10.0) + layer * 1.25;
            // Each layer starts after its delay and lives for its own length. For red layer 1, the
            // delay is 0.85 and the length 13.75, so it shows from tick 0.85 to about 14.6.
            double age = (ticks - delay) / length;
            if (age < 0.0 || age >= 1.0) continue;
            double plane = phase + layer * 2.135;
            // The third ring lies level in the world instead of around the hit normal.
            boolean guidingRing = layer == 2;
            Vec3 right = guidingRing ? new Vec3(Math.cos(plane), 0.0, Math.sin(plane))
                    : SanaeWind.radial(surface.right(), surface.up(), plane);
            Vec3 guidingUp = guidingRing ? up : hitNormal;
            Vec3 sideways = guidingUp.cross(right);
            // Even layers tip by about +0.57 rad and odd layers by about -0.87 rad, with a wobble
            // of ±0.18 from plane. The level ring (layer 2) is not tipped.
            double dip = guidingRing ? 0.0
                    : (layer % 2 == 0 ? 0.57 : -0.87) + 0.18 * Math.sin(plane);
            Vec3 side = sideways.scale(Math.cos(dip)).add(guidingUp.scale(Math.sin(dip)));
            Vec3 outward = right.cross(side);
            // Each layer is lifted 0.035 further along the hit normal.
            Vec3 origin = center.add(hitNormal.scale(layer * 0.035));
            // The radius grows from 0.22 + 0.035·layer to 1.14 + 0.098·layer times visualRadius as
            // age goes to 1.
            double ringRadius = visualRadius * (0.22 + layer * 0.035
                    + (0.92 + 0.063 * layer) * easeOut(age));
            double width = visualRadius * (layer == 2 ? 0.076 : 0.128) * Math.pow(1.0 - age, 0.93);
            // easeOut(age × 9) completes by age 1/9, which brings the ring from 73% to full alpha
            // early. The (1 - age) terms then drive both alpha and width to 0 at the end of the
            // layer's life.
            int compactAlpha = (int) ((red ? 255 : 247) * (0.73 + 0.27 * easeOut(age * 9.0))
                    * Math.pow(1.0 - age, 1.23) * presence);
            // Layers take the colors light, edge and mid in turn.
            int color = layer % 3 == 0 ? light : layer % 3 == 1 ? edge : mid;
            // The level ring is a full circle, while the others are open arcs covering 83% (even
            // layers) or 91% (odd layers) of a turn.
            double span = guidingRing ? Math.PI * 2.0 : Math.PI * 2.0 * (0.83 + 0.08 * (layer % 2));
            double offset = plane + (layer % 2 == 0 ? 0.28 : -0.29) * age;
            int segments = close ? 32 : 20;
            if (bloomTransition) {
                // Halo arcs are doubled in width and dimmed by 8% per layer.
                int compact = (int) (compactAlpha * (red ? 0.72 : 0.66)
                        * glow * (1.0 - 0.08 * layer));
                SanaeWind.glowArc(pose, consumer, allowSoftGlow, origin, right, side, outward,
                        ringRadius, width * 2.05, offset, span, color, compact, segments);
            } else {
                SanaeWind.arc(pose, consumer, soft, origin, right, side, outward, ringRadius,
                        width, offset, span, color, compactAlpha, segments);
            }
        }
    }

    /**
     * Cubic ease-out with its input clamped to 0..1, giving for example 0 → 0, 0.5 → 0.875 and 1 →
     * 1.
     */
    private static double easeOut(double value) {
        double t = 1.0 - Math.clamp(value, 0.0, 1.0);
        return 1.0 - t * t * t;
    }

    private SanaeStellarImpact() {}
}
