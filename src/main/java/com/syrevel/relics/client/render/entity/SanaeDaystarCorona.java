/*
 * Builds a billboarded corona of fading strokes around the origin for one frame. around() pours
 * several stroke populations into a single Geometry: the repeating clusters, arcs and skimmers,
 * and optionally convergence toward a preparing outlet, a discharge spray at a fired outlet and
 * convergence toward the centre while compressing. burst() draws a separate outward spray. Every
 * timing, direction and size comes from SanaeWind.noise keyed by the seed and a per-slot salt, so
 * the same seed and age redraw the same picture without stored state. Geometry keeps Segment
 * records and submits them once, as an optional glow pass for afterimage segments and a solid pass
 * for all of them.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.entity.SanaeBulletEntity;
import com.syrevel.relics.skill.SanaeDaystarRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.phys.Vec3;

/**
 * A spherical corona of short-lived energy strokes around the origin. Structure comes in
 * four populations:
 * <ul>
 *   <li>RADIAL CLUSTERS — small bursts of radial streaks erupting around a random anchor
 *       direction and sliding outward.</li>
 *   <li>ELECTRIC ARCS — jagged bolts laid over the shell, each with a short forked branch
 *       ending in a needle.</li>
 *   <li>SKIMMERS — needles orbiting the shell tangentially, each trailed by a fainter wake.</li>
 *   <li>CONVERGING NEEDLES — needles drawn in towards a preparing outlet or, while
 *       compressing, towards the centre.</li>
 * </ul>
 * Every stroke fades to a transparent tail.
 */
final class SanaeDaystarCorona {
    /**
     * Spacing angle in radians; stepping by it places successive streaks around an anchor so that
     * neighbours do not line up.
     */
    private static final double GOLDEN_ANGLE = 2.399963229728653;
    private static final int BLUE = 0x76B9FF;

    /**
     * The stride argument is the loop step for streaks, arcs, skimmers and needles, so larger
     * values draw proportionally fewer strokes.
     */
    static void around(SubmitNodeCollector queue, PoseStack pose, SoftGlow.Billboard view,
                       double age, double radius, double thickness, double alpha, double compression,
                       SanaeDaystarHover.Outlet preparing, SanaeDaystarHover.Outlet fired, int seed,
                       boolean performance, int stride) {
        // Faint or tiny coronas draw nothing at all, not even the outlet or compression effects.
        if (alpha < 0.02 || radius < 0.13) return;
        Geometry mesh = new Geometry(view);
        // Compression arrives in ticks; dividing by COMPRESSION_TICKS and smoothing gives the
        // factor that brightens clusters and arcs and speeds skimmers.
        double amount = SanaeDaystarRules.smooth(compression / SanaeDaystarRules.COMPRESSION_TICKS);
        radialClusters(mesh, age, radius, alpha, amount, seed, performance, stride);
        arcs(mesh, age, radius, alpha, amount, seed, performance, stride);
        skimmers(mesh, age, radius, alpha, amount, seed, performance, stride);
        // The seed offsets give each extra population its own noise stream, so its needles do not
        // copy those of the base populations.
        if (preparing != null) {
            converge(mesh, preparing.center(), preparing.axis(), thickness, preparing.time(),
                    alpha, seed + 3709, performance ? 24 : 13, stride);
        }
        // The discharge spray plays only while the fired outlet's time is under 2.55; dividing by
        // 2.55 turns that span into a 0 to 1 progress, e.g. time 1.275 gives 0.5.
        if (fired != null && fired.time() < 2.55) {
            double discharge = fired.time() / 2.55;
            radialCluster(mesh, fired.axis(), radius, discharge, alpha, seed + 6891,
                    performance ? 13 : 8, stride);
        }
        // Passing Vec3.ZERO with no bias makes these needles fall straight into the centre, timed
        // by the compression fraction.
        if (compression > 0) {
            converge(mesh, Vec3.ZERO, null, thickness, compression / SanaeDaystarRules.COMPRESSION_TICKS,
                    alpha, seed + 8153, performance ? 58 : 30, stride);
        }
        // Submission comes after every population so all strokes share one pair of passes.
        mesh.submit(queue, pose);
    }

    /**
     * Radial streaks streaming outward from the centre and fading out, drawn for a short
     * time after the corona ends.
     */
    static void burst(SubmitNodeCollector queue, PoseStack pose, SoftGlow.Billboard view,
                      double age, int seed, boolean performance, int stride) {
        // Nothing is drawn from age 10 on.
        if (age >= 10.0) return;
        Geometry mesh = new Geometry(view);
        int count = performance ? 76 : 42;
        for (int i = 0; i < count; i += stride) {
            // Each streak gets its own salt spacing, so its seven noise draws (salt to salt+6)
            // stay distinct.
            int salt = 9137 + i * 23;
            // Streaks with i % 4 == 0 start at once; the others are held back by a noise-scaled
            // delay that grows with i % 4.
            double delay = (i % 4) * 0.43 * SanaeWind.noise(seed, salt);
            // local is the streak's own 0 to 1 progress over a lifetime of 4.0 plus up to 4.8
            // times a noise value; outside that window the streak is skipped.
            double local = (age - delay) / (4.0 + 4.8 * SanaeWind.noise(seed, salt + 1));
            if (local < 0.0 || local >= 1.0) continue;
            // Ease-out travel from 0.48: the factor 1 - (1 - local)^2.8 is already about 0.86 at
            // local 0.5, so streaks fly out fast and then slow.
            double distance = 0.48 + (6.3 + 8.6 * SanaeWind.noise(seed, salt + 2))
                    * (1.0 - Math.pow(1.0 - local, 2.8));
            // The length grows in quickly through smooth(local * 9) and shrinks to 40 % of its
            // size by the end of life.
            double length = (1.1 + 2.4 * SanaeWind.noise(seed, salt + 3))
                    * SanaeDaystarRules.smooth(local * 9.0) * (1.0 - 0.6 * local);
            Vec3 direction = direction(seed, salt + 4);
            // The tail is clamped to at least 0.16 from the centre, so a long streak never reaches
            // back through the origin.
            Vec3 tail = direction.scale(Math.max(0.16, distance - length));
            Vec3 head = direction.scale(distance);
            // Every third streak is flagged as an afterimage and so also gets the wide glow pass.
            mesh.needle(tail, head, null,
                    0.045 + 0.098 * SanaeWind.noise(seed, salt + 6), color(i),
                    (int) (250 * pulse(local)), i % 3 == 0);
        }
        mesh.submit(queue, pose);
    }

    private static void radialClusters(Geometry mesh, double age, double radius, double alpha,
                                       double compression, int seed, boolean performance, int stride) {
        // Every cluster slot is visited, because stride thins only the streaks inside each
        // cluster.
        int clusters = performance ? 15 : 9;
        for (int slot = 0; slot < clusters; slot += 1) {
            int salt = 391 + slot * 59;
            // This cycle length and the phase noise at salt + 1 use the unshifted salt, so a
            // slot's rhythm stays fixed across repetitions.
            double cycle = 8.0 + 6.0 * SanaeWind.noise(seed, salt);
            // lane is the fraction of the current cycle, offset per slot by noise, and period
            // counts whole cycles completed.
            double lane = (age / cycle + SanaeWind.noise(seed, salt + 1)) % 1.0;
            int period = (int) (age / cycle + SanaeWind.noise(seed, salt + 1));
            // Shifting the salt by the period gives every repetition a new anchor direction and
            // shape while keeping the slot's timing.
            salt += period * 1117;
            // lane * cycle is the time into the cycle, divided by the active duration; with a
            // cycle of 11 and a duration of 3.25 the cluster shows for the first 3.25 units and is
            // skipped for the rest.
            double local = lane * cycle / (2.5 + 1.5 * SanaeWind.noise(seed, salt + 2));
            if (local >= 1.0) continue;
            Vec3 origin = direction(seed, salt + 3);
            radialCluster(mesh, origin, radius, local,
                    alpha * (0.88 + 0.21 * compression), seed ^ salt, performance ? 8 : 6, stride);
        }
    }

    /**
     * Draws one burst of streaks around the origin direction, using local as its 0 to 1 progress;
     * around() also calls it for the fired outlet's discharge.
     */
    private static void radialCluster(Geometry mesh, Vec3 origin, double radius, double local,
                                      double alpha, int seed, int streaks, int stride) {
        SanaeBulletEntity.Frame frame = SanaeBulletEntity.Frame.along(origin);
        // Ease-out emergence, e.g. local 0.5 gives 1 - 0.25 = 0.75.
        double emergence = 1.0 - (1.0 - local) * (1.0 - local);
        for (int i = 0; i < streaks; i += stride) {
            int salt = i * 17;
            double angle = i * GOLDEN_ANGLE + 0.54 * SanaeWind.noise(seed, salt);
            double spread = 0.06 + 0.38 * SanaeWind.noise(seed, salt + 1);
            // Each streak direction is the anchor tilted by spread within the frame's right/up
            // plane and then renormalised.
            Vec3 direction = origin.add(SanaeWind.radial(frame.right(), frame.up(), angle)
                    .scale(spread)).normalize();
            // Streaks start just outside the shell (1.02 radius plus noise) and slide outward as
            // emergence grows.
            double start = radius * (1.02 + 0.25 * SanaeWind.noise(seed, salt + 2)
                    + emergence * (0.23 + 0.56 * SanaeWind.noise(seed, salt + 3)));
            // Length, width and the start offset all scale with radius, so the cluster keeps its
            // proportions at any corona size.
            double length = radius * (0.19 + 0.66 * SanaeWind.noise(seed, salt + 4))
                    * (0.48 + 0.52 * emergence) * (1.0 - 0.35 * local);
            // The per-streak noise keeps the brightness between 65 % and 100 % of the pulse-scaled
            // alpha.
            int fade = (int) (255 * pulse(local) * alpha
                    * (0.65 + 0.35 * SanaeWind.noise(seed, salt + 5)));
            mesh.needle(direction.scale(start - length), direction.scale(start), null,
                    radius * (0.013 + 0.028 * SanaeWind.noise(seed, salt + 6)),
                    color(i + seed), fade, i % 3 == 0);
        }
    }

    private static void arcs(Geometry mesh, double age, double radius, double alpha,
                             double compression, int seed, boolean performance, int stride) {
        int arcs = performance ? 14 : 8;
        // Each arc repeats on its own noisy cycle; shifting the salt by period * 4099 makes each
        // repetition pick a new place on the shell.
        for (int slot = 0; slot < arcs; slot += stride) {
            int salt = 2113 + slot * 61;
            double cycle = 6.0 + 4.9 * SanaeWind.noise(seed, salt);
            double lane = (age / cycle + SanaeWind.noise(seed, salt + 1)) % 1.0;
            int period = (int) (age / cycle + SanaeWind.noise(seed, salt + 1));
            salt += period * 4099;
            double local = lane * cycle / (2.2 + 1.9 * SanaeWind.noise(seed, salt + 2));
            if (local >= 1.0) continue;
            Vec3 origin = direction(seed, salt + 3);
            // axis is a random direction in the frame's plane and zigzag = origin × axis is the
            // sideways push used for the jagged offsets.
            SanaeBulletEntity.Frame frame = SanaeBulletEntity.Frame.along(origin);
            Vec3 axis = SanaeWind.radial(frame.right(), frame.up(),
                    Math.PI * 2.0 * SanaeWind.noise(seed, salt + 5));
            Vec3 zigzag = origin.cross(axis);
            // placement sets the bolt's angular half-span; its points sweep from -placement to
            // +placement.
            double placement = 0.24 + 0.47 * SanaeWind.noise(seed, salt + 6);
            int points = performance ? 6 : 4;
            Vec3[] bolt = new Vec3[points + 1];
            // The bolt has points + 1 vertices, so both ends are included.
            for (int point = 0; point <= points; point += 1) {
                double along = point / (double) points;
                // The arch is zero at both ends and 1 at the middle; it scales both the sideways
                // jag and the outward bulge.
                double arch = Math.sin(Math.PI * along);
                // Alternating the sign from one point to the next gives the zigzag, and the small
                // time-varying sine makes the bolt flicker.
                double sign = point % 2 == 0 ? 1.0 : -1.0;
                double amplitude = sign * (0.045 + 0.104 * SanaeWind.noise(seed, salt + 11 + point))
                        + 0.018 * Math.sin(age * 2.1 + point * 2.4);
                // Each vertex is swept along the span, pushed sideways by the jag and then
                // renormalised and set at 1.018 to 1.133 radius plus noise, so the middle bows off
                // the shell.
                Vec3 position = SanaeWind.radial(origin, axis, (along * 2.0 - 1.0) * placement)
                        .add(zigzag.scale(arch * amplitude)).normalize()
                        .scale(radius * (1.018 + 0.115 * arch
                                + 0.055 * SanaeWind.noise(seed, salt + 23 + point)));
                bolt[point] = position;
            }
            // Brightness rises with the compression factor, from 0.85 to 1.06 of the pulse-scaled
            // alpha.
            int fade = (int) (256 * pulse(local) * alpha * (0.85 + 0.21 * compression));
            double thickness = radius * (0.010 + 0.011 * SanaeWind.noise(seed, salt + 31));
            mesh.polyline(bolt, thickness, slot % 3 == 0 ? 0xE5F7FF : (slot % 3 == 1 ? BLUE : 0xA9E9FF),
                    fade, true);
            // Short forked branch from the middle of the bolt.
            int fork = points / 2;
            // Even slots fork to one side and odd slots to the other.
            double side = slot % 2 == 0 ? 1.0 : -1.0;
            Vec3 joint = bolt[fork];
            // The branch is two steps, sideways and then along the axis, ending in a needle that
            // carries on in the same direction at 4/5 and then 2/3 of the bolt's alpha.
            Vec3 zenith = joint.add(zigzag.scale(radius * 0.16 * side)).add(axis.scale(radius * 0.13));
            Vec3 tip = zenith.add(zigzag.scale(radius * 0.09 * side)).add(axis.scale(radius * 0.14));
            mesh.polyline(new Vec3[]{joint, zenith, tip}, thickness * 0.61,
                    slot % 2 == 0 ? 0xC8D8FF : 0xA9E9FF, fade * 4 / 5, false);
            mesh.needle(tip, tip.add(axis.scale(radius * 0.18))
                    .add(zigzag.scale(radius * 0.073 * side)), null,
                    thickness * 0.56, 0xE5F7FF, fade * 2 / 3, false);
        }
    }

    private static void skimmers(Geometry mesh, double age, double radius, double alpha,
                                 double compression, int seed, boolean performance, int stride) {
        // Each skimmer has its own cycle; shifting the salt by period * 6491 gives every pass a
        // new orbit.
        int skimmers = performance ? 39 : 23;
        for (int slot = 0; slot < skimmers; slot += stride) {
            int salt = 4627 + slot * 19;
            double cycle = 8.5 + 7.2 * SanaeWind.noise(seed, salt);
            double lane = (age / cycle + SanaeWind.noise(seed, salt + 1)) % 1.0;
            int period = (int) (age / cycle + SanaeWind.noise(seed, salt + 1));
            salt += period * 6491;
            double local = lane * cycle / (3.1 + 5.2 * SanaeWind.noise(seed, salt + 7));
            if (local >= 1.0) continue;
            // inclination is the orbit's pole; heading and tangent are built in the frame's plane
            // around it.
            Vec3 inclination = direction(seed, salt + 2);
            SanaeBulletEntity.Frame frame = SanaeBulletEntity.Frame.along(inclination);
            // Even slots orbit one way and odd slots the other.
            double direction = slot % 2 == 0 ? 1.0 : -1.0;
            // The orbit angle advances with local and turns faster while compressing, from 1.18 up
            // to 1.85 radians over a pass.
            double angle = SanaeWind.noise(seed, salt + 4) * Math.PI * 2.0
                    + direction * local * (1.18 + 0.67 * compression);
            Vec3 heading = SanaeWind.radial(frame.right(), frame.up(), angle);
            // The tangent is a quarter turn ahead in the direction of travel, so the needle points
            // where the skimmer is moving.
            Vec3 tangent = SanaeWind.radial(frame.right(), frame.up(), angle + direction * Math.PI / 2.0);
            // The local² term lets skimmers drift outward late in their pass, by up to 0.24
            // radius.
            double distance = radius * (1.1 + 0.44 * SanaeWind.noise(seed, salt + 5)
                    + 0.24 * local * local);
            Vec3 center = heading.scale(distance);
            double length = radius * (0.16 + 0.49 * SanaeWind.noise(seed, salt + 6));
            // grip is the face hint for needle; it turns with age in the orbit direction and uses
            // salt as its angle offset, so each skimmer's ribbon twists at its own phase.
            Vec3 grip = SanaeWind.radial(heading, inclination, age * 0.31 * direction + salt);
            int fade = (int) (243 * alpha * pulse(local));
            int color = color(slot + 1);
            double width = radius * (0.026 + 0.044 * SanaeWind.noise(seed, salt + 8));
            // The needle reaches 0.61 of its length behind the centre and 0.39 ahead.
            mesh.needle(center.subtract(tangent.scale(length * 0.61)),
                    center.add(tangent.scale(length * 0.39)), grip, width, color, fade, slot % 4 == 0);
            // The wake starts 0.9 length behind the centre and is pulled inward by one width, then
            // trails 0.38 length at half width and 3/5 alpha.
            Vec3 wake = center.subtract(tangent.scale(length * 0.9)).subtract(heading.scale(width));
            mesh.needle(wake.subtract(tangent.scale(length * 0.38)), wake, grip, width * 0.48,
                    slot % 3 == 0 ? 0xE5F7FF : color, fade * 3 / 5, false);
        }
    }

    /**
     * radius here is the caller's thickness; it sets the starting distance, the sideways bow and
     * the needle width.
     */
    private static void converge(Geometry mesh, Vec3 center, Vec3 bias, double radius, double age,
                                 double alpha, int seed, int needles, int stride) {
        for (int i = 0; i < needles; i += stride) {
            int salt = 7223 + i * 19;
            // Each needle waits up to 0.34 times a noise value and then runs for 0.53 plus up to
            // 0.13 times a noise value.
            double local = (age - 0.34 * SanaeWind.noise(seed, salt))
                    / (0.53 + 0.13 * SanaeWind.noise(seed, salt + 1));
            // Both ends are excluded, so a needle has vanished by the time it reaches the target.
            if (local <= 0.0 || local >= 1.0) continue;
            Vec3 direction = direction(seed, salt + 2);
            // With a bias, directions are pulled toward the outlet axis, so needles gather on that
            // side of the shell.
            if (bias != null) {
                direction = direction.add(bias.scale(0.86)).normalize();
            }
            double distance = radius * (1.32 + 0.79 * SanaeWind.noise(seed, salt + 4));
            Vec3 start = direction.scale(distance);
            // Without a bias the sideways bow uses the frame's right vector; with one it bends
            // around the line to the outlet.
            Vec3 zigzag = bias == null
                    ? SanaeBulletEntity.Frame.along(direction).right()
                    : direction.cross(center).normalize();
            // The tail follows the same path 0.12 to 0.26 behind the head and is clamped at 0, so
            // the needle stretches out of its start point.
            Vec3 head = convergePoint(start, center, zigzag, radius, local);
            Vec3 tail = convergePoint(start, center, zigzag, radius,
                    Math.max(0.0, local - 0.12 - 0.14 * SanaeWind.noise(seed, salt + 8)));
            int fade = (int) (255 * alpha * pulse(local));
            mesh.needle(tail, head, null, radius * (0.013 + 0.023 * SanaeWind.noise(seed, salt + 7)),
                    color(i), fade, i % 3 == 0);
        }
    }

    /**
     * Eases toward the centre by local², e.g. a quarter of the way at local 0.5, where the
     * sin(π·local) bow is at its full 0.2 radius; the bow is zero at both ends.
     */
    private static Vec3 convergePoint(Vec3 start, Vec3 center, Vec3 zigzag, double radius, double local) {
        return start.lerp(center, local * local).add(zigzag.scale(radius * 0.2 * Math.sin(Math.PI * local)));
    }

    /**
     * height = 2n - 1 and span = sqrt(1 - height²) keep the result at unit length; a noise of 0.5
     * gives height 0 and a horizontal direction.
     */
    private static Vec3 direction(int seed, int salt) {
        double height = 2.0 * SanaeWind.noise(seed, salt) - 1.0;
        double angle = Math.PI * 2.0 * SanaeWind.noise(seed, salt + 1);
        double span = Math.sqrt(1.0 - height * height);
        return new Vec3(span * Math.cos(angle), height, span * Math.sin(angle));
    }

    private static int color(int slot) {
        // The & 7 keeps the index in 0 to 7 even for the negative slots that i + seed can produce;
        // only 6 reaches the default.
        return switch (slot & 7) {
            case 0, 4, 7 -> 0xE5F7FF;
            case 1, 5 -> 0xA9E9FF;
            case 2 -> 0xC8D8FF;
            case 3 -> BLUE;
            default -> 0xFFFFFF;
        };
    }

    /**
     * The rise term's input reaches 1 at local ≈ 0.11, and the fall term's input runs from 0 at
     * local 0.14 to 1 at local 1, so strokes flash in and then fade out slowly.
     */
    private static double pulse(double local) {
        return SanaeDaystarRules.smooth(local * 9.0)
                * (1.0 - SanaeDaystarRules.smooth((local - 0.14) / 0.86));
    }

    /**
     * One tapered ribbon piece: the width vectors and alphas are given at each end, and afterimage
     * flags it for the glow pass.
     */
    private record Segment(Vec3 tail, Vec3 head, Vec3 tailWidth, Vec3 headWidth, int color,
                           int tailAlpha, int headAlpha, boolean afterimage) {
    }

    private static final class Geometry {
        /**
         * The view normal is cached, so every ribbon edge is set against the same camera-facing
         * plane.
         */
        private final Vec3 normal;
        private final List<Segment> segments = new ArrayList<>();

        Geometry(SoftGlow.Billboard view) {
            normal = view.normal();
        }

        void needle(Vec3 tail, Vec3 head, Vec3 faceHint, double thickness, int color,
                    int alpha, boolean afterimage) {
            // Needles are dropped when too faint (alpha under 7) or shorter than about 0.03
            // (squared length under 0.001).
            if (alpha < 7 || tail.distanceToSqr(head) < 0.001) return;
            // Ribbon faces the viewer unless a face hint tilts it; two tapered halves meet
            // at a bright shoulder.
            Vec3 axis = head.subtract(tail);
            // The edge is perpendicular to both the stroke and the view normal, so the ribbon lies
            // flat toward the viewer.
            Vec3 edge = axis.cross(normal).normalize();
            if (faceHint != null) {
                Vec3 direction = axis.normalize();
                // The hint is projected onto the plane across the stroke, then blended with the
                // screen edge; the sign is chosen so the two do not cancel.
                Vec3 face = faceHint.subtract(direction.scale(faceHint.dot(direction))).normalize();
                edge = face.dot(edge) >= 0.0 ? face.add(edge.scale(0.42)) : face.subtract(edge.scale(0.42));
                edge = edge.normalize();
            }
            // This stops a zero edge when the stroke points along the view normal.
            if (edge.lengthSqr() < 1.0E-8) return;
            edge = edge.scale(thickness);
            // The shoulder sits at 68 % of the way to the head.
            Vec3 midpoint = tail.lerp(head, 0.68);
            // The width and alpha are zero at the tail, full at the shoulder and zero again at the
            // head.
            segments.add(new Segment(tail, midpoint, Vec3.ZERO, edge, color, 0, alpha, afterimage));
            segments.add(new Segment(midpoint, head, edge, Vec3.ZERO, color, alpha, 0, afterimage));
        }

        /**
         * Needs at least two vertices to add anything; each vertex's width and alpha become the
         * start of the next segment.
         */
        void polyline(Vec3[] vertices, double thickness, int color, int alpha, boolean afterimage) {
            if (alpha < 7) return;
            Vec3 previousEdge = Vec3.ZERO;
            int previousAlpha = 0;
            for (int i = 1; i < vertices.length; i += 1) {
                double progress = i / (double) (vertices.length - 1);
                // The tangent is a central difference between neighbours, clamped to the last
                // vertex at the end.
                Vec3 tangent = vertices[Math.min(i + 1, vertices.length - 1)]
                        .subtract(vertices[i - 1]);
                // The taper is sin(π·progress), full at the middle and zero at the last vertex,
                // e.g. the third of five vertices gets full width.
                double taper = Math.sin(Math.PI * progress);
                Vec3 edge = tangent.cross(normal).normalize().scale(thickness * taper);
                // The final vertex fades to zero; the others keep 46 % to 100 % of alpha as the
                // taper grows.
                int tailAlpha = i == vertices.length - 1 ? 0 : (int) (alpha * (0.46 + 0.54 * taper));
                segments.add(new Segment(vertices[i - 1], vertices[i], previousEdge, edge, color,
                        previousAlpha, tailAlpha, afterimage));
                previousEdge = edge;
                previousAlpha = tailAlpha;
            }
        }

        void submit(SubmitNodeCollector queue, PoseStack pose) {
            if (segments.isEmpty()) return;
            // The glow pass is queued at order 4, before the solid pass at order 5, and only when
            // soft glow is available.
            if (SanaeWind.hasSoftGlow()) {
                queue.order(4).submitCustomGeometry(pose, SanaeWind.glowLayer(true),
                        (last, vertices) -> render(last, vertices, true));
            }
            queue.order(5).submitCustomGeometry(pose, SanaeWind.solidLayer(),
                    (last, vertices) -> render(last, vertices, false));
        }

        private void render(PoseStack.Pose last, VertexConsumer vertices, boolean glow) {
            for (Segment segment : segments) {
                if (glow) {
                    // The glow pass draws only afterimage segments, 2.35 times wider and at 7/25
                    // of their alpha.
                    if (!segment.afterimage()) continue;
                    SoftGlow.ribbon(last, vertices, segment.tail(), segment.head(),
                            segment.tailWidth().scale(2.35), segment.headWidth().scale(2.35),
                            SoftGlow.tint(segment.color(), segment.tailAlpha() * 7 / 25),
                            SoftGlow.tint(segment.color(), segment.headAlpha() * 7 / 25));
                } else {
                    SanaeWind.ribbon(last, vertices, false, segment.tail(), segment.head(),
                            segment.tailWidth(), segment.headWidth(), normal,
                            segment.color(), segment.tailAlpha(), segment.headAlpha(), 0.0, 0.0);
                }
            }
        }
    }

    /**
     * Only static members exist, so instances are blocked.
     */
    private SanaeDaystarCorona() {
    }
}
