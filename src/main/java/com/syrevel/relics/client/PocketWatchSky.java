/*
 * Paints an animated sky on the watch face in two passes: a grid of cloud colours and scattered
 * stars. Both passes work from the face's pose matrix in view space. Cloud tints depend on the
 * direction from the eye to each grid corner. Stars are fixed directions on a unit sphere, rotated
 * over time and projected onto the face plane as if the face were a window onto a surrounding sky.
 * The star layers are built once from fixed seeds, so the same sky appears every run, and dial
 * switches between two palettes.
 */
package com.syrevel.relics.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.SplittableRandom;

import net.minecraft.util.ARGB;

import org.joml.Matrix4fc;

/** Cloud and star layers drawn on the pocket watch face. */
final class PocketWatchSky {
    /**
     * The face square is split into 12 by 12 cells, which needs 13 by 13 corner colours.
     */
    private static final int CLOUD_CELLS = 12;
    /**
     * Three layers with fixed seeds. Each later layer has fewer stars, turns faster, draws larger
     * stars and has a higher gain, and only the last one draws cross-shaped stars.
     */
    private static final SkyLayer[] LAYERS = {
            new SkyLayer(1_480, 4_103L, 0.045D, 0.110D, 0.0044D, 0.53F, false),
            new SkyLayer(610, 2_647L, 0.078D, 0.170D, 0.0075D, 0.82F, false),
            new SkyLayer(242, 7_919L, 0.150D, 0.230D, 0.0112D, 1F, true)
    };

    private PocketWatchSky() {}

    /** Cloud colours are evaluated per grid corner and interpolated across each cell. */
    static void drawClouds(PoseStack.Pose entry, VertexConsumer vertex, float radius,
                           double time, float intensity, boolean dial) {
        Matrix4fc matrix = entry.pose();
        // Each shared corner is computed once, which keeps neighbouring cells' colours continuous
        // across their edges and takes 169 tint evaluations instead of 576.
        int[][] tints = new int[CLOUD_CELLS + 1][CLOUD_CELLS + 1];
        float step = radius * 2F / CLOUD_CELLS;
        for (int row = 0; row <= CLOUD_CELLS; row++) {
            for (int column = 0; column <= CLOUD_CELLS; column++) {
                float x = -radius + column * step;
                // Row 0 is the top edge, at y = radius, matching v = 0.
                float y = radius - row * step;
                tints[row][column] = cloudTint(matrix, x, y, time, intensity, dial);
            }
        }
        for (int row = 0; row < CLOUD_CELLS; row++) {
            float v0 = (float) row / CLOUD_CELLS;
            float v1 = (float) (row + 1) / CLOUD_CELLS;
            float y0 = radius - row * step;
            float y1 = y0 - step;
            for (int column = 0; column < CLOUD_CELLS; column++) {
                float u0 = (float) column / CLOUD_CELLS;
                float u1 = (float) (column + 1) / CLOUD_CELLS;
                float x0 = -radius + column * step;
                float x1 = x0 + step;
                // Quad corners go top-left, bottom-left, bottom-right, top-right, each with its
                // own corner tint, so colour is interpolated across the cell.
                PocketWatchEmission.vertex(matrix, vertex, x0, y0, 0F, u0, v0, tints[row][column]);
                PocketWatchEmission.vertex(matrix, vertex, x0, y1, 0F, u0, v1, tints[row + 1][column]);
                PocketWatchEmission.vertex(matrix, vertex, x1, y1, 0F, u1, v1, tints[row + 1][column + 1]);
                PocketWatchEmission.vertex(matrix, vertex, x1, y0, 0F, u1, v0, tints[row][column + 1]);
            }
        }
    }

    private static int cloudTint(Matrix4fc matrix, float x, float y, double time, float intensity,
                                 boolean dial) {
        // Moves the local point into view space with the matrix columns, then normalizes it into a
        // direction from the eye. The max guard avoids dividing by zero when the point sits at the
        // eye.
        double dx = matrix.m30() + matrix.m00() * x + matrix.m10() * y;
        double dy = matrix.m31() + matrix.m01() * x + matrix.m11() * y;
        double dz = matrix.m32() + matrix.m02() * x + matrix.m12() * y;
        double inverse = 1D / Math.max(0.001D, Math.sqrt(dx * dx + dy * dy + dz * dz));
        dx *= inverse; dy *= inverse; dz *= inverse;
        // The warp term bends the strata and cumulus bands. Raising the cumulus wave to the fourth
        // power turns it into narrow bright patches, and at most 62% of that colour is mixed in.
        double warp = Math.sin(dx * 5.0D - dz * 4.0D + time * 0.120D) * 0.91D;
        float strata = (float) (0.5D + 0.5D * Math.sin(dy * 8.5D + dz * 3.0D + warp - time * 0.180D));
        float cumulus = (float) Math.pow(0.5D + 0.5D *
                Math.cos(dx * 12.0D - dy * 5.0D + dz * 7.0D + warp + time * 0.220D), 4D);
        // strata blends between the two base colours of the chosen palette.
        int tint = ARGB.srgbLerp(strata, dial ? 0x748ED4 : 0x182656,
                dial ? 0xE3ACD8 : 0x5543AB);
        tint = ARGB.srgbLerp(0.62F * cumulus, tint,
                dial ? 0xB7F7EC : 0x28B5D2);
        return SoftGlow.tint(tint, Math.round(intensity * 255F));
    }

    /** Projects the seeded star layers onto the face plane each frame. */
    static void drawStars(PoseStack.Pose entry, VertexConsumer vertex, float radius, double time,
                          float intensity, boolean dial) {
        Matrix4fc matrix = entry.pose();
        // Column 3 is the face origin in view space and column 2 is its normal, so offset is the
        // signed distance from the eye to the face plane along that normal. Near zero the face is
        // seen edge-on and nothing is drawn.
        double ox = matrix.m30(), oy = matrix.m31(), oz = matrix.m32();
        double nx = matrix.m20(), ny = matrix.m21(), nz = matrix.m22();
        double offset = ox * nx + oy * ny + oz * nz;
        if (Math.abs(offset) < 0.02D) return;
        // Stars are moved 0.008 toward the eye's side of the plane so they sit just in front of
        // the face.
        float z = offset > 0D ? -0.008F : 0.008F;
        for (SkyLayer layer : LAYERS) {
            // Each layer turns about the vertical by azimuth and tilts by up to 0.21 radians.
            double azimuth = time * layer.speed();
            double altitude = 0.210D * Math.sin(time * layer.pitchRate());
            double cosAz = Math.cos(azimuth), sinAz = Math.sin(azimuth);
            double cosAlt = Math.cos(altitude), sinAlt = Math.sin(altitude);
            for (Star star : layer.stars()) {
                // Rotates the star direction about y by the azimuth, then about x by the altitude.
                double localX = star.x() * cosAz - star.z() * sinAz;
                double localY = star.y() * cosAlt - (star.x() * sinAz + star.z() * cosAz) * sinAlt;
                double localZ = star.y() * sinAlt +
                        (star.x() * sinAz + star.z() * cosAz) * cosAlt;
                // Intersects a ray from the eye along the star direction with the face plane.
                // Near-parallel rays are dropped, as are hits closer than 0.02 or beyond 57.
                double denominator = localX * nx + localY * ny + localZ * nz;
                if (Math.abs(denominator) < 0.035D) continue;
                double distance = offset / denominator;
                if (distance <= 0.020D || distance >= 57D) continue;
                // The hit point, taken relative to the face origin, is projected onto the face's x
                // and y axes to get local coordinates.
                double worldX = localX * distance - ox;
                double worldY = localY * distance - oy;
                double worldZ = localZ * distance - oz;
                float cx = (float) (worldX * matrix.m00() + worldY * matrix.m01() +
                        worldZ * matrix.m02());
                float cy = (float) (worldX * matrix.m10() + worldY * matrix.m11() +
                        worldZ * matrix.m12());
                // Stars that hit further away draw larger, clamped between 0.008 and 5.2% of the
                // radius. Stars wholly outside the face square are skipped.
                float size = (float) Math.clamp(distance * layer.size() * star.size(),
                        0.008D, radius * 0.052D);
                if (Math.abs(cx) > radius + size || Math.abs(cy) > radius + size) continue;
                // Brightness flickers between 72% and 100% of the layer gain, at each star's own
                // rate and phase.
                float scintillation = (float) (0.720D + 0.280D *
                        Math.sin(time * star.rate() + star.phase()));
                int tint = ARGB.srgbLerp(star.hue(), dial ? 0xC7F5FF : 0x96D9FF,
                        dial ? 0xFFF0DB : 0xEACFFF);
                tint = SoftGlow.tint(tint, Math.round(255F * intensity * layer.gain() * scintillation));
                drawStar(matrix, vertex, radius, cx, cy, z, size, tint, layer.cross());
            }
        }
    }

    /**
     * Draws four quads fanning out from the centre, one per quadrant. The centre is fully tinted,
     * the axis tips are transparent and a diagonal point is at 11% alpha. With interior 0.23 the
     * cross stars look like thin four-pointed sparks, and with 0.6 the others look rounder.
     */
    private static void drawStar(Matrix4fc matrix, VertexConsumer vertex, float radius, float cx,
                                 float cy, float z, float size, int tint, boolean cross) {
        int transparent = tint & 0xFFFFFF;
        for (int corner = 0; corner < 4; corner++) {
            int sx = corner < 2 ? 1 : -1;
            int sy = corner == 0 || corner == 3 ? 1 : -1;
            float x = cx + sx * size;
            float y = cy + sy * size;
            float interior = cross ? 0.230F : 0.600F;
            starVertex(matrix, vertex, radius, cx, cy, z, tint);
            starVertex(matrix, vertex, radius, x, cy, z, transparent);
            starVertex(matrix, vertex, radius, cx + sx * size * interior,
                    cy + sy * size * interior, z, ARGB.multiplyAlpha(tint, 0.11F));
            starVertex(matrix, vertex, radius, cx, y, z, transparent);
        }
    }

    private static void starVertex(Matrix4fc matrix, VertexConsumer vertex, float radius, float x,
                                   float y, float z, int tint) {
        // Texture coordinates come from position, so the face square maps to 0..1, with v flipped
        // because y points up.
        float u = 0.5F + x / (radius * 2F);
        float v = 0.5F - y / (radius * 2F);
        PocketWatchEmission.vertex(matrix, vertex, x, y, z, u, v, tint);
    }

    private record Star(double x, double y, double z, double size, float hue,
                        double phase, double rate) {}

    private record SkyLayer(Star[] stars, double speed, double pitchRate, double size,
                            float gain, boolean cross) {
        private SkyLayer(int count, long seed, double speed, double pitchRate, double size,
                         float gain, boolean cross) {
            this(scatter(count, seed), speed, pitchRate, size, gain, cross);
        }
    }

    /**
     * A uniform y in [-1, 1] with a uniform angle spreads points evenly over the unit sphere.
     * Sizes run from 0.46 to 1.28 and flicker rates from 1.7 to 4.9.
     */
    private static Star[] scatter(int count, long seed) {
        SplittableRandom rng = new SplittableRandom(seed);
        Star[] stars = new Star[count];
        for (int i = 0; i < count; i++) {
            double y = rng.nextDouble(-1D, 1D);
            double angle = rng.nextDouble(Math.PI * 2D);
            double radius = Math.sqrt(1D - y * y);
            stars[i] = new Star(radius * Math.cos(angle), y, radius * Math.sin(angle),
                    rng.nextDouble(0.460D, 1.280D), (float) rng.nextDouble(),
                    rng.nextDouble(Math.PI * 2D), rng.nextDouble(1.7D, 4.9D));
        }
        return stars;
    }
}
