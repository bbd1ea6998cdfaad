/*
 * Builds and draws ground cracks for an impact effect on the client. sample casts four main cracks
 * at seeded angles around the payload origin, walking each across block tops with trace and floor,
 * and adds a shorter branch from the middle of each crack that has at least four nodes. Nodes are
 * stored relative to the origin, so draw can grow a radius outward with age, clip each fracture at
 * that radius and fade the whole set out.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.entity.SanaeWind;
import com.syrevel.relics.network.SanaeEffectPayload;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

final class SanaeImpactCracks {
    /**
     * Nodes are offsets from the effect origin; width sets the side offset, which sideAt tapers to
     * zero at the last node.
     */
    record Fracture(List<Vec3> nodes, double width, int color) {}

    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);
    private static final double LIFT = 0.028;
    /**
     * Largest height change allowed between a node and both the next node and the midpoint between
     * them; a bigger step ends the crack.
     */
    private static final double LEVEL_TOLERANCE = 0.065;
    private static final int[] COLORS = {0x82F2BD, 0xC8F0AE, 0xF1C77E, 0xACF8E8};

    static List<Fracture> sample(ClientLevel level, SanaeEffectPayload payload) {
        var fractures = new ArrayList<Fracture>(8);
        var origin = payload.origin();
        double scale = payload.scale();
        double heading = VfxBurst.random(payload.seed(), 581) * Math.PI * 2.0;
        for (int index = 0; index < 4; index++) {
            int seed = payload.seed() + 7723 * (index + 1);
            // The four cracks sit a quarter turn apart from a seeded heading, each jittered by at
            // most 0.23 radians either way.
            double angle = heading + Math.PI * 2.0 * index / 4.0 + 0.46 * (VfxBurst.random(seed, 3) - 0.5);
            // For example, a random value of 0.5 gives 0.74 + 0.31 = 1.05 times scale.
            double distance = scale * (0.74 + 0.62 * VfxBurst.random(seed, 5));
            var path = trace(level, origin, Vec3.ZERO, angle, distance, seed);
            if (path.size() < 2) continue;
            fractures.add(new Fracture(path, scale * (0.033 + 0.012 * VfxBurst.random(seed, 9)), COLORS[index]));
            if (path.size() < 4) continue;
            // Branch off from the middle of the main crack
            var fork = path.get(path.size() / 2);
            double turn = (0.57 + 0.39 * VfxBurst.random(seed, 44)) * (index % 2 == 0 ? 1.0 : -1.0);
            // Branches flip their turn direction on odd indices and use a xored seed so their
            // wobble differs from the parent crack.
            var branch = trace(level, origin, fork, angle + turn, distance * 0.38, seed ^ 0x4ce529);
            if (branch.size() >= 2) {
                fractures.add(new Fracture(branch, scale * 0.019, COLORS[(index + 1) % COLORS.length]));
            }
        }
        return List.copyOf(fractures);
    }

    private static List<Vec3> trace(ClientLevel level, Vec3 origin, Vec3 start, double angle, double distance, int seed) {
        var forward = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
        var side = forward.cross(UP);
        // Segments are at most 0.34 long; for example, a distance of 1.05 gives ceil(3.09) = 4
        // segments.
        int segments = Math.max(2, (int) Math.ceil(distance / 0.34));
        var path = new ArrayList<Vec3>(segments + 1);
        var current = start;
        path.add(start);
        for (int index = 1; index <= segments; index++) {
            double right = (VfxBurst.random(seed, index * 7 + 41) - 0.5) * distance * 0.21;
            var candidate = start.add(forward.scale(distance * index / segments)).add(side.scale(right));
            // Checking the midpoint as well as the node catches drops and ledges narrower than a
            // segment, so cracks stop at edges, walls and unloaded chunks.
            var grounded = floor(level, origin, candidate, current.y);
            if (grounded == null || Math.abs(grounded.y - current.y) > LEVEL_TOLERANCE) break;
            var midpoint = floor(level, origin, current.lerp(candidate, 0.5), current.y);
            if (midpoint == null || Math.abs(midpoint.y - current.y) > LEVEL_TOLERANCE) break;
            current = grounded;
            path.add(current);
        }
        return List.copyOf(path);
    }

    private static Vec3 floor(ClientLevel level, Vec3 origin, Vec3 relative, double expectedY) {
        // expectedY is relative to the origin, so the probe starts at the previous node's height
        // and casts from 0.29 above to 0.23 below it.
        var absolute = origin.add(relative.x, expectedY, relative.z);
        if (!level.hasChunkAt(BlockPos.containing(absolute))) return null;
        var hit = level.clip(new ClipContext(
                absolute.add(0.0, 0.29, 0.0),
                absolute.add(0.0, -0.23, 0.0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                CollisionContext.empty()));
        // Only a top face hit from outside a block counts, and the hit is returned relative to the
        // origin.
        return hit.getType() == HitResult.Type.BLOCK
                && hit.getDirection() == Direction.UP
                && !hit.isInside()
                ? hit.getLocation().subtract(origin) : null;
    }

    static void draw(PoseStack.Pose pose, VertexConsumer consumer, boolean gui, List<Fracture> fractures,
                     double scale, double age) {
        // For example, age 3.15 gives growth 0.5 and a radius of about 1.48 × (1 − 0.233) ≈ 1.14
        // times scale.
        double progress = age / 12.5;
        if (fractures.isEmpty() || progress >= 1.0) return;

        double growth = Math.clamp((age + 0.35) / 7.0, 0.0, 1.0);
        double radius = scale * (1.48 * (1.0 - Math.pow(1.0 - growth, 2.1)));
        // Alpha starts at 55% and reaches full by age 0.5, then falls off with the square of
        // progress.
        int alpha = (int) (230.0 * Math.min(1.0, 0.55 + age * 0.90) * (1.0 - progress * progress));
        for (var fracture : fractures) {
            drawFracture(pose, consumer, gui, fracture, radius, alpha);
        }
    }

    private static void drawFracture(PoseStack.Pose pose, VertexConsumer consumer, boolean gui,
                                     Fracture fracture, double radius, int alpha) {
        var nodes = fracture.nodes();
        var current = nodes.getFirst().add(0.0, LIFT, 0.0);
        var currentSide = sideAt(fracture, 0);
        // Distance is measured from the origin, so a branch shows only once the radius has passed
        // its fork point.
        double previousDistance = planarDistance(current);
        for (int index = 1; index < nodes.size() && previousDistance < radius; index++) {
            var next = nodes.get(index).add(0.0, LIFT, 0.0);
            var nextSide = sideAt(fracture, index);
            double distance = planarDistance(next);
            boolean clipped = distance > radius;
            if (clipped) {
                // For example, nodes at distances 0.8 and 1.2 with radius 1.0 give t = 0.5; the
                // zero side makes the cut tip pointed.
                double t = (radius - previousDistance) / (distance - previousDistance);
                next = current.lerp(next, t);
                nextSide = Vec3.ZERO;
                distance = radius;
            }
            // The first segment starts at full alpha and later ones at 90%, so the crack fades to
            // zero at its clipped or final end.
            int endAlpha = clipped || index == nodes.size() - 1 ? 0 : (int) (alpha * 0.90);
            SanaeWind.ribbon(pose, consumer, gui, current, next, currentSide, nextSide, UP,
                    fracture.color(), index == 1 ? alpha : (int) (alpha * 0.90), endAlpha,
                    previousDistance, distance);
            if (clipped) return;
            current = next;
            currentSide = nextSide;
            previousDistance = distance;
        }
    }

    private static Vec3 sideAt(Fracture fracture, int index) {
        var nodes = fracture.nodes();
        int last = nodes.size() - 1;
        var before = nodes.get(Math.max(0, index - 1));
        var after = nodes.get(Math.min(last, index + 1));
        // Each side uses the direction between its neighbours, one-sided at the ends, and narrows
        // linearly from full width at the first node.
        var normal = after.subtract(before).cross(UP).normalize();
        double fade = 1.0 - (double) index / last;
        return normal.scale(fracture.width() * fade);
    }

    private static double planarDistance(Vec3 vector) {
        return Math.hypot(vector.x, vector.z);
    }

    private SanaeImpactCracks() {}
}
