/*
 * Renders the moving thread streaks and solid tubes of a beam that extends from an origin along a
 * forward axis. Each seed gets a fixed set of randomly shaped thread paths, generated once and
 * kept in a small least-recently-used cache. The public draw and drawFlow both go through the
 * private draw: it first emits a support tube, then animates either the core threads or the outer
 * threads as camera-facing ribbons. drawGlow separately builds a tapered camera-facing glow strip.
 * Timing is measured from the end of HakkeroCastRules.VISUAL_CHARGE_TICKS. beamStart and beamEnd
 * define the visible span: its front grows and, after a stop, its tail retreats.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.skill.HakkeroCastRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

final class HakkeroBeamThreads {
    /**
     * angle is the position around the axis, radial is a fraction of the beam radius, run is the
     * streak length, speed is distance per tick, phase is a 0..1 offset within the cycle, and core
     * marks the even-indexed inner threads.
     */
    private record Thread(double angle, double radial, double run, double speed, double phase,
                          double width, boolean core) {
    }

    /**
     * With access order on, get moves an entry to the end, so the first key is always the least
     * recently used seed.
     */
    private static final Map<Integer, Thread[]> CACHE = new LinkedHashMap<>(64, 0.75f, true);

    /**
     * Drops every cached thread set; the next trajectories call for a seed rebuilds it from the
     * same seed.
     */
    static synchronized void clear() {
        CACHE.clear();
    }

    private static synchronized Thread[] trajectories(int seed) {
        Thread[] found = CACHE.get(seed);
        if (found != null) {
            return found;
        }
        // Seeding from the seed alone makes the same seed always produce identical threads, so a
        // cache miss rebuilds exactly what was evicted.
        Random random = new Random(seed * 99_991L);
        Thread[] result = new Thread[1764];
        for (int i = 0; i < result.length; i++) {
            boolean core = i % 2 == 0;
            result[i] = new Thread(
                    random.nextDouble() * Math.PI * 2.0,
                    core ? 0.08 + Math.pow(random.nextDouble(), 1.6) * 0.36 : 0.48 + random.nextDouble() * 0.53,
                    (core ? 16.0 : 9.0) + random.nextDouble() * (core ? 28.0 : 23.0),
                    6.0 + random.nextDouble() * 4.0,
                    random.nextDouble(),
                    (i % 9 == 0 ? 0.028 : 0.008) + random.nextDouble() * 0.018,
                    core);
        }
        // Evict the least recently used entry (access-ordered map)
        if (CACHE.size() >= 64) {
            CACHE.remove(CACHE.keySet().iterator().next());
        }
        CACHE.put(seed, result);
        return result;
    }

    static void draw(PoseStack.Pose pose, VertexConsumer buffer, Vec3 forward, Vec3 right, Vec3 up,
                     Vec3 view, int seed, double age, double stoppedAge, double length, double radius,
                     double detail, double density, Vec3 camera) {
        draw(pose, buffer, forward, right, up, view, seed, age, stoppedAge, length, radius,
                detail, density, camera, false);
    }

    static void drawFlow(PoseStack.Pose pose, VertexConsumer buffer, Vec3 forward, Vec3 right, Vec3 up,
                         Vec3 view, int seed, double age, double stoppedAge, double length,
                         double radius, double detail, double density, Vec3 camera) {
        draw(pose, buffer, forward, right, up, view, seed, age, stoppedAge, length,
                radius, detail, density, camera, true);
    }

    private static void draw(PoseStack.Pose pose, VertexConsumer buffer, Vec3 forward, Vec3 right, Vec3 up,
                             Vec3 view, int seed, double age, double stoppedAge, double length,
                             double radius, double detail, double density, Vec3 camera, boolean flow) {
        // fire counts ticks since charging ended; nothing is drawn before that.
        double fire = age - HakkeroCastRules.VISUAL_CHARGE_TICKS;
        if (fire < 0.0) {
            return;
        }
        boolean shaders = GoheiShaderCompat.usesCameraSpaceHands();
        // A negative stoppedAge means the beam is still firing, and -1 carries that on to support
        // and the born check.
        double stop = stoppedAge < 0.0 ? -1.0 : stoppedAge - HakkeroCastRules.VISUAL_CHARGE_TICKS;
        // The tube is emitted before the threads; drawFlow uses the fainter outer tube layer.
        support(pose, buffer, forward, right, up, age, fire, stop, length, radius,
                detail, shaders, flow ? 1 : 0);
        double axis = Math.clamp(camera.dot(forward), 0.0, length);
        // exposure measures the camera's distance from the nearest point on the axis: 0 within 0.7
        // radius and 1 beyond 1.05. For example, a distance equal to the radius gives 0.3 / 0.35 ≈
        // 0.86.
        double exposure = Math.clamp((camera.distanceTo(forward.scale(axis)) / radius - 0.7) / 0.35, 0.0, 1.0);
        Thread[] threads = trajectories(seed);
        // Only the first ceil(420 * density * detail) threads are considered, capped at the 1764
        // generated.
        int count = Math.min(threads.length, (int) Math.ceil(420.0 * density * detail));
        for (int i = 0; i < count; i++) {
            Thread t = threads[i];
            // draw keeps only core threads and drawFlow keeps only outer ones, because core
            // alternates with index.
            if (flow == t.core) {
                continue;
            }
            // Once the camera is outside the beam, core threads fade except every sixteenth, as do
            // inner outer threads except those with i % 8 == 1.
            double visibility = t.core ? (i % 16 == 0 ? 1.0 : 1.0 - exposure)
                    : (t.radial < 0.61 && i % 8 != 1 ? 1.0 - exposure : 1.0);
            // A fractional count fades the last thread partially: 420 * density * detail = 10.4
            // gives thread 10 a factor of 0.4.
            visibility *= Math.clamp(420.0 * density * detail - i, 0.0, 1.0);
            if (visibility <= 0.003) {
                continue;
            }
            double period = (length + t.run) / t.speed;
            // head is the streak's leading point, cycling from 0 to length + run once per period,
            // with phase staggering the threads. born is the fire time at which this cycle's head
            // left the origin.
            double head = (fire + t.phase * period) % period * t.speed;
            double born = fire - head / t.speed;
            // After a stop, no new cycle starts, but streaks already under way finish their run.
            if (stop >= 0.0 && born > stop) {
                continue;
            }
            double from = Math.max(0.0, head - t.run);
            // The (fire + 1) * speed bound keeps a thread from getting ahead of how far it could
            // have travelled since firing began.
            double to = Math.min(Math.min(length, head), (fire + 1.0) * t.speed);
            if (to <= from) {
                continue;
            }
            double distance = camera.distanceTo(forward.scale((from + to) * 0.5));
            // Distant threads get coarser steps, and segments stay between 2 and 14; e.g. a span
            // of 20 seen from 30 units uses step 3 and 7 segments.
            double step = distance > 48.0 ? 4.0 : distance > 24.0 ? 3.0 : 2.0;
            int segments = Math.clamp((int) Math.ceil((to - from) / step), 2, 14);
            Vec3 previous = point(t, from, age, radius, forward, right, up);
            for (int j = 1; j <= segments; j++) {
                double z = from + (to - from) * j / segments;
                double mid = from + (to - from) * (j - 0.5) / segments;
                Vec3 next = point(t, z, age, radius, forward, right, up);
                // The streak fades in over 1.8 units behind its head and over 2.5 units ahead of
                // its tail. fade also dims it within 8 units of the beam end and within 0.5 of the
                // origin.
                double envelope = Math.clamp((head - mid) / 1.8, 0.0, 1.0)
                        * Math.clamp((mid - (head - t.run)) / 2.5, 0.0, 1.0);
                double fade = envelope * endFade(mid, length) * Math.min(1.0, mid / 0.5);
                int color = t.core ? (shaders ? 0xDDE8F0 : 0xF5F8FA) : 0xFAFAFA;
                int alpha = (int) ((t.core ? (shaders ? 215 : 235) : (shaders ? 150 : 220))
                        * fade * visibility);
                if (alpha > 2) {
                    ribbon(pose, buffer, previous, next, view, right,
                            t.width * Math.sqrt(radius / 0.9) * (t.core ? 1.45 : 1.0),
                            color, alpha, flow,
                            (float) (mid * 0.035 - age * 0.014),
                            (float) (t.angle / (Math.PI * 2.0) + t.phase + age * 0.003));
                }
                previous = next;
            }
        }
    }

    private static Vec3 point(Thread t, double z, double age, double radius, Vec3 forward, Vec3 right, Vec3 up) {
        double phase = t.phase * Math.PI * 2.0;
        // The angle wobbles by two sine waves, and the radius follows the beam taper with a 5.5%
        // ripple; both drift over time.
        double a = t.angle
                + 0.16 * Math.sin(z * 0.48 - age * 0.25 + phase)
                + 0.08 * Math.sin(z * 0.91 - age * 0.39 - phase);
        double r = radius * t.radial * HakkeroEffects.beamTaper(z)
                * (1.0 + 0.055 * Math.sin(z * 0.7 - age * 0.31 + phase));
        return forward.scale(z)
                .add(right.scale(Math.cos(a) * r))
                .add(up.scale(Math.sin(a) * r));
    }

    private static double endFade(double z, double length) {
        // Smoothstep over the final 8 units: 1 farther back, 0 at the end; z = length - 4 gives
        // 0.5.
        double t = Math.clamp((length - z) / 8.0, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    static void drawGlow(PoseStack.Pose pose, VertexConsumer buffer, Vec3 direction,
                         double fire, double stoppedFire, double length, double radius,
                         double age, double opacity, Vec3 camera, Vec3 cameraRight) {
        double start = beamStart(fire, stoppedFire);
        double end = beamEnd(fire, length);
        if (end <= start) {
            return;
        }
        // The strip's width runs perpendicular to both the beam and camera; when those are
        // parallel, cameraRight is used instead.
        Vec3 side = direction.cross(camera);
        side = side.lengthSqr() < 1.0e-8 ? cameraRight : side.normalize();
        side = side.scale(radius * 1.65);
        // The first 2.5 units of the span get four finer rows, and the rest uses rows about 3.5
        // units apart. The body formula runs only when bodyRows is at least 1.
        double mouth = Math.min(end, Math.max(start, 2.5));
        int mouthRows = mouth > start ? 4 : 0;
        int bodyRows = (int) Math.ceil((end - mouth) / 3.5);
        Vec3 previous = direction.scale(start);
        Vec3 previousSide = side.scale(HakkeroEffects.beamTaper(start));
        int previousTint = glowTint(start, start, end, length, age, opacity);
        for (int i = 1; i <= mouthRows + bodyRows; i++) {
            double z = i <= mouthRows
                    ? start + (mouth - start) * i / mouthRows
                    : mouth + (end - mouth) * (i - mouthRows) / bodyRows;
            Vec3 point = direction.scale(z);
            Vec3 width = side.scale(HakkeroEffects.beamTaper(z));
            int tint = glowTint(z, start, end, length, age, opacity);
            // Each segment blends from the previous row's tint to this row's, so the fade varies
            // smoothly along the strip.
            SoftGlow.ribbon(pose, buffer, previous, point, previousSide, width, previousTint, tint);
            previous = point;
            previousSide = width;
            previousTint = tint;
        }
    }

    private static int glowTint(double z, double start, double end,
                                double length, double age, double opacity) {
        // Alpha goes to zero at the beam end, at the growing front (2 units) and at the retreating
        // start (0.6 units), so the strip's first edge is transparent.
        double fade = endFade(z, length)
                * Math.min(1.0, (end - z) / 2.0)
                * Math.min(1.0, (z - start) / 0.6);
        int color = HisouElectricStyle.mix(0xECFAFF,
                HakkeroEffects.beamTint(z, age, z * 0.18, false), 0.46);
        return SoftGlow.tint(color, (int) (102.0 * opacity * fade));
    }

    private static double beamStart(double fire, double stoppedFire) {
        // After a stop, the tail retreats 6 units per tick since the stop.
        return stoppedFire < 0.0 ? 0.0 : Math.max(0.0, (fire - stoppedFire) * 6.0);
    }

    private static double beamEnd(double fire, double length) {
        // The front starts 8 units out and advances 8 units per tick, capped at length; fire 2
        // gives 24.
        return Math.min(length, (fire + 1.0) * 8.0);
    }

    private static void support(PoseStack.Pose pose, VertexConsumer buffer, Vec3 forward, Vec3 right, Vec3 up,
                                double age, double fire, double stop, double length, double radius,
                                double detail, boolean shaders, int layer) {
        // The tube has 10 or 16 sides, and each ring's unit offsets are computed once below.
        int sides = detail < 1.0 ? 10 : 16;
        Vec3[] previous = new Vec3[sides];
        Vec3[] current = new Vec3[sides];
        Vec3[] axis = new Vec3[sides];
        int[] previousColor = new int[sides];
        int[] currentColor = new int[sides];
        double start = beamStart(fire, stop);
        double end = beamEnd(fire, length);
        if (start >= end) {
            return;
        }
        for (int i = 0; i < sides; i++) {
            axis[i] = right.scale(Math.cos(i * Math.PI * 2.0 / sides))
                    .add(up.scale(Math.sin(i * Math.PI * 2.0 / sides)));
        }
        // The first 2.5 units get dense mouth rows, 6 or 12 of them; body rows are spaced 3.0 or
        // 1.6 apart, with at least one when any body remains.
        double transition = Math.min(end, Math.max(start, 2.5));
        int mouthRows = transition > start ? (detail < 1.0 ? 6 : 12) : 0;
        int bodyRows = end > transition ? Math.max(1, (int) Math.ceil((end - transition) / (detail < 1.0 ? 3.0 : 1.6))) : 0;
        int rows = mouthRows + bodyRows;
        // Layer 0 is a near-opaque white tube, and layer 1 is a fainter, slightly wider shell.
        int bodyAlpha = layer == 0 ? (shaders ? 244 : 248) : (shaders ? 56 : 122);
        double radialScale = layer == 0 ? (shaders ? 0.64 : 0.69) : (shaders ? 0.72 : 0.78);
        for (int row = 0; row <= rows; row++) {
            double z = mouthRows > 0 && row <= mouthRows
                    ? start + (transition - start) * row / mouthRows
                    : transition + (end - transition) * (row - mouthRows) / Math.max(1, bodyRows);
            // The same three fades as glowTint, so the ring at start is fully transparent.
            int alpha = (int) (bodyAlpha * endFade(z, length)
                    * Math.min(1.0, (end - z) / 2.0)
                    * Math.min(1.0, (z - start) / 0.6));
            Vec3 center = forward.scale(z);
            double baseRadius = radius * radialScale * HakkeroEffects.beamTaper(z);
            double whiteWave = 1.0 + 0.008 * Math.sin(z * 0.24 - age * 0.16);
            for (int i = 0; i < sides; i++) {
                double a = i * Math.PI * 2.0 / sides;
                // Layer 0 breathes by 0.8% along z, and layer 1 ripples by 1.8% in a three-lobed
                // pattern around the circumference.
                current[i] = center.add(axis[i].scale(baseRadius * (layer == 0
                        ? whiteWave
                        : 1.0 + 0.018 * Math.sin(z * 0.38 - age * 0.22 + a * 3.0))));
                int tint = layer == 0 ? (shaders ? 0xDFE8F0 : 0xF3F7FA) : 0xFAFAFA;
                currentColor[i] = (alpha << 24) | tint;
            }
            if (row > 0) {
                for (int i = 0; i < sides; i++) {
                    int next = (i + 1) % sides;
                    // The previous ring's z is recomputed with the same formula, so its texture u
                    // matches where that ring was placed.
                    double oldZ = mouthRows > 0 && row - 1 <= mouthRows
                            ? start + (transition - start) * (row - 1) / mouthRows
                            : transition + (end - transition) * (row - 1 - mouthRows) / Math.max(1, bodyRows);
                    float u = (float) (z * 0.035 - age * 0.014);
                    float oldU = (float) (oldZ * 0.035 - age * 0.014);
                    float v = (float) ((double) i / sides + age * 0.003);
                    float nextV = (float) ((double) (i + 1) / sides + age * 0.003);
                    // Each side becomes one four-vertex quad between the previous ring and this
                    // one, and only layer 1 gets scrolling texture coordinates.
                    vertex(pose, buffer, previous[i], previousColor[i], layer == 1 ? oldU : 0.5f, layer == 1 ? v : 0.5f);
                    vertex(pose, buffer, current[i], currentColor[i], layer == 1 ? u : 0.5f, layer == 1 ? v : 0.5f);
                    vertex(pose, buffer, current[next], currentColor[next], layer == 1 ? u : 0.5f, layer == 1 ? nextV : 0.5f);
                    vertex(pose, buffer, previous[next], previousColor[next], layer == 1 ? oldU : 0.5f, layer == 1 ? nextV : 0.5f);
                }
            }
            // Swapping reuses the two ring buffers instead of allocating new ones for every row.
            Vec3[] swap = previous; previous = current; current = swap;
            int[] colors = previousColor; previousColor = currentColor; currentColor = colors;
        }
    }

    private static void ribbon(PoseStack.Pose pose, VertexConsumer buffer, Vec3 a, Vec3 b,
                               Vec3 view, Vec3 fallback, double width, int rgb, int alpha,
                               boolean flow, float u, float v) {
        // The ribbon faces the camera: side is perpendicular to the segment and view, with the
        // fallback used when they are parallel.
        Vec3 side = b.subtract(a).cross(view);
        side = (side.lengthSqr() < 1.0e-10 ? fallback : side.normalize()).scale(width);
        Vec3 p = a.subtract(side), q = b.subtract(side);
        Vec3 r = b.add(side), s = a.add(side);
        // Boost alpha so thin ribbons stay visible: 1 - (1 - a)^2
        int coverage = 255 - (255 - alpha) * (255 - alpha) / 255;
        // For example, alpha 128 gives 255 - 127 * 127 / 255 = 192 as coverage.
        int color = (coverage << 24) | rgb;
        // Flow ribbons sample a small scrolling texture patch, and other ribbons sample the fixed
        // center.
        float x = flow ? u : 0.5f;
        float y = flow ? v : 0.5f;
        vertex(pose, buffer, p, color, x, y);
        vertex(pose, buffer, q, color, x + 0.025f, y);
        vertex(pose, buffer, r, color, x + 0.025f, y + 0.015f);
        vertex(pose, buffer, s, color, x, y + 0.015f);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, Vec3 point, int color) {
        vertex(pose, buffer, point, color, 0.5f, 0.5f);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, Vec3 point, int color,
                               float u, float v) {
        // Every vertex is full-bright, with no overlay and a fixed up normal, so shading does not
        // depend on orientation.
        buffer.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0.0f, 1.0f, 0.0f);
    }
}
