package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.model.CelestialPhantomEntityModel;
import com.syrevel.relics.client.model.CelestialPhantomRenderState;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A shredded record of the celestial phantom's body, taken in frozen death.
 *
 * <p>This class samples the pose the death animation holds. Every model face except the eye glow
 * planes is cut into strips and triangulated without moving a vertex, so the collection occupies the
 * same shape with the same surface area and exact texture coordinates. Each piece detaches, then
 * burns from a frontier that sweeps across its own mesh, and sparks are emitted along that frontier.</p>
 */
final class CelestialRitualFragments {

    /** Target strip length along a face's longer side. */
    private static final double MINIMUM_TESSELLATION_LENGTH = 0.63;

    /** Grid divisions per edge of each triangulated half. */
    private static final int SUBDIVISIONS = 3;

    /** Fragment and spark tints. */
    private static final int[] PALETTE = {0xA8E9FF, 0x76B9FF, 0xE1F8FF, 0xFFE6AC, 0xCDBAFF};

    static final List<Fragment> FRAGMENTS = capture();

    private CelestialRitualFragments() {}

    /**
     * One texel-correct vertex. The threshold itself is static and mesh-authored: a shared edge has the
     * same value from both sides, so the advancing burn cannot split apart.
     */
    record Vertex(Vec3 position, float u, float v, float threshold) {
        Vertex lerp(final Vertex end, final float progress) {
            return new Vertex(position.lerp(end.position, progress), u + (end.u - u) * progress,
                    v + (end.v - v) * progress, threshold + (end.threshold - threshold) * progress);
        }

        /** Position together with UV and threshold at the moving ash frontier. */
        Vertex atThreshold(final Vertex end, final float thresholdValue) {
            // Only called with one vertex on each side of the burn level, so the two thresholds
            // differ and the divisor is never zero; progress stays in [0, 1).
            return lerp(end, (thresholdValue - threshold) / (end.threshold - threshold));
        }
    }

    /** A hard-edged piece of the continuous burn frontier. */
    record Triangle(Vertex a, Vertex b, Vertex c) {
        /** Vertices whose burn threshold has not yet been reached. */
        int remaining(final float burn) {
            // Bit 0 is a, bit 1 is b and bit 2 is c; a vertex counts as remaining while its
            // threshold is at or above burn.
            return (a.threshold >= burn ? 1 : 0)
                    | (b.threshold >= burn ? 2 : 0)
                    | (c.threshold >= burn ? 4 : 0);
        }

        Vertex vertex(final int index) {
            return index == 0 ? a : index == 1 ? b : c;
        }

        /** The segment on which this triangle itself is changing, or null while fully alive/fully ash. */
        Edge frontier(final float burn) {
            final int remaining = remaining(burn);
            // 0 means every vertex is ash and 7 means none has burned; neither case has a
            // crossing.
            return remaining == 0 || remaining == 7 ? null : frontier(burn, isolated(remaining));
        }

        /** The frontier crossing the two edges that meet at the isolated vertex. */
        Edge frontier(final float burn, final int isolated) {
            final Vertex from = vertex(isolated);
            return new Edge(
                    from.atThreshold(vertex((isolated + 1) % 3), burn),
                    from.atThreshold(vertex((isolated + 2) % 3), burn));
        }

        /** Returns the index of the lone remaining or lone burned vertex. */
        static int isolated(final int remaining) {
            // With one bit set, that bit is the lone remaining vertex; with two set, the lone
            // burned vertex is the clear bit among the low three. For example, remaining 0b101
            // gives ~5 & 7 = 0b010, so index 1.
            return Integer.numberOfTrailingZeros(Integer.bitCount(remaining) == 1 ? remaining : ~remaining & 7);
        }
    }

    /** The exact local segment that the current burn has reached. */
    record Edge(Vertex a, Vertex b) {}

    /** A glow mote born at one actual point on the burn frontier. */
    record Spark(Vec3 origin, float release, float duration, float angle, float curl, float reach,
                 float size, int color, int kind) {}

    /** A rigid fragment pose — translation and orientation only; the burning surface never deforms. */
    record Flight(Vec3 center, Quaternionf rotation) {
        /**
         * The offset is taken from the rest-pose center, rotated, and then placed at the flight's
         * center.
         */
        Vec3 point(final Vec3 point, final Vec3 restCenter) {
            final Vec3 offset = point.subtract(restCenter);
            return center.add(vec(rotation.transform(new Vector3f(
                    (float) offset.x,
                    (float) offset.y,
                    (float) offset.z))));
        }
    }

    /** Motion of a detached fragment: eased drift with sway and tumble. */
    record Drift(Vec3 center, Vec3 direction, Vec3 axis, float tumble, float phase, float detach) {
        Flight flight(final float age) {
            final float t = Math.max(0.0F, age - detach);
            final double speed = t / 25.0;
            // Grows quadratically at first, then nearly linearly. At t = 25, speed is 1 and
            // distance is 1/1.45 ≈ 0.69. Before detach, distance is 0 and the rotation is
            // identity, so the piece stays in place.
            final double distance = speed * speed / (0.45 + speed);
            final double wander = Math.sin(speed * 3.1 + phase) * distance * 0.2;
            return new Flight(
                    center.add(direction.scale(distance)).add(wander, -0.31 * distance, -0.62 * wander),
                    new Quaternionf().rotationAxis((float) distance * tumble,
                            (float) axis.x, (float) axis.y, (float) axis.z));
        }
    }

    /** A stable face texture patch whose mesh owns its normal; the animation only carries the pose. */
    record Fragment(Vertex[] corners, List<Triangle> mesh, List<Spark> sparks, Drift drift, Vec3 normal,
                    float burnStart, float burnEnd, int color) {
        Vec3 center() {
            return drift.center;
        }

        /** This fragment's local burning progress at the current absolute fight age. */
        float cut(final float age) {
            // 0 before burnStart and 1 after burnEnd.
            return Math.clamp((age - burnStart) / (burnEnd - burnStart), 0.0F, 1.0F);
        }
    }

    private static List<Fragment> capture() {
        final CelestialPhantomEntityModel model = new CelestialPhantomEntityModel();
        final CelestialPhantomRenderState state = new CelestialPhantomRenderState();
        state.dying = true;
        // The mesh is sampled from the pose that setupAnim produces at death time 28.
        state.deathTime = 28.0F;
        model.setupAnim(state);

        final ArrayList<Fragment> fragments = new ArrayList<>();
        model.root().visit(new PoseStack(), (pose, path, index, cube) -> {
            if (path.endsWith("_eye_glow")) {
                return; // Glow planes are not part of the burning body.
            }
            int polygonIndex = 0;
            for (final ModelPart.Polygon polygon : cube.polygons) {
                // The seed is taken before the null check so that skipping a polygon still
                // advances polygonIndex. String.hashCode is fixed, so the fragments come out the
                // same on every launch.
                final long seed = path.hashCode() * 83_492_791L + index * 127L + polygonIndex++;
                if (polygon == null) continue;

                Vertex[] corners = new Vertex[4];
                for (int i = 0; i < corners.length; i++) {
                    final ModelPart.Vertex source = polygon.vertices()[i];
                    final Vec3 position = vec(pose.pose().transformPosition(
                            source.worldX(), source.worldY(), source.worldZ(), new Vector3f()));
                    corners[i] = new Vertex(position, source.u(), source.v(), 0.0F);
                }
                final double width = corners[0].position.distanceTo(corners[1].position);
                final double height = corners[0].position.distanceTo(corners[3].position);
                if (width * height < 1.0E-6) continue; // Reject a genuinely degenerate quad only.
                if (height > width) {
                    // Rotating the corner order by one keeps the winding but makes the 0→1 side
                    // the longer one, which subdivideFace cuts along.
                    corners = new Vertex[]{corners[1], corners[2], corners[3], corners[0]};
                }
                final Vec3 normal = vec(pose.transformNormal(polygon.normal(), new Vector3f())).normalize();
                subdivideFace(fragments, corners, normal, Math.max(width, height), Math.min(width, height),
                        new Random(seed));
            }
        });
        return List.copyOf(fragments);
    }

    /** Divides one face along its longer axis, preserving the exact collective silhouette. */
    private static void subdivideFace(final List<Fragment> fragments, final Vertex[] corners,
                                      final Vec3 normal, final double length, final double width, final Random random) {
        // For example, a long side of 1.5 gives ceil(1.5 / 0.63) = 3 strips; the count is kept
        // between 1 and 5.
        final int pieces = Math.clamp((int) Math.ceil(length / MINIMUM_TESSELLATION_LENGTH), 1, 5);
        float start = 0.0F;
        for (int i = 0; i < pieces; i++) {
            // The last cut is pinned to 1 so the strips cover the whole face. The others fall
            // within ±0.18/pieces of an even split, so cuts stay increasing and every strip is at
            // least 0.64/pieces wide.
            final float end = i == pieces - 1
                    ? 1.0F
                    : (i + 0.82F + random.nextFloat() * 0.36F) / pieces;
            final Vertex nearA = corners[0].lerp(corners[1], start);
            final Vertex farA = corners[0].lerp(corners[1], end);
            final Vertex farB = corners[3].lerp(corners[2], end);
            final Vertex nearB = corners[3].lerp(corners[2], start);
            // Wider strips are sometimes split into two triangles along a random diagonal.
            if (width > 0.2 && random.nextFloat() < 0.5F) {
                if (random.nextBoolean()) {
                    fragments.add(fragment(new Vertex[]{nearA, farA, farB}, normal, random));
                    fragments.add(fragment(new Vertex[]{nearA, farB, nearB}, normal, random));
                } else {
                    fragments.add(fragment(new Vertex[]{nearA, farA, nearB}, normal, random));
                    fragments.add(fragment(new Vertex[]{farA, farB, nearB}, normal, random));
                }
            } else {
                fragments.add(fragment(new Vertex[]{nearA, farA, farB, nearB}, normal, random));
            }
            // The next strip starts on this strip's far edge, so neighbouring strips share exact
            // vertices.
            start = end;
        }
    }

    private static Fragment fragment(final Vertex[] corners, final Vec3 normal, final Random random) {
        Vec3 center = Vec3.ZERO;
        for (final Vertex corner : corners) {
            center = center.add(corner.position);
        }
        center = center.scale(1.0 / corners.length);
        final Vec3 origin = corners[random.nextInt(corners.length)].position;
        Vec3 span = Vec3.ZERO;
        for (final Vertex corner : corners) {
            final Vec3 candidate = corner.position.subtract(origin);
            if (candidate.lengthSqr() > span.lengthSqr()) {
                span = candidate;
            }
        }
        // Dividing by the squared length makes the dot product 0 at the origin corner and 1 at the
        // farthest corner. At half the span it reads 0.5.
        final Vec3 gradient = span.scale(1.0 / span.lengthSqr());
        final int noiseSeed = random.nextInt();
        // Both halves of a quad share origin, gradient and noise seed, so thresholds match along
        // the shared diagonal.
        final ArrayList<Triangle> burnMesh = new ArrayList<>(corners.length == 3 ? 9 : 18);
        triangulate(burnMesh, corners[0], corners[1], corners[2], origin, gradient, noiseSeed);
        if (corners.length == 4) {
            triangulate(burnMesh, corners[0], corners[2], corners[3], origin, gradient, noiseSeed);
        }

        // The schedule is derived from the piece's position: it detaches first, then burns.
        final double axisDistance = Math.hypot(center.x * 1.35, center.z * 0.54);
        // Pieces far from the vertical axis detach earlier and higher pieces detach later, within
        // 1.5 to 36.
        final float detach = (float) Math.clamp(31.0 - axisDistance * 5.7 + center.y * 6.0
                + random.nextDouble() * 8.0, 1.5, 36.0);
        final float burnStart = detach + 4.0F + random.nextFloat() * 8.0F;
        // The burn lasts at least 16, so cut never divides by zero. The latest possible end is 36
        // + 12 + 25 = 73.
        final float burnEnd = burnStart + 16.0F + random.nextFloat() * 9.0F;

        // Outward drift plus a sideways and downward bias, with a random tumble axis.
        final Vec3 axial = new Vec3(center.x, -0.22, center.z * 0.36).normalize();
        final Vec3 velocity = axial.scale(0.33 + random.nextDouble() * 0.95)
                .add(normal.scale(0.21))
                .add(0.32 + random.nextDouble() * 0.50, -0.08 - random.nextDouble() * 0.21, 0.16);
        final Vec3 spin = new Vec3(0.26 + random.nextDouble(), random.nextDouble() - 0.5,
                random.nextDouble() - 0.5).normalize();
        final int color = PALETTE[random.nextInt(PALETTE.length)];
        final float turns = (random.nextBoolean() ? 1 : -1) * (1.35F + random.nextFloat() * 2.25F);
        final Drift drift = new Drift(center, velocity, spin, turns,
                random.nextFloat() * 6.283185F, detach);
        final List<Spark> sparks = emitAlong(burnMesh, drift, burnStart, burnEnd, color, random);
        return new Fragment(corners, List.copyOf(burnMesh), sparks, drift, normal, burnStart, burnEnd, color);
    }

    private static void triangulate(final List<Triangle> output, final Vertex origin, final Vertex upper,
                                    final Vertex lower, final Vec3 burnOrigin, final Vec3 burnGradient,
                                    final int noiseSeed) {
        // Triangular grid: only cells with x + y ≤ SUBDIVISIONS are filled. x steps toward upper
        // and y toward lower.
        final Vertex[][] grid = new Vertex[SUBDIVISIONS + 1][SUBDIVISIONS + 1];
        for (int y = 0; y <= SUBDIVISIONS; y++) {
            for (int x = 0; x <= SUBDIVISIONS - y; x++) {
                final float fromUpper = y / (float) SUBDIVISIONS;
                final float fromLower = x / (float) SUBDIVISIONS;
                final Vec3 position = origin.position
                        .add(upper.position.subtract(origin.position).scale(fromLower))
                        .add(lower.position.subtract(origin.position).scale(fromUpper));
                final double base = Math.clamp(position.subtract(burnOrigin).dot(burnGradient), 0.0, 1.0);
                // Noise is keyed on position rounded to 1/4096 and on the fragment's seed. A grid
                // point shared by neighbouring triangles or by both halves of a quad gets the same
                // threshold, which keeps the frontier continuous.
                final int grainSeed = noiseSeed ^ (int) Math.round(position.x * 4096.0) * 0x2595D
                        ^ (int) Math.round(position.y * 4096.0) * 0x32FF45
                        ^ (int) Math.round(position.z * 4096.0) * 0x18ACD;
                final int grain = (grainSeed ^ grainSeed >>> 16) * 0x7FEB352D;
                final float unitNoise = ((grain & 0xFFFF) / 65535.0F - 0.5F) * 0.32F;
                // The noise is weighted by sin(base·π), which is zero at both ends. The origin
                // corner still burns at 0 and the farthest corner at 1, and the swing peaks at
                // ±0.16 mid-way.
                final float burn = (float) (base + unitNoise * Math.sin(base * Math.PI));
                grid[y][x] = new Vertex(position,
                        origin.u + (upper.u - origin.u) * fromLower + (lower.u - origin.u) * fromUpper,
                        origin.v + (upper.v - origin.v) * fromLower + (lower.v - origin.v) * fromUpper,
                        Math.clamp(burn, 0.0F, 1.0F));
            }
        }

        // With 3 divisions this gives 6 upright and 3 inverted triangles per half, matching the 9
        // or 18 reserved in fragment.
        for (int y = 0; y < SUBDIVISIONS; y++) {
            for (int x = 0; x < SUBDIVISIONS - y; x++) {
                output.add(new Triangle(grid[y][x], grid[y][x + 1], grid[y + 1][x]));
                if (x + y < SUBDIVISIONS - 1) {
                    output.add(new Triangle(grid[y][x + 1], grid[y + 1][x + 1], grid[y + 1][x]));
                }
            }
        }
    }

    private static List<Spark> emitAlong(final List<Triangle> mesh, final Drift drift, final float burnStart,
                                         final float burnEnd, final int color, final Random random) {
        final int count = 6 + random.nextInt(4);
        final ArrayList<Spark> sparks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Stratified: the i-th spark takes its level from the i-th slice of [0.04, 0.97),
            // spreading releases over the whole burn.
            final float progress = 0.04F + 0.93F * (i + random.nextFloat()) / count;
            Vec3 origin = sampleFrontier(mesh, progress, random);
            // No triangle straddles this level, so the spark is dropped and a fragment may end up
            // with fewer than count sparks.
            if (origin == null) continue;
            final float release = burnStart + progress * (burnEnd - burnStart);
            // The frontier is sampled in the rest pose and moved by the piece's flight at the
            // moment of release.
            origin = drift.flight(release).point(origin, drift.center);
            // Capped so that release plus duration never exceeds 99.25.
            final float duration = Math.min(19.0F + random.nextFloat() * 10.0F, 99.25F - release);
            // The second-to-last spark is always kind 2; among the others, every third from index
            // 1 is kind 1.
            final int kind = i == count - 2 ? 2 : i % 3 == 1 ? 1 : 0;
            final float size = switch (kind) {
                case 1 -> 0.041F + random.nextFloat() * 0.046F;
                case 2 -> 0.081F + random.nextFloat() * 0.090F;
                default -> 0.017F + random.nextFloat() * 0.025F;
            };
            sparks.add(new Spark(origin, release, duration, random.nextFloat() * 6.283185F,
                    (random.nextBoolean() ? 1 : -1) * (0.85F + random.nextFloat() * 2.30F),
                    0.39F + random.nextFloat() * 1.85F, size,
                    random.nextBoolean() ? color : PALETTE[random.nextInt(PALETTE.length)], kind));
        }
        return List.copyOf(sparks);
    }

    /** Length-weights every active edge so particles come from the whole boundary, not one chosen corner. */
    private static Vec3 sampleFrontier(final List<Triangle> mesh, final float burn,
                                       final Random random) {
        Edge selected = null;
        double total = 0.0;
        for (final Triangle triangle : mesh) {
            final Edge edge = triangle.frontier(burn);
            if (edge == null) continue;
            final double length = edge.a.position.distanceTo(edge.b.position);
            total += length;
            // Single-slot weighted reservoir: each edge replaces the choice with probability
            // length/total, so every crossing edge ends up chosen in proportion to its length in
            // one pass.
            if (random.nextDouble() * total < length) selected = edge;
        }
        return selected == null ? null
                : selected.a.position.lerp(selected.b.position, random.nextDouble());
    }

    static Vec3 vec(final Vector3f value) {
        return new Vec3(value.x, value.y, value.z);
    }
}
