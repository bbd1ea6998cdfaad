/*
 * Builds and draws a glowing outline around a sword item model, faded in by a progress value. The
 * constructor groups the model's extent points into horizontal levels by height, sorted from
 * lowest to highest. Each submit call finds, for every level, the two points that lie furthest
 * apart across the current line of sight, narrows them near the tip, and joins them into side
 * rails capped at the bottom and top. The rim is queued as translucent geometry, plus a wider soft
 * halo when soft glow is on.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class HisouRitualSwordOutline {
    private static final int RIM = 0xFFE1BC;
    private static final int HALO = 0xFF5E37;
    /**
     * Point groups ordered by ascending height; each inner list holds every extent point that
     * shares one rounded height.
     */
    private final List<List<Vec3>> levels;

    HisouRitualSwordOutline(ItemStackRenderState item) {
        TreeMap<Integer, List<Vec3>> bins = new TreeMap<>();
        // Heights are rounded to steps of 1/4096, so points at y 0.5 and 0.50001 share key 2048;
        // the TreeMap keeps keys sorted, which makes the last level the topmost.
        item.visitExtents(point -> bins.computeIfAbsent(Math.round(point.y() * 4096F), ignored -> new ArrayList<>())
                .add(new Vec3(point.x(), point.y(), point.z())));
        levels = List.copyOf(bins.values());
    }

    void submit(PoseStack pose, SubmitNodeCollector queue, double progress) {
        // Rails need at least two levels, and a near-zero progress would give a nearly invisible
        // alpha, so both cases draw nothing.
        if (levels.size() < 2 || progress <= 0.005) {
            return;
        }
        // Inverting the model-view matrix and transforming the origin gives the camera position in
        // the item's model space.
        Matrix4f matrix = new Matrix4f(pose.last().pose()).invert();
        Vec3 camera = CelestialRitualFragments.vec(matrix.transformPosition(new Vector3f()));
        // A horizontal vector perpendicular to the camera direction; projecting points onto it
        // finds the silhouette's left and right edges as seen on screen.
        Vec3 side = new Vec3(camera.z, 0.0, -camera.x).normalize();
        // Catches a degenerate side vector, for example a camera straight above the model, and
        // falls back to the x axis.
        if (side.lengthSqr() < 0.5) {
            side = new Vec3(1.0, 0.0, 0.0);
        }
        Vec3 view = camera.normalize();
        List<Span> spans = new ArrayList<>(levels.size());
        // Height of the topmost level, measured from its first point.
        double tip = levels.getLast().getFirst().y;
        for (List<Vec3> level : levels) {
            Vec3 left = level.getFirst();
            Vec3 right = left;
            for (Vec3 point : level) {
                if (point.dot(side) < left.dot(side)) {
                    left = point;
                }
                if (point.dot(side) > right.dot(side)) {
                    right = point;
                }
            }
            // Levels within 0.13 of the tip shrink toward the axis: 0.065 below the tip gives 0.5,
            // the tip itself clamps to 0.035, and anything 0.13 or more below keeps 1.0.
            double taper = Math.clamp((tip - left.y) / 0.13, 0.035, 1.0);
            Vec3 edge = side.scale(0.0085 * taper);
            spans.add(new Span(new Vec3(left.x * taper, left.y, left.z).subtract(edge),
                    new Vec3(right.x * taper, right.y, right.z).add(edge)));
        }
        // Progress 1.0 gives alpha 223 and 0.5 gives 111.
        int alpha = (int) (223.0 * progress);
        queue.order(1).submitCustomGeometry(pose, EffectRenderLayers.translucent(CelestialSigil.WHITE),
                (entry, consumer) -> draw(entry, consumer, spans, view, alpha, false));
        if (SoftGlow.enabled()) {
            queue.order(2).submitCustomGeometry(pose, SoftGlow.layer(),
                    (entry, consumer) -> draw(entry, consumer, spans, view, alpha, true));
        }
    }

    private static void draw(PoseStack.Pose pose, VertexConsumer consumer, List<Span> spans, Vec3 view, int alpha,
                             boolean glow) {
        // Joins each level to the next along both edges, forming two rails from base to tip.
        for (int index = 1; index < spans.size(); index++) {
            Span lower = spans.get(index - 1);
            Span upper = spans.get(index);
            edge(pose, consumer, lower.left, upper.left, view, alpha, glow);
            edge(pose, consumer, lower.right, upper.right, view, alpha, glow);
        }
        // Closes the outline with a crossbar at the lowest and the highest level.
        Span lower = spans.getFirst();
        Span upper = spans.getLast();
        edge(pose, consumer, lower.left, lower.right, view, alpha, glow);
        edge(pose, consumer, upper.left, upper.right, view, alpha, glow);
    }

    private static void edge(PoseStack.Pose pose, VertexConsumer consumer, Vec3 from, Vec3 to, Vec3 view, int alpha,
                             boolean glow) {
        if (glow) {
            // The halo is four times wider than the rim at a quarter of its alpha, so 223 becomes
            // 55.
            SoftGlow.stroke(pose, consumer, from, to, view, 0.041, HALO, alpha / 4);
        } else {
            CelestialSwordTransferEffect.ribbon(pose, consumer, from, to, view, 0.0105,
                    RIM, alpha, alpha);
        }
    }

    private record Span(Vec3 left, Vec3 right) {
    }
}
