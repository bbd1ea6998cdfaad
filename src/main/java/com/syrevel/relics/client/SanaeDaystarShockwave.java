/*
 * Draws the expanding daystar shockwave: a translucent sphere whose radius and fade follow
 * SanaeDaystarRules by age, plus a glowing ring traced across sampled terrain tops. A Terrain is
 * filled in steps by sample, which walks the shared nearest-first COLUMNS list and stores block
 * top faces as Tiles relative to its anchor. Each frame, submit queues the shell and, once tiles
 * exist, the ground pass. The ground pass either bakes per-vertex colours here or, when SanaeWind
 * reports procedural materials, emits plain vertices carrying distance-to-front in U for the
 * GroundMaterial shader.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.render.entity.SanaeWind;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.syrevel.relics.skill.SanaeDaystarRules;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SanaeDaystarShockwave {
    /**
     * Unit-sphere quad lists, four vertices per quad, scaled by the current radius in shell; NEAR
     * is used while the viewer is near the shell, FAR otherwise.
     */
    private static final Vec3[] SHELL_NEAR = VfxBurst.sphere(44, 23);
    private static final Vec3[] SHELL_FAR = VfxBurst.sphere(28, 15);
    /**
     * Normal handed to every ground quad, since tiles are horizontal.
     */
    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);
    /**
     * Width behind the front over which the ground keeps a fading trail; also the inner cull
     * margin for tiles.
     */
    private static final double WAKE = 1.65;
    /**
     * Width of the bright ground front and the outer cull margin: a tile is drawn only once its
     * nearest point is within radius + 0.58.
     */
    private static final double FRONT = 0.58;
    private static final List<Column> COLUMNS = columns();

    private SanaeDaystarShockwave() {
    }

    public static void submit(
            SubmitNodeCollector queue,
            PoseStack pose,
            Vec3 center,
            double age,
            Terrain terrain
    ) {
        // Nothing is drawn before the wave starts or from WAVE_TICKS on, so callers may pass any
        // age.
        if (age < 0 || age >= SanaeDaystarRules.WAVE_TICKS) return;
        double radius = SanaeDaystarRules.waveRadius(age);
        // The fade input is 0 at age 2 and 1 at age 18; the ground pass uses the same fade.
        double fade = 1.0 - SanaeDaystarRules.smooth((age - 2.0) / 16.0);
        // center acts as the viewer's offset from the wave origin: its length is compared with the
        // radius here and it is the eye in shellColor.
        double distance = center.length();
        double boundary = SanaeDaystarRules.smooth(Math.abs(distance - radius) / 4.5);
        // With boundary 0 this gives 0.11 × fade and with boundary 1 the full fade, so the sphere
        // thins when the camera sits on its surface.
        double opacity = fade * (0.11 + 0.89 * boundary);
        if (opacity > 0.01) {
            // More than 27 blocks outside the shell the FAR list is used.
            Vec3[] shell = distance < radius + 27.0 ? SHELL_NEAR : SHELL_FAR;
            queue.order(2).submitCustomGeometry(pose, SanaeWind.solidLayer(),
                    (entry, sink) -> shell(entry, sink, shell, center, radius, opacity, age));
        }
        // Ground is skipped until sample has produced at least one tile.
        if (terrain != null && !terrain.tiles.isEmpty()) {
            // With procedural materials the front shape is left to the GroundMaterial shader;
            // otherwise colours are baked per vertex on the solid layer.
            boolean iris = SanaeWind.usesProceduralMaterials();
            queue.order(2).submitCustomGeometry(pose,
                    iris ? GroundMaterial.LAYER : SanaeWind.solidLayer(),
                    (entry, sink) -> ground(entry, sink, terrain.tiles, radius, fade, iris));
        }
    }

    private static void shell(
            PoseStack.Pose entry,
            VertexConsumer sink,
            Vec3[] poly,
            Vec3 eye,
            double radius,
            double opacity,
            double age
    ) {
        double eyeDot = eye.lengthSqr();
        // For a unit direction d, |r·d − eye|² = |eye|² + r² − 2r(d·eye), so precomputing this sum
        // leaves one dot product per vertex.
        double sumOfSquares = eyeDot + radius * radius;
        for (int index = 0; index < poly.length; index += 4) {
            Vec3 a = poly[index];
            Vec3 b = poly[index + 1];
            Vec3 c = poly[index + 2];
            Vec3 d = poly[index + 3];
            // Vertices are the unit directions scaled to the radius; the final argument gets the
            // first corner's unit direction, where ground passes UP.
            SanaeWind.quad(entry, sink, a.scale(radius), b.scale(radius), c.scale(radius), d.scale(radius),
                    shellColor(a, eye, sumOfSquares, radius, opacity, age),
                    shellColor(b, eye, sumOfSquares, radius, opacity, age),
                    shellColor(c, eye, sumOfSquares, radius, opacity, age),
                    shellColor(d, eye, sumOfSquares, radius, opacity, age), a);
        }
    }

    private static int shellColor(Vec3 direction, Vec3 eye, double sumOfSquares, double radius,
                                  double opacity, double age) {
        double projection = direction.dot(eye);
        // Cosine between the outward direction and the line from surface point to eye: d·eye − r
        // equals d·(eye − r·d), and the denominator is that line's length, floored at 0.1 so an
        // eye on a vertex cannot divide by zero.
        double cosine = (projection - radius) / Math.sqrt(Math.max(0.01, sumOfSquares - 2.0 * projection * radius));
        double silhouette = 1.0 - Math.clamp(Math.abs(cosine), 0.0, 1.0);
        // Rim term: cosine 0 (grazing) gives edge 1, cosine 0.5 gives 0.5³ = 0.125, head-on gives
        // 0.
        double edge = silhouette * silhouette * silhouette;
        // Ripple stays in 0..1 and drifts with age at 0.76 radians per unit of age.
        double ripple = 0.5 + 0.5 * Math.sin(direction.y * 19.0 + direction.x * 4.0 +
                2.0 * Math.sin(direction.z * 11.0 + direction.x * 9.0) - age * 0.76);
        double alpha = 0.023 + edge * (0.34 + 0.17 * ripple) + 0.075 * ripple * silhouette;
        alpha *= opacity;
        // The input runs from 0 at cosine −0.18 to 1 at 0.18, so surfaces whose outward side faces
        // away from the eye are scaled toward 0.46.
        alpha *= 0.46 + 0.54 * SanaeDaystarRules.smooth((cosine + 0.18) / 0.36);
        // Hue moves from SKY toward ICE with the rim, reaching at most 91% ICE.
        return SoftGlow.tint(HisouElectricStyle.mix(SanaeDaystarRules.SKY,
                SanaeDaystarRules.ICE, edge * 0.91), (int) (255.0 * alpha));
    }

    private static void ground(
            PoseStack.Pose entry,
            VertexConsumer sink,
            List<Tile> tiles,
            double radius,
            double opacity,
            boolean iris
    ) {
        // One colour for every procedural vertex; the shader shapes it using the U coordinate.
        int cap = SoftGlow.tint(SanaeDaystarRules.ICE, (int) (246.0 * opacity));
        for (Tile tile : tiles) {
            // Culls tiles the front has not reached or has left behind: with radius 10, only tiles
            // with min ≤ 10.58 and max ≥ 8.35 are drawn.
            if (tile.min > radius + FRONT || tile.max < radius - WAKE) continue;
            // Lifts the overlay 0.028 above the top face so it sits over the block surface.
            double y = tile.y + 0.028;
            Vec3 a = new Vec3(tile.x0, y, tile.z0);
            Vec3 b = new Vec3(tile.x0, y, tile.z1);
            Vec3 c = new Vec3(tile.x1, y, tile.z1);
            Vec3 d = new Vec3(tile.x1, y, tile.z0);
            // Procedural path emits the tile as one quad in a, b, c, d order, matching the QUADS
            // mode of GroundMaterial.
            if (iris) {
                groundVertex(entry, sink, a, radius, cap);
                groundVertex(entry, sink, b, radius, cap);
                groundVertex(entry, sink, c, radius, cap);
                groundVertex(entry, sink, d, radius, cap);
                continue;
            }
            // Baked path splits each tile into four quads meeting at the centre, sampling colour
            // at nine points so the narrow front can show inside a full block.
            Vec3 center = a.lerp(c, 0.5);
            int centerColor = groundColor(center, radius, opacity);
            Vec3[] corner = {a, b, c, d};
            Vec3[] edge = {a.lerp(b, 0.5), b.lerp(c, 0.5), c.lerp(d, 0.5), d.lerp(a, 0.5)};
            for (int index = 0; index < 4; index++) {
                // For corner i, next is the midpoint toward corner i+1 and previous the midpoint
                // from corner i−1, keeping the a, b, c, d winding.
                Vec3 next = edge[index];
                Vec3 previous = edge[(index + 3) % 4];
                Vec3 point = corner[index];
                SanaeWind.quad(entry, sink, point, next, center, previous,
                        groundColor(point, radius, opacity),
                        groundColor(next, radius, opacity),
                        centerColor,
                        groundColor(previous, radius, opacity), UP);
            }
        }
    }

    private static int groundColor(Vec3 point, double radius, double opacity) {
        // Signed 3D distance from the front; negative means the wave has already passed this
        // point.
        double offset = point.length() - radius;
        // Bright band centred 0.05 behind the front, falling off over FRONT.
        double front = 1.0 - SanaeDaystarRules.smooth(Math.abs(offset + 0.05) / FRONT);
        // Trailing glow: the first factor rises across WAKE behind the front, the second drops out
        // from 0.1 behind it, so cooling stays inside the front.
        double cooling = SanaeDaystarRules.smooth((offset + WAKE) / WAKE)
                * (1.0 - SanaeDaystarRules.smooth((offset + 0.1) / FRONT));
        double alpha = opacity * Math.min(1.0, front * 0.86 + cooling * 0.24);
        return SoftGlow.tint(HisouElectricStyle.mix(SanaeDaystarRules.SKY,
                SanaeDaystarRules.ICE, front), (int) (255.0 * alpha));
    }

    private static void groundVertex(
            PoseStack.Pose entry,
            VertexConsumer sink,
            Vec3 point,
            double radius,
            int argb
    ) {
        // U carries the signed distance to the front for the ground shader; V is set to 0.
        sink.addVertex(entry, (float) point.x, (float) point.y, (float) point.z)
                .setUv((float) (point.length() - radius), 0.0F).setColor(argb);
    }

    private static List<Column> columns() {
        ArrayList<Column> result = new ArrayList<>();
        // Disk of column offsets with radius 39.
        int radius = (int) Math.ceil(39.0);
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z <= radius * radius) result.add(new Column(x, z));
            }
        }
        // Nearest-first order lets sample fill tiles around the anchor before outer ones.
        result.sort(Comparator.comparingInt(point -> point.x * point.x + point.z * point.z));
        return List.copyOf(result);
    }

    /**
     * Accumulates ground tiles around an anchor across calls to sample; next is the cursor into
     * COLUMNS, so each column is visited once per Terrain.
     */
    public static final class Terrain {
        private final Vec3 center;
        private final BlockPos base;
        private final List<Tile> tiles = new ArrayList<>();
        private int next;

        Terrain(Vec3 anchor) {
            center = anchor;
            base = BlockPos.containing(anchor);
        }

        // Scans up to `limit` more columns, nearest first, and returns how many were processed.
        int sample(ClientLevel level, int limit) {
            // A negative limit puts stop below next, so nothing is scanned and the negative count
            // is returned; after the last column it returns 0.
            int stop = Math.min(next + limit, COLUMNS.size());
            int done = stop - next;
            BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
            while (next < stop) {
                Column column = COLUMNS.get(next);
                int x = base.getX() + column.x;
                int z = base.getZ() + column.z;
                at.set(x, base.getY(), z);
                // Columns in unloaded chunks are still counted and never retried.
                if (level.hasChunkAt(at)) {
                    int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                    // Scanning starts no higher than the anchor's block row and ends WAVE_RADIUS +
                    // FRONT below the center or at the world bottom.
                    int scanMax = Math.min(top, base.getY());
                    int scanMin = Math.max(level.getMinY(),
                            Mth.floor(center.y - SanaeDaystarRules.WAVE_RADIUS - FRONT));
                    // Walks down to the first block with a non-empty collision shape and stops
                    // there, so each column yields at most its first solid surface.
                    for (int y = scanMax; y >= scanMin; y--) {
                        at.set(x, y, z);
                        BlockState state = level.getBlockState(at);
                        if (state.isAir()) continue;
                        VoxelShape shape = state.getCollisionShape(level, at);
                        if (shape.isEmpty()) continue;
                        // Full cubes give one tile topped at y + 1; other shapes give one tile per
                        // box, topped at that box's maxY.
                        if (state.isCollisionShapeFullBlock(level, at)) {
                            add(x, x + 1, z, z + 1, y + 1.0);
                            break;
                        }
                        for (AABB box : shape.toAabbs()) {
                            add(x + box.minX, x + box.maxX, z + box.minZ, z + box.maxZ, y + box.maxY);
                        }
                        break;
                    }
                }
                next++;
            }
            return done;
        }

        private void add(double minX, double maxX, double minZ, double maxZ, double y) {
            // Tiles are stored relative to the center, the same origin ground measures the radius
            // from.
            minX -= center.x;
            maxX -= center.x;
            minZ -= center.z;
            maxZ -= center.z;
            y -= center.y;
            // Clamping 0 into [min, max] gives the tile point nearest the center on each axis; min
            // is the 3D distance to that point.
            double closestX = Math.clamp(0.0, minX, maxX);
            double closestZ = Math.clamp(0.0, minZ, maxZ);
            double min = Math.sqrt(closestX * closestX + y * y + closestZ * closestZ);
            double limit = 38.58;
            // Drops tiles whose nearest point lies beyond 38.58 blocks and surfaces more than 0.08
            // above the center.
            if (min > limit || y > 0.08) return;
            closestX = Math.max(Math.abs(minX), Math.abs(maxX));
            closestZ = Math.max(Math.abs(minZ), Math.abs(maxZ));
            // Distance to the farthest corner; ground culls with both min and max.
            double max = Math.sqrt(closestX * closestX + y * y + closestZ * closestZ);
            tiles.add(new Tile(minX, maxX, minZ, maxZ, y, min, max));
        }
    }

    private record Column(int x, int z) {
    }

    /**
     * Center-relative top face, its height, and its nearest and farthest distances from the
     * center.
     */
    private record Tile(double x0, double x1, double z0, double z1, double y, double min, double max) {
    }

    /**
     * Used only on the procedural path; as a nested class it is initialized, and LAYER built, the
     * first time ground selects it.
     */
    private static final class GroundMaterial {
        private static final RenderType LAYER = layer();

        private static RenderType layer() {
            // POSITION_TEX_COLOR quads match groundVertex; culling is off, blending translucent
            // and depth compared with LESS_THAN_OR_EQUAL.
            RenderPipeline pipeline = RenderPipeline.builder(new RenderPipeline.Snippet[0]
                    ).withLocation(SyrevelRelics.id("pipeline/sanae_daystar_ground"))
                    .withVertexShader(Identifier.withDefaultNamespace("core/position_tex_color"))
                    .withFragmentShader(SyrevelRelics.id("core/sanae_daystar_ground"))
                    .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
                    .withUniform("Projection", UniformType.UNIFORM_BUFFER)
                    .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
                    .withDepthStencilState(new DepthStencilState(
                            CompareOp.LESS_THAN_OR_EQUAL, false)).withCull(false)
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)).build();
            RenderType layer =
                    SupernovaRenderTypeInvoker.createCosmos(
                            "syrevel_sanae_daystar_ground",
                            RenderSetup
                                    .builder(SupernovaPipelineInvoker.registerCosmos(pipeline))
                                    .createRenderSetup());
            // The registered layer is passed through WorldEffectTransparency.irisLayer before use.
            return WorldEffectTransparency.irisLayer(layer);
        }
    }
}
