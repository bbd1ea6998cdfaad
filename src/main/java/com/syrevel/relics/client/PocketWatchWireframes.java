/*
 * Draws 24 slowly orbiting polygon wireframes as glowing ribbons around the watch. createFrames
 * builds every shape once at class load from a fixed seed, so the layout is the same each run.
 * submit moves each frame with a time-driven wobble and rotation, then draws its edges. Camera
 * distance sets the detail: odd-indexed frames fade out between 22 and 36, and each edge's second,
 * depth-facing ribbon is drawn only closer than 24.
 */
package com.syrevel.relics.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Random;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Deterministic orbiting crystal wireframes. */
final class PocketWatchWireframes {
    /**
     * Frames take colours in index order, cycling every five.
     */
    private static final int[] COLORS = {
            0x8EB6FF, 0xC7A3FF, 0x71E9DE, 0xFFDA9D, 0x88CBFF
    };
    /**
     * Reference axis for edge(): each edge's wide offset is perpendicular to both the edge and
     * this axis.
     */
    private static final Vec3 FORWARD = new Vec3(0D, 0D, 1D);
    private static final Frame[] FRAMES = createFrames();

    /**
     * wide and depth are perpendicular offsets for the edge's two crossed ribbons.
     */
    private record Edge(Vec3 from, Vec3 to, Vec3 wide, Vec3 depth) {}

    private record Frame(Vec3 origin, Edge[] edges, float scale, double phase, double spin,
                         int color) {}

    private PocketWatchWireframes() {}

    static void submit(PoseStack pose, SubmitNodeCollector queue, double time,
                       float opacity, double cameraDistance, boolean fallback) {
        // Fades odd-indexed frames: a distance of 22 or less gives 1, 29 gives 0.5, and 36 or more
        // gives 0.
        float secondaryOpacity = (float) Math.clamp((36D - cameraDistance) / 14D, 0D, 1D);
        boolean dense = cameraDistance < 24D;
        RenderType layer = PocketWatchEmission.geometry(fallback);
        queue.order(11).submitCustomGeometry(pose, layer, (entry, vertex) -> {
            // One matrix is reused for all frames. set overwrites it from the entry's pose on each
            // iteration, so no transform carries over from one frame to the next.
            Matrix4f transform = new Matrix4f();
            for (int i = 0; i < FRAMES.length; i++) {
                Frame frame = FRAMES[i];
                double angle = time * frame.spin() + frame.phase();
                double drift = Math.sin(angle);
                Vec3 origin = frame.origin();
                // Offsets the origin by bounded sine wobbles of up to 0.26, 0.28 and 0.31, then
                // rotates and scales in that order.
                transform.set(entry.pose()).translate(
                        (float) (origin.x + Math.sin(angle) * 0.26D),
                        (float) (origin.y + Math.sin(angle * 1.36D) * 0.28D),
                        (float) (origin.z + Math.cos(angle * 0.76D) * 0.31D))
                        .rotateY((float) (angle % (Math.PI * 2D)))
                        .rotateX((float) (Math.sin(angle * 0.68D + 0.5D) * 0.72D))
                        .rotateZ((float) (Math.cos(angle * 0.82D) * 0.58D))
                        .scale(frame.scale());
                float lod = i % 2 == 0 ? 1F : secondaryOpacity;
                float shapeOpacity = opacity * lod;
                // Frames that would be nearly invisible are skipped entirely.
                if (shapeOpacity < 0.01F) continue;
                // At full opacity, alpha swings between 123 and 185 with drift.
                int alpha = Math.round(shapeOpacity * (float) (154D + 31D * drift));
                int tint = SoftGlow.tint(frame.color(), alpha);
                int highlight = SoftGlow.tint(
                        ARGB.srgbLerp(0.46F, frame.color(), 0xFFFFFF), alpha);
                for (Edge edge : frame.edges()) {
                    PocketWatchEmission.ribbon(transform, vertex,
                            edge.from(), edge.to(), edge.wide(), edge.wide(), tint, highlight);
                    if (dense) {
                        PocketWatchEmission.ribbon(transform, vertex,
                                edge.from(), edge.to(), edge.depth(), edge.depth(),
                                ARGB.multiplyAlpha(tint, 0.65F),
                                ARGB.multiplyAlpha(highlight, 0.65F));
                    }
                }
            }
        });
    }

    private static Frame[] createFrames() {
        // Every frame depends on the order of random draws, so adding or reordering a draw changes
        // all frames after it.
        Random random = new Random(7_717_132L);
        Frame[] result = new Frame[24];
        for (int i = 0; i < result.length; i++) {
            // Spreads consecutive frames by a fixed angle step plus a small jitter.
            double orbitAngle = i * 2.399963D + random.nextDouble(-0.27D, 0.27D);
            // Indices 0–6 and the even indices 16–22 make up the eleven inner frames.
            boolean inner = i < 7 || (i >= 16 && i % 2 == 0);
            double radius = inner ? random.nextDouble(1.25D, 2.35D) : random.nextDouble(2.70D, 4.05D);
            double depth = random.nextDouble(-1.03D, 2.60D);
            Vec3 origin = new Vec3(Math.cos(orbitAngle) * radius, depth,
                    radius * 0.74D * Math.sin(orbitAngle));
            // Frames 5 and 12 are pentagons; the other even frames are triangles and the odd ones
            // quadrilaterals.
            int sides = i == 5 || i == 12 ? 5 : (i % 2 == 0 ? 3 : 4);
            Vec3[] corners = new Vec3[sides];
            for (int edge = 0; edge < sides; edge++) {
                double angle = edge * Math.PI * 2D / sides + random.nextDouble(-0.25D, 0.25D);
                double radial = random.nextDouble(0.29D, 0.53D);
                // Corner depth alternates in sign, which gives a zigzag outline instead of a flat
                // polygon.
                corners[edge] = new Vec3(Math.cos(angle) * radial, Math.sin(angle) * radial,
                        random.nextDouble(0.05D, 0.23D) * (edge % 2 == 0 ? 1D : -1D));
            }
            ArrayList<Edge> edges = new ArrayList<>();
            for (int edge = 0; edge < sides; edge++) {
                edges.add(edge(corners[edge], corners[(edge + 1) % sides]));
            }
            // Triangles at indices divisible by four (0, 4, 8, 16, 20) gain an apex joined to each
            // corner, making a pyramid. Index 12 is a pentagon, so it gets no apex.
            if (sides == 3 && i % 4 == 0) {
                Vec3 apex = new Vec3(random.nextDouble(-0.15D, 0.15D), -0.13D, -0.38D);
                for (Vec3 corner : corners) edges.add(edge(corner, apex));
            }
            // Even frames spin one way and odd frames the other.
            double spin = random.nextDouble(0.39D, 0.81D) * (i % 2 == 0 ? 1D : -1D);
            result[i] = new Frame(origin, edges.toArray(Edge[]::new),
                    random.nextFloat(0.76F, 1.25F), random.nextDouble(Math.PI * 2D), spin,
                    COLORS[i % COLORS.length]);
        }
        return result;
    }

    /**
     * wide points across the edge relative to the z axis, and depth is perpendicular to both the
     * edge and wide, so the two ribbons cross at right angles.
     */
    private static Edge edge(Vec3 from, Vec3 to) {
        Vec3 axis = to.subtract(from).normalize();
        Vec3 side = axis.cross(FORWARD).normalize();
        return new Edge(from, to, side.scale(0.067D), axis.cross(side).scale(0.061D));
    }
}
