/*
 * Draws one flickering electric discharge at a fissure point: a jittered main arc, plus a side
 * fork, a ground crawl and rising jets. front() gives a 0–1 strength that passes each radial
 * distance once. That strength raises the discharge's reach, brightness, speed and jet count.
 * emit() cuts time into epochs. The arc's end is fixed by the seed, while the bends between its
 * ends change each epoch. A glow pass redraws only the main arc as a soft halo.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.skill.HisouSlamRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

/** Flickering electric arcs, a side fork, a ground crawl and short jets rising from a fissure point. */
public final class HisouFissureDischarges {
    private static final int[] ELECTRIC_COLORS = { 0xFFFDF4, 0xFFF0AE, 0xFFD45C, 0xFF9F48 };

    /**
     * The input color is kept when random(seed,71) is below 0.5; otherwise a palette entry is
     * picked by scaling random(seed,72) by the palette length.
     */
    public static int arcColor(int original, long seed) {
        if (HisouFissureGeometry.random(seed, 71) < 0.5) return original;
        return ELECTRIC_COLORS[(int)(HisouFissureGeometry.random(seed, 72) * ELECTRIC_COLORS.length)];
    }

    public static double front(double radial, double age) {
        // The wave reaches radial r at age r*28/12, so radial 6 starts at age 14 and stays lit
        // until age 24.
        double elapsed = age - radial / 12.0 * 28.0;
        return elapsed < 0.0 || elapsed >= 10.0 ? 0.0 : 1.0 - HisouSlamRules.smooth(elapsed / 10.0);
    }

    public static int multiplicity(double front) { return front > 0.01 ? 3 : 1; }

    public static void emit(PoseStack.Pose pose, VertexConsumer out, Vec3 root, Vec3 forward,
                            Vec3 side, Vec3 camera, int color, long seed, double age, double front,
                            double opacity) {
        emit(pose, out, root, forward, side, camera, color, seed, age, front, opacity, false);
    }

    static void emit(PoseStack.Pose pose, VertexConsumer out, Vec3 root, Vec3 forward, Vec3 side,
                     Vec3 camera, int color, long seed, double age, double front, double opacity,
                     boolean glow) {
        if (opacity <= 0.005) return;
        int electricity = arcColor(color, seed);
        // The seeded offset of up to 9 desynchronises neighbouring points, and each epoch lasts
        // 3.2 while the front passes or 6.5 otherwise.
        double clock = (age + HisouFissureGeometry.random(seed, 0) * 9.0) / (front > 0.0 ? 3.2 : 6.5);
        long epoch = (long) Math.floor(clock);
        double life = clock - epoch;
        // A new flicker key each epoch re-rolls the bends while the seed-fixed end stays put.
        long flicker = seed + epoch * 104_729L;
        double amplitude = 0.45 + 0.80 * front;
        // This ramps from 0.28 of opacity at the start of an epoch to full opacity at its
        // midpoint, then back down.
        double pulse = (0.28 + 0.72 * Math.sin(life * Math.PI)) * opacity;
        Vec3 start = root.add(0.0, 0.035, 0.0);
        double along = (HisouFissureGeometry.random(seed, 1) - 0.5) * 1.25;
        double lateral = (HisouFissureGeometry.random(seed, 2) - 0.5) * 0.95;
        Vec3 end = start.add(forward.scale(along * amplitude))
                .add(side.scale(lateral * amplitude))
                .add(0.0, (0.45 + HisouFissureGeometry.random(seed, 3) * 0.85) * amplitude, 0.0);
        Vec3 previous = start;
        Vec3 branch = null;
        for (int i = 1; i <= 8; i++) {
            double t = i / 8.0;
            // sin(t*PI) is zero at t=1, so the last point lands exactly on end and the arc stays
            // anchored at both tips.
            double jitter = Math.sin(t * Math.PI) * (0.10 + 0.11 * front);
            Vec3 point = start.lerp(end, t)
                    .add(forward.scale((HisouFissureGeometry.random(flicker, i * 3) - 0.5) * jitter))
                    .add(side.scale((HisouFissureGeometry.random(flicker, i * 3 + 1) - 0.5)
                            * jitter * 2.0))
                    .add(0.0, (HisouFissureGeometry.random(flicker, i * 3 + 2) - 0.5) * jitter, 0.0);
            if (glow) SoftGlow.stroke(pose, out, previous, point,
                    camera.subtract(previous.lerp(point, 0.5)),
                    (0.043 + 0.025 * front) * (1.0 - t * 0.65),
                    electricity, (int)(118.0 * pulse * (1.0 - t * 0.78)));
            else HisouElectricStyle.segment(pose, out, previous, point, camera, electricity, seed,
                    age, (i - 1) / 8.0, t, 0.008 + 0.004 * front, (int)(250.0 * pulse), true);
            // The fourth of eight points is the arc's midpoint, where the fork attaches.
            if (i == 4) branch = point;
            previous = point;
        }
        // The glow pass stops here, so the fork, crawl and jets never get a halo.
        if (glow) return;
        Vec3 fork = branch.add(side.scale((HisouFissureGeometry.random(seed, 5) - 0.5) * amplitude))
                .add(0.0, 0.24 + 0.45 * front, 0.0);
        Vec3 elbow = branch.lerp(fork, 0.55).add(forward.scale(0.11 * amplitude));
        HisouElectricStyle.segment(pose, out, branch, elbow, camera, electricity, seed, age, 0.50, 0.75,
                0.0055, (int)(215.0 * pulse), false);
        HisouElectricStyle.segment(pose, out, elbow, fork, camera, electricity, seed, age, 0.75, 1.0,
                0.0055, (int)(180.0 * pulse), false);
        HisouElectricStyle.junction(pose, out, branch, camera, electricity, seed, age, pulse);

        // As life runs from 0 to 1 the crawl slides from 0.20 behind the root to 0.30 ahead of it.
        Vec3 crawl = start.add(forward.scale(-0.20 + 0.50 * life));
        HisouElectricStyle.segment(pose, out, crawl, crawl.add(forward.scale(0.35 + 0.55 * front)), camera,
                electricity, seed, age, 0.0, 1.0, 0.020 + 0.014 * front, (int)(190.0 * pulse), true);

        int jets = front > 0.0 ? 2 : 1;
        for (int jet = 0; jet < jets; jet++) {
            // The 0.41 offset staggers the second jet so the two do not peak together; alpha
            // follows burst, so each jet vanishes at phase 0.
            double phase = (life + jet * 0.41) % 1.0;
            double burst = Math.sin(phase * Math.PI);
            Vec3 point = start.add(side.scale((HisouFissureGeometry.random(seed, 10 + jet) - 0.5) * 0.60))
                    .add(forward.scale((HisouFissureGeometry.random(seed, 12 + jet) - 0.5) * 0.80))
                    .add(0.0, (0.30 + 0.95 * front) * (0.55 + 0.45 * burst), 0.0);
            HisouElectricStyle.segment(pose, out, start, point, camera, color, seed + jet, age, 0.0, 1.0,
                    0.022 + 0.022 * front, (int)(185.0 * opacity * burst), false);
        }
    }

    private HisouFissureDischarges() { }
}
