/*
 * Breaks a sword sprite into flat, thick shards and sparks that fly out from the blade, then pulls
 * everything back to the centre and ends in a bright bloom. load reads the texture once and build
 * turns its opaque pixels into a grid of tiles, groups them into small fragments, and places
 * sparks; every later call only reads these immutable lists. Each frame, submit positions the
 * fragments from the effect age, draws them textured, then draws gold edge ribbons and the spark
 * lights. outline draws the glowing silhouette of the whole unbroken sword, using edges built the
 * same way as the fragment edges.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.LoggerFactory;

final class HisouGoldenSwordShards {

    private static final Identifier TEXTURE = SyrevelRelics.id("textures/item/origin_golden_sword.png");
    /**
     * TURN_TICK is the age at which fragment and spark flight ends and the collapse toward the
     * centre begins.
     */
    private static final int TURN_TICK = 20, GOLD = 0xffc169, WHITE_GOLD = 0xfff0b8;
    private static final Vec3 FRONT = new Vec3(0, 0, 1);
    private static final double HALF_THICKNESS = 0.5 / 16;
    private static final int[] COLORS = {0xffe5a2, 0xfff5da, 0xffc065, 0xffc4a0, 0xe6efff};
    /**
     * Direction tables shared by gatherPatch and edges: index 0 is the next row down, 1 right, 2
     * up, 3 left. This order must match the corner order in edges, so side k of a tile is the edge
     * between corners k and k+1.
     */
    private static final int[] DX = {0, 1, 0, -1};
    private static final int[] DY = {1, 0, -1, 0};

    static final int RELEASE_TICKS = 5;

    /**
     * Outer boundary edges of the whole sprite, drawn by outline.
     */
    private final List<Edge> silhouette;
    private final List<Fragment> fragments;
    private final List<Spark> sparks;

    private HisouGoldenSwordShards(List<Edge> silhouette, List<Fragment> fragments, List<Spark> sparks) {
        this.silhouette = silhouette;
        this.fragments = fragments;
        this.sparks = sparks;
    }

    /**
     * A missing texture or a read failure yields an empty instance, so submit returns false and
     * outline draws nothing.
     */
    static HisouGoldenSwordShards load() {
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(TEXTURE);
        if (resource.isEmpty()) return empty();
        try (InputStream input = resource.get().open(); NativeImage image = NativeImage.read(input)) {
            return build(image);
        } catch (IOException exception) {
            LoggerFactory.getLogger(HisouGoldenSwordShards.class)
                .warn("Could not read the ritual sword sprite", exception);
            return empty();
        }
    }

    private static HisouGoldenSwordShards empty() {
        return new HisouGoldenSwordShards(List.of(), List.of(), List.of());
    }

    /**
     * The sprite is resampled to at most 24 by 24 cells, with each cell sampling the pixel under
     * its centre. For a 32 pixel wide image, column 0 samples pixel (int)(0.5/24*32) = 0. Cells
     * with alpha below 96 are left out. Tile corners are the bottom-left of each cell in a unit
     * square centred on the origin, so y is flipped from image rows.
     */
    private static HisouGoldenSwordShards build(NativeImage image) {
        int columns = Math.min(image.getWidth(), 24), rows = Math.min(image.getHeight(), 24);
        Tile[][] grid = new Tile[rows][columns];
        ArrayList<Tile> tiles = new ArrayList<>();
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                int sx = (int) ((x + 0.5) / columns * image.getWidth());
                int sy = (int) ((y + 0.5) / rows * image.getHeight());
                if (ARGB.alpha(image.getPixel(sx, sy)) < 96) continue;
                float u0 = (float) x / columns, u1 = (x + 1f) / columns;
                float v0 = (float) y / rows, v1 = (y + 1f) / rows;
                Tile tile = new Tile(x, y, new Vec3(u0 - 0.5, 0.5 - v1, 0), 1.0 / columns, 1.0 / rows,
                    u0, v0, u1, v1);
                grid[y][x] = tile;
                tiles.add(tile);
            }
        }
        if (tiles.isEmpty()) return empty();

        List<Edge> silhouette = edges(tiles, grid);
        // A fixed seed makes the shattering pattern and sparks the same on every load.
        Random random = new Random(12904933L);
        Collections.shuffle(tiles, random);
        boolean[][] free = new boolean[rows][columns];
        for (Tile tile : tiles) free[tile.y][tile.x] = true;
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Seeds are visited in shuffled order; tiles already taken by an earlier patch are
        // skipped, so each tile ends up in exactly one fragment.
        for (Tile seed : tiles) {
            if (!free[seed.y][seed.x]) continue;
            // The target size is 2 to 5 tiles, but an isolated tile or a boxed-in region yields a
            // smaller patch, as small as one tile.
            List<Tile> patch = gatherPatch(grid, free, seed, 2 + random.nextInt(4), random);
            Vec3 center = Vec3.ZERO;
            for (Tile tile : patch) center = center.add(tile.center());
            center = center.scale(1.0 / patch.size());
            fragments.add(new Fragment(patch, edges(patch, grid), center,
                dispersion(random, center, 0.515, 1.015),
                dispersion(random, Vec3.ZERO, 1.0, 1.0).normalize(),
                random.nextDouble() * 5.0, (random.nextBoolean() ? -1 : 1) * (1.4 + random.nextDouble() * 1.85)));
        }

        ArrayList<Spark> sparks = new ArrayList<>(214);
        for (int i = 0; i < 214; i++) {
            Tile tile = tiles.get(random.nextInt(tiles.size()));
            Vec3 origin = tile.corner.add(tile.width * random.nextDouble(), tile.height * random.nextDouble(),
                (random.nextDouble() - 0.5) * HALF_THICKNESS * 2);
            // Every seventh spark is kind 2, the remaining multiples of three are kind 1, and the
            // rest are kind 0. For example, i = 0 and 21 give 2, i = 3 and 6 give 1, and i = 1
            // gives 0.
            int kind = i % 7 == 0 ? 2 : i % 3 == 0 ? 1 : 0;
            double size = switch (kind) {
                case 1 -> 0.031 + random.nextDouble() * 0.044;
                case 2 -> 0.060 + random.nextDouble() * 0.040;
                default -> 0.011 + random.nextDouble() * 0.023;
            };
            sparks.add(new Spark(origin, dispersion(random, origin, 0.580, 1.235),
                random.nextDouble() * 9.0, random.nextDouble() * Math.TAU, size,
                COLORS[random.nextInt(COLORS.length)], kind));
        }
        return new HisouGoldenSwordShards(silhouette, List.copyOf(fragments), List.copyOf(sparks));
    }

    /**
     * Breadth-first growth that uses the patch list itself as the queue, with head as its read
     * index. Each tile tries its four neighbours starting from a random direction, and claims each
     * one by clearing free, until target tiles are gathered or no free neighbour remains.
     */
    private static List<Tile> gatherPatch(Tile[][] grid, boolean[][] free, Tile seed, int target, Random random) {
        ArrayList<Tile> patch = new ArrayList<>(target);
        patch.add(seed);
        free[seed.y][seed.x] = false;
        for (int head = 0; head < patch.size() && patch.size() < target; head++) {
            Tile tile = patch.get(head);
            int first = random.nextInt(4);
            for (int turn = 0; turn < 4 && patch.size() < target; turn++) {
                // Masking with 3 wraps the rotated direction back into 0 to 3.
                int direction = (first + turn) & 3;
                int x = tile.x + DX[direction], y = tile.y + DY[direction];
                Tile next = tileAt(grid, x, y);
                if (next == null || !free[y][x]) continue;
                free[y][x] = false;
                patch.add(next);
            }
        }
        return List.copyOf(patch);
    }

    private static Tile tileAt(Tile[][] grid, int x, int y) {
        return y >= 0 && y < grid.length && x >= 0 && x < grid[0].length ? grid[y][x] : null;
    }

    /**
     * A tile side becomes an edge only when the neighbour on that side is outside the region. The
     * normal run × FRONT points outward: for the bottom side, run (w,0,0) × (0,0,1) = (0,-w,0).
     * Each edge's u,v is the tile's UV centre, so side walls show one flat texel colour.
     */
    private static List<Edge> edges(List<Tile> region, Tile[][] grid) {
        ArrayList<Edge> result = new ArrayList<>();
        for (Tile tile : region) {
            Vec3 a = tile.corner, b = a.add(tile.width, 0, 0), c = b.add(0, tile.height, 0), d = a.add(0, tile.height, 0);
            Vec3[] corners = {a, b, c, d};
            for (int side = 0; side < 4; side++) {
                Tile neighbour = tileAt(grid, tile.x + DX[side], tile.y + DY[side]);
                if (neighbour != null && region.contains(neighbour)) continue;
                Vec3 start = corners[side], end = corners[(side + 1) & 3], run = end.subtract(start);
                result.add(new Edge(start, end, run.cross(FRONT).normalize(),
                    (tile.u0 + tile.u1) * 0.5f, (tile.v0 + tile.v1) * 0.5f));
            }
        }
        return List.copyOf(result);
    }

    /**
     * The direction is a random unit circle offset by origin's x and y, with a random z in ±0.62,
     * then normalised, so vectors lean away from origin. The length is uniform in [radial,
     * target); the axis call uses 1 and 1 for pure direction.
     */
    private static Vec3 dispersion(Random random, Vec3 origin, double radial, double target) {
        double azimuth = random.nextDouble() * Math.TAU, vertical = random.nextDouble() - 0.5;
        Vec3 diagonal = new Vec3(Math.cos(azimuth) + origin.x, Math.sin(azimuth) + origin.y, 1.24 * vertical);
        return diagonal.normalize().scale(radial + (target - radial) * random.nextDouble());
    }

    void outline(PoseStack pose, SubmitNodeCollector queue, double age, double strength) {
        // The alpha pulses between 225 and 253 before strength scales it.
        int alpha = (int) ((239 + 14 * Math.sin(age * 0.145)) * strength);
        if (silhouette.isEmpty() || alpha <= 0) return;
        queue.order(1).submitCustomGeometry(pose, EffectRenderLayers.translucent(CelestialSigil.WHITE),
            (entry, out) -> drawOutline(entry, out, alpha, false));
        if (SoftGlow.enabled()) queue.order(2).submitCustomGeometry(pose, SoftGlow.layer(),
            (entry, out) -> drawOutline(entry, out, alpha, true));
    }

    /**
     * Each edge gets two ribbons at z = ±0.039, pushed 0.016 outward. With halo set they are wide,
     * faint gold glow strokes at a third of the alpha. Otherwise they are thin white-gold ribbons,
     * plus a gold ribbon oriented by the edge normal that gets 0.036 in the slot where the other
     * calls pass their width.
     */
    private void drawOutline(PoseStack.Pose pose, VertexConsumer out, int alpha, boolean halo) {
        for (Edge edge : silhouette) {
            for (int side = -1; side <= 1; side += 2) {
                Vec3 offset = edge.normal.scale(0.016).add(0, 0, side * 0.039);
                if (halo) SoftGlow.stroke(pose, out, edge.start.add(offset), edge.end.add(offset), FRONT,
                    0.053, GOLD, alpha / 3);
                else CelestialSwordTransferEffect.ribbon(pose, out, edge.start.add(offset), edge.end.add(offset),
                    FRONT, 0.0175, WHITE_GOLD, alpha, alpha);
            }
            if (!halo) {
                Vec3 front = edge.normal.scale(0.006), a = edge.start.add(front), b = edge.end.add(front);
                Vec3 toward = FRONT.scale(0.036);
                CelestialSwordTransferEffect.ribbon(pose, out, a, b, edge.normal, toward.z,
                    GOLD, alpha * 3 / 4, alpha * 3 / 4);
            }
        }
    }

    /**
     * Returns false only when there are no fragments. With shadow set, only the solid textured
     * chips are submitted; the edge ribbons and particles are skipped.
     */
    boolean submit(PoseStack swordPose, SubmitNodeCollector queue, SoftGlow.Billboard billboard,
        float age, int light, boolean shadow) {
        if (fragments.isEmpty()) return false;
        double release = collapse(age);
        ArrayList<Chip> chips = new ArrayList<>(fragments.size());
        for (Fragment fragment : fragments) {
            double flight = spread(age, fragment.delay);
            // Chips stay full size until release reaches 0.72, then shrink to nothing at release
            // 1.
            double shown = 1.0 - soften((release - 0.72) / 0.28);
            double turn = fragment.turn * flight + release * fragment.turn * 0.55;
            Quaternionf rotation = new Quaternionf().rotationAxis((float) turn, (float) fragment.axis.x,
                (float) fragment.axis.y, (float) fragment.axis.z);
            // A fragment flies along its drift as flight rises, while the factor 1 - release pulls
            // the whole result toward the origin during the collapse.
            Vec3 position = fragment.center.add(fragment.drift.scale(flight)).scale(1.0 - release);
            // Nearly vanished chips are dropped, so both draw passes skip them.
            if (shown > 0.01) chips.add(new Chip(fragment, position, rotation, shown));
        }
        queue.order(0).submitCustomGeometry(swordPose, RenderTypes.entityCutout(TEXTURE),
            (pose, out) -> {
                for (Chip chip : chips) drawChip(pose, out, chip, light);
            });
        if (shadow) return true;

        // The edge glow fades in over the first 7 ticks and out with the collapse.
        int alpha = (int) (158 * soften(age / 7.0f) * (1.0 - release));
        if (alpha > 0) queue.order(1).submitCustomGeometry(swordPose, EffectRenderLayers.translucent(CelestialSigil.WHITE),
            (pose, out) -> drawChipEdges(pose, out, chips, alpha));
        submitParticles(swordPose, queue, billboard, age, release);
        return true;
    }

    private static void drawChipEdges(PoseStack.Pose pose, VertexConsumer out, List<Chip> chips, int alpha) {
        for (Chip chip : chips) {
            Vec3 front = chip.rotate(FRONT);
            for (Edge edge : chip.fragment.edges) {
                Vec3 offset = edge.normal.scale(0.005);
                for (int side = -1; side <= 1; side += 2) {
                    Vec3 depth = offset.add(0, 0, side * 0.036);
                    CelestialSwordTransferEffect.ribbon(pose, out, chip.point(edge.start.add(depth)),
                        chip.point(edge.end.add(depth)), front, 0.009, GOLD, alpha, alpha);
                }
            }
        }
    }

    private static void drawChip(PoseStack.Pose pose, VertexConsumer out, Chip chip, int light) {
        // Front faces sit HALF_THICKNESS in front of the tile plane and back faces the same
        // distance behind it. The back quad lists its corners in reverse order, so its winding
        // faces the other way. v1 goes with the lower corners because tile y runs upward while
        // texture v runs downward.
        Vec3 lift = FRONT.scale(HALF_THICKNESS), front = chip.rotate(FRONT);
        for (Tile tile : chip.fragment.tiles) {
            Vec3 a = tile.corner, b = a.add(tile.width, 0, 0), c = b.add(0, tile.height, 0), d = a.add(0, tile.height, 0);
            textured(pose, out, chip, a.add(lift), tile.u0, tile.v1, front, light);
            textured(pose, out, chip, b.add(lift), tile.u1, tile.v1, front, light);
            textured(pose, out, chip, c.add(lift), tile.u1, tile.v0, front, light);
            textured(pose, out, chip, d.add(lift), tile.u0, tile.v0, front, light);
            Vec3 back = front.scale(-1);
            textured(pose, out, chip, b.subtract(lift), tile.u1, tile.v1, back, light);
            textured(pose, out, chip, a.subtract(lift), tile.u0, tile.v1, back, light);
            textured(pose, out, chip, d.subtract(lift), tile.u0, tile.v0, back, light);
            textured(pose, out, chip, c.subtract(lift), tile.u1, tile.v0, back, light);
        }
        // Side walls join the back and front copies of each outer edge, turning the flat fragment
        // into a slab.
        for (Edge edge : chip.fragment.edges) {
            Vec3 side = chip.rotate(edge.normal);
            textured(pose, out, chip, edge.start.subtract(lift), edge.u, edge.v, side, light);
            textured(pose, out, chip, edge.end.subtract(lift), edge.u, edge.v, side, light);
            textured(pose, out, chip, edge.end.add(lift), edge.u, edge.v, side, light);
            textured(pose, out, chip, edge.start.add(lift), edge.u, edge.v, side, light);
        }
    }

    /**
     * Every vertex goes through Chip.point, so scaling, rotation and placement happen here and not
     * in the pose.
     */
    private static void textured(PoseStack.Pose pose, VertexConsumer out, Chip chip,
        Vec3 source, float u, float v, Vec3 normal, int light) {
        Vec3 point = chip.point(source);
        out.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
            .setColor(-1)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * Spark and bloom positions are projected through the sword pose matrix ahead of time, then
     * drawn with a fresh identity PoseStack, so the lights are built in that already-transformed
     * space.
     */
    private void submitParticles(PoseStack swordPose, SubmitNodeCollector queue, SoftGlow.Billboard billboard,
        float age, double release) {
        ArrayList<CelestialSwordTransferEffect.Light> lights = new ArrayList<>();
        Matrix4f matrix = swordPose.last().pose();
        for (Spark spark : sparks) {
            // A spark stays hidden until age passes its random 0 to 9 tick delay.
            if (age <= spark.delay) continue;
            Vec3 source = scatterPosition(spark, age, release);
            // The tail position is the head position from an earlier moment, sampled 1.7 ticks
            // back and up to 2.15 ticks back at full release, but never before the spark appeared.
            double tailDelay = Math.max(spark.delay, age - 1.7 - 0.45 * release);
            Vec3 tailSource = scatterPosition(spark, tailDelay, collapse(tailDelay));
            // The alpha fades in over 3 ticks and drops to 40% at full release.
            int alpha = (int) (234 * soften((age - spark.delay) / 3.0) * (1.0 - 0.60 * release));
            lights.add(new CelestialSwordTransferEffect.Light(project(matrix, source), project(matrix, tailSource),
                spark.size * (1.0 - 0.45 * release), spark.phase + age * 0.065,
                spark.color, alpha, spark.kind));
        }
        // The bloom starts at release 0.17 and reaches full strength at 0.95. Its size grows from
        // 0.095 to 0.345.
        double bloom = soften((release - 0.17) / 0.78);
        if (bloom > 0) {
            Vec3 heart = project(matrix, Vec3.ZERO);
            lights.add(new CelestialSwordTransferEffect.Light(heart, heart, 0.095 + bloom * 0.250,
                age * 0.13, WHITE_GOLD, (int) (241 * bloom), 2));
        }
        PoseStack screenPose = new PoseStack();
        queue.order(1).submitCustomGeometry(screenPose, EffectRenderLayers.translucent(CelestialSigil.WHITE),
            (pose, out) -> lights.forEach(light -> CelestialSwordTransferEffect.drawLight(pose, out, billboard, light, false)));
        if (SoftGlow.enabled()) queue.order(2).submitCustomGeometry(screenPose, SoftGlow.layer(),
            (pose, out) -> lights.forEach(light -> CelestialSwordTransferEffect.lightHalo(pose, out, billboard, light)));
    }

    private static Vec3 project(Matrix4fc matrix, Vec3 local) {
        return CelestialRitualFragments.vec(matrix.transformPosition((float) local.x, (float) local.y, (float) local.z, new Vector3f()));
    }

    /**
     * bell is sin(travel·π)·0.15, which is zero at launch and at arrival and peaks mid-flight, so
     * the path curves sideways in a direction set by phase. The path is then swirled around z and
     * scaled toward the origin as release grows.
     */
    private static Vec3 scatterPosition(Spark spark, double age, double release) {
        double travel = spread(age, spark.delay), bell = Math.sin(travel * Math.PI) * 0.150;
        Vec3 bend = new Vec3(Math.cos(spark.phase) * bell, bell * 0.66, Math.sin(spark.phase) * bell);
        return spark.source.add(spark.drift.scale(travel)).add(bend)
            .zRot((float) ((travel * 0.16 + release * 0.57) * Math.cos(spark.phase)))
            .scale(1.0 - release);
    }

    /**
     * Clamped smoothstep; for example, 0.25 gives 0.0625 × 2.5 = 0.15625.
     */
    static double soften(double value) {
        double x = Math.clamp(value, 0, 1);
        return x * x * (3 - 2 * x);
    }

    /**
     * Progress from delay to TURN_TICK, eased; flipping the input and output of smoothstep gives
     * the same curve as soften. With delay 0 at age 10 the result is 0.5. Every delay here is
     * below 20, so the divisor is never zero.
     */
    private static double spread(double age, double delay) {
        double value = 1.0 - Math.clamp((age - delay) / (TURN_TICK - delay), 0, 1);
        return 1.0 - value * value * (3 - 2 * value);
    }

    /**
     * Zero until tick 20, then rises to 1 at tick 26. At age 23, value = 0.5, giving 0.25 × 0.76 =
     * 0.19.
     */
    static double collapse(double age) {
        double value = Math.clamp((age - TURN_TICK) / 6.0, 0, 1);
        return value * value * (0.52 + 0.48 * value);
    }

    private record Edge(Vec3 start, Vec3 end, Vec3 normal, float u, float v) {

    }

    /**
     * x and y are grid column and row. corner, width and height are in sprite-local units, and u0
     * through v1 are the cell's texture bounds.
     */
    private record Tile(int x, int y, Vec3 corner, double width, double height,
        float u0, float v0, float u1, float v1) {

        Vec3 center() {
            return corner.add(width * 0.5, height * 0.5, 0);
        }
    }

    private record Fragment(List<Tile> tiles, List<Edge> edges, Vec3 center, Vec3 drift,
        Vec3 axis, double delay, double turn) {

    }

    private record Spark(Vec3 source, Vec3 drift, double delay, double phase, double size, int color, int kind) {

    }

    /**
     * center is the fragment's current position and scale is its shown factor, not the fragment's
     * rest centre.
     */
    private record Chip(Fragment fragment, Vec3 center, Quaternionf rotation, double scale) {

        /**
         * Scales the offset from the fragment's rest centre, so the chip shrinks about its own
         * middle before it is rotated and moved.
         */
        Vec3 point(Vec3 source) {
            Vec3 local = source.subtract(fragment.center).scale(scale);
            return center.add(rotate(local));
        }

        Vec3 rotate(Vec3 source) {
            return CelestialRitualFragments.vec(rotation.transform(new Vector3f(
                (float) source.x, (float) source.y, (float) source.z)));
        }
    }
}
