/*
 * Builds the burst of light drawn when the sword ritual flashes: one central cross light, one
 * streak per entry of a fixed ray table, and two expanding rings. submit turns the age into eased
 * expansion and fade values and collects all lights into one list. A translucent pass draws that
 * list, and when SoftGlow is enabled a later glow pass reuses it for halos. The ray table is
 * generated once from a fixed seed, so every flash has the same layout.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.entity.HisouSwordRitualEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Random;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.phys.Vec3;

final class HisouRitualFlash {
    static final double CULL_RADIUS = 6.4;

    private static final int RING_TICKS = 18;
    private static final int WHITE = 0xFFF7E7;
    private static final int GOLD = 0xFFC771;
    private static final int CRIMSON = 0xFF6849;
    private static final Ray[] RAYS = rays();

    private HisouRitualFlash() {
    }

    static void submit(PoseStack pose, SubmitNodeCollector queue, SoftGlow.Billboard bill, Vec3 center, float age) {
        // Progress is clamped to 0..1. At half of FLASH_TICKS, time is 0.5, expand = 1 − 0.5^3.15
        // ≈ 0.887 and fade = 0.5^1.65 ≈ 0.319, giving opacity (int)(253 × 0.319) = 80, so the
        // streaks are mostly out but already dim.
        double time = Math.clamp(age / HisouSwordRitualEntity.FLASH_TICKS, 0.0F, 1.0F);
        double expand = 1.0 - Math.pow(1.0 - time, 3.15);
        double fade = Math.pow(1.0 - time, 1.65);
        int opacity = (int) (253.0 * fade);
        ArrayList<CelestialSwordTransferEffect.Light> lights = new ArrayList<>(RAYS.length + 1);
        double cross = (1.0 - HisouGoldenSwordShards.soften(age / 10.0F)) * (1.0 + expand * 1.45);
        lights.add(new CelestialSwordTransferEffect.Light(center, center, cross, age * 0.12, WHITE,
                (int) (250.0 * (1.0 - time)), 2));
        Vec3 forward = bill.normal();
        for (Ray ray : RAYS) {
            // Each ray points around the billboard plane by its angle and leans toward or away
            // from the viewer by its depth; normalizing makes distance a length in blocks.
            Vec3 axis = bill.right().scale(Math.cos(ray.angle))
                    .add(bill.up().scale(Math.sin(ray.angle)))
                    .add(forward.scale(ray.depth)).normalize();
            // Streaks start at 10% of their reach, so the burst never begins as a single point.
            double distance = ray.reach * (0.10 + expand * 0.90);
            Vec3 head = center.add(axis.scale(distance));
            // The tail trails the head by 43% of reach at the start, shrinking to 8% at the end;
            // min keeps the tail from crossing behind the center.
            Vec3 tail = head.subtract(axis.scale(Math.min(distance, ray.reach * (0.43 - 0.35 * time))));
            lights.add(new CelestialSwordTransferEffect.Light(head, tail,
                    ray.size * (0.58 + 0.42 * fade), ray.angle + time, ray.color, opacity, ray.kind));
        }
        // Rings run on their own 18-tick clock, so from age 18 on ringAlpha is 0 and they are
        // skipped even while the flash continues.
        double ringTime = Math.clamp(age / RING_TICKS, 0.0F, 1.0F);
        double ringExpand = 1.0 - Math.pow(1.0 - ringTime, 2.60);
        double ringFade = Math.pow(1.0 - ringTime, 1.65);
        int ringAlpha = (int) (253.0 * ringFade);
        Vec3 tilted = bill.up().scale(0.65).add(forward.scale(0.76));
        // The lights list is filled completely before submission, and both lambdas capture that
        // same list.
        queue.order(2).submitCustomGeometry(pose, EffectRenderLayers.translucent(CelestialSigil.WHITE), (p, out) -> {
            for (CelestialSwordTransferEffect.Light light : lights) {
                if (light.size() > 0.002) {
                    CelestialSwordTransferEffect.drawLight(p, out, bill, light, false);
                }
            }
            if (ringAlpha > 0) {
                ring(p, out, bill, bill.up(), center, 0.29 + ringExpand * 3.50,
                        0.018 + 0.018 * ringFade, GOLD, ringAlpha * 4 / 5);
                ring(p, out, bill, tilted, center, 0.22 + ringExpand * 2.65,
                        0.012 + 0.014 * ringFade, CRIMSON, ringAlpha * 2 / 3);
            }
        });
        // Without SoftGlow, only the translucent pass is submitted, with no halos or soft rings.
        if (!SoftGlow.enabled()) {
            return;
        }
        queue.order(3).submitCustomGeometry(pose, SoftGlow.layer(), (p, out) -> {
            double radius = 1.42 + expand * 2.85;
            // Halo brightness decays exponentially with age and is also forced to zero as time
            // reaches 1.
            int halo = (int) (208.0 * Math.exp(-age * 0.22) * (1.0 - time));
            bill.halo(p, out, center, radius, radius, CRIMSON, halo * 2 / 3);
            bill.halo(p, out, center, radius * 0.55, radius * 0.61, WHITE, halo);
            // These soft rings use the same radii as the sharp rings in the first pass, so the two
            // stay aligned.
            SoftGlow.ring(p, out, center, bill.right(), bill.up(), 0.29 + ringExpand * 3.50,
                    0.12, GOLD, ringAlpha / 4, 42);
            SoftGlow.ring(p, out, center, bill.right(), tilted, 0.22 + ringExpand * 2.65,
                    0.08, CRIMSON, ringAlpha / 5, 42);
            for (CelestialSwordTransferEffect.Light light : lights) {
                CelestialSwordTransferEffect.lightHalo(p, out, bill, light);
            }
        });
    }

    /**
     * Draws a closed ring as 42 ribbon segments in the plane spanned by the billboard's right
     * vector and the given up vector. Passing the tilted vector leans the circle toward the
     * viewer. Each segment starts where the last one ended, and step 42 returns exactly to the
     * start point.
     */
    private static void ring(PoseStack.Pose pose, VertexConsumer out, SoftGlow.Billboard bill,
            Vec3 up, Vec3 center, double radius, double width, int color, int alpha) {
        int segments = 42;
        Vec3 previous = center.add(bill.right().scale(radius));
        Vec3 normal = bill.normal();
        for (int i = 1; i <= segments; i++) {
            double step = i * 2.0 * Math.PI / segments;
            Vec3 next = center.add(bill.right().scale(radius * Math.cos(step)))
                    .add(up.scale(radius * Math.sin(step)));
            CelestialSwordTransferEffect.ribbon(pose, out, previous, next, normal,
                    width, color, alpha, alpha);
            previous = next;
        }
    }

    /**
     * Builds 74 rays, each angle jittered within its own 1/74 slice of the circle. Depth falls in
     * [−1.05, 1.05), reach in [1.65, 6.05) and size in [0.033, 0.114). Every fourth ray gets kind
     * 2, and colors cycle crimson, gold, white.
     */
    private static Ray[] rays() {
        Random random = new Random(31502L);
        Ray[] rays = new Ray[74];
        for (int i = 0; i < rays.length; i++) {
            double angle = (i + random.nextDouble()) / rays.length * Math.PI * 2.0;
            int kind = i % 4 == 0 ? 2 : 1;
            rays[i] = new Ray(angle, random.nextDouble() * 2.10 - 1.05,
                    1.65 + random.nextDouble() * 4.40,
                    0.033 + random.nextDouble() * 0.081, kind,
                    i % 3 == 0 ? CRIMSON : i % 3 == 1 ? GOLD : WHITE);
        }
        return rays;
    }

    private record Ray(double angle, double depth, double reach, double size, int kind, int color) {
    }
}
