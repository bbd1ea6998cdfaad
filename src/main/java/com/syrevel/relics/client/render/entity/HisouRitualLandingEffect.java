/*
 * Plays the ground impact when the ritual lands: a network payload triggers building cracks,
 * embers and a ring of shards fitted to the terrain, which are then animated for 25 ticks. receive
 * builds each Impact once, probing the ground so the geometry follows slopes. END_EXTRACTION drops
 * expired impacts and publishes a Frame list of nearby ones with their ages, and COLLECT_SUBMITS
 * draws that list. All impact state is cleared whenever the client level changes or the connection
 * drops.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.network.HisouRitualLandingPayload;
import com.syrevel.relics.skill.HisouTerrainProbe;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class HisouRitualLandingEffect {
    private static final int LIFETIME = 25;
    private static final double SURFACE_LIFT = 0.04;
    private static final double RING_STEP = 0.42;
    private static final double OUTER_RING_RADIUS = 11.7;
    /**
     * Samples per shard ray: round(11.7 / 0.42) + 1 = 29, covering radii 0 to 11.76. The extra
     * sample lets drawRing read index + 1 at the outer radius, where index is at most 27.
     */
    private static final int RING_SAMPLES = (int) Math.round(OUTER_RING_RADIUS / RING_STEP) + 1;
    private static final int SCARLET = 0xED2419;
    private static final int ORANGE = 0xFF8147;
    private static final int HOT = 0xFFE0A2;
    /**
     * Two ring waves. The outer one starts at 0.45 ticks and lasts 20. The inner one starts at
     * 2.45, lasts 18, reaches 8.62 blocks and is rotated 0.064 rad against the outer one.
     */
    private static final List<RingLayer> RING_LAYERS = List.of(
            new RingLayer(0.45, 20.0, OUTER_RING_RADIUS, 2.40, 0.000, 0xF02115, 0xFF7539, 0xFFF3C6),
            new RingLayer(2.45, 18.0, 8.62, 1.56, 0.064, 0xF55B26, 0xFFAB50, 0xFFF8DF)
    );
    /**
     * Live impacts in arrival order, capped at 12. They are changed only in receive, which runs
     * through client.execute, and in END_EXTRACTION.
     */
    private static final List<Impact> IMPACTS = new ArrayList<>();
    /**
     * A snapshot published by END_EXTRACTION and read by COLLECT_SUBMITS. It is replaced whole and
     * never mutated, and it is volatile so the reader sees the latest list.
     */
    private static volatile List<Frame> frame = List.of();
    /**
     * The level the stored impacts belong to; reset compares against it by identity.
     */
    private static ClientLevel world;

    private HisouRitualLandingEffect() {
    }

    public static void initialize() {
        // Handling is deferred to the client thread, which is where IMPACTS is also pruned.
        ClientPlayNetworking.registerGlobalReceiver(HisouRitualLandingPayload.ID,
                (packet, context) -> context.client().execute(() -> receive(context.client(), packet)));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset(null));
        LevelRenderEvents.END_EXTRACTION.register(context -> {
            Minecraft client = Minecraft.getInstance();
            // Clears the impacts when the level object has changed since the last frame.
            reset(client.level);
            if (world == null || IMPACTS.isEmpty()) {
                frame = List.of();
                return;
            }
            Vec3 camera = client.gameRenderer.getMainCamera().position();
            // Adding the partial tick keeps the animation smooth between game ticks.
            double time = world.getGameTime() + client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            // Pruning happens here as well as on arrival, so an impact lasts at most LIFETIME
            // ticks of game time.
            IMPACTS.removeIf(impact -> time - impact.tick >= LIFETIME);
            // Only impacts within 48 blocks of the camera are drawn; the others stay stored until
            // they expire.
            frame = IMPACTS.stream().filter(impact -> impact.center.distanceToSqr(camera) < 48.0 * 48.0)
                    .map(impact -> new Frame(impact, Math.max(0.0, time - impact.tick))).toList();
        });
        LevelRenderEvents.COLLECT_SUBMITS.register(context -> {
            List<Frame> impacts = frame;
            // Nothing is drawn during a shader pack's shadow pass.
            if (impacts.isEmpty() || GoheiShaderCompat.isShadowPass()) {
                return;
            }
            CameraRenderState camera = context.levelState().cameraRenderState;
            SoftGlow.Billboard bill = SoftGlow.billboard(camera.orientation);
            for (Frame impact : impacts) {
                // Each impact gets a fresh pose translated from the camera to its center, because
                // all impact geometry is stored relative to that center.
                PoseStack pose = new PoseStack();
                pose.translate(impact.impact.center.subtract(camera.pos));
                submit(pose, context.submitNodeCollector(), bill, impact);
            }
        });
    }

    /**
     * Switches to a new level and drops all impacts. A repeated call with the same level does
     * nothing, which is what lets it run every frame.
     */
    private static void reset(ClientLevel level) {
        if (world == level) {
            return;
        }
        IMPACTS.clear();
        frame = List.of();
        world = level;
    }

    private static void receive(Minecraft client, HisouRitualLandingPayload packet) {
        reset(client.level);
        // A payload already 25 or more ticks old would expire at once, so it is ignored.
        if (world == null || client.player == null || world.getGameTime() - packet.tick() >= LIFETIME) {
            return;
        }
        // Keep at most 12 impacts, dropping the oldest.
        if (IMPACTS.size() >= 12) {
            IMPACTS.removeFirst();
        }
        Vec3 center = packet.center();
        // Seeded from position and tick, so the same landing gives the same pattern on every
        // client.
        Random random = new Random(BlockPos.containing(center).asLong() ^ packet.tick());
        List<Split> cracks = new ArrayList<>();
        List<Ember> embers = new ArrayList<>();
        double turn = random.nextDouble() * Math.PI * 2.0;
        // Eight primary cracks are spread evenly from a random start angle, each pushed forward by
        // up to 34% of its 45° slice.
        for (int i = 0; i < 8; i++) {
            double angle = turn + (i + 0.34 * random.nextDouble()) * Math.PI * 2.0 / 8.0;
            double length = 1.55 + random.nextDouble() * 1.60;
            Node root = new Node(new Vec3(0.0, SURFACE_LIFT, 0.0), 0.0, 0.085 + random.nextDouble() * 0.085);
            // crack returns its midpoint node (step 4 of 8), or null if the terrain stopped it
            // earlier. A branch and a joint ember appear only when a midpoint exists.
            Node joint = crack(client, center, cracks, root, angle, length, 8, random);
            if (joint != null) {
                Node split = new Node(joint.point, joint.distance, joint.width * 0.58);
                // Branches alternate direction: even cracks turn by a positive angle of 0.57 to
                // 1.05 rad, odd cracks by a negative one.
                double side = angle + (i % 2 == 0 ? 1.0 : -1.0) * (0.57 + random.nextDouble() * 0.48);
                crack(client, center, cracks, split, side, 0.55 + random.nextDouble() * 0.63, 4, random);
                // born = distance × 1.90 delays the joint ember. For a joint 1.2 blocks out, it
                // appears at 2.28 ticks.
                ember(embers, joint.point, angle, joint.distance * 1.90, random);
            }
            for (int j = 0; j < 4; j++) {
                // Four embers start near the center for each crack, each born at a random time
                // within the first 2.7 ticks.
                ember(embers, new Vec3(0.0, 0.085, 0.0), angle, random.nextDouble() * 2.7, random);
            }
        }
        IMPACTS.add(new Impact(center, packet.tick(), List.copyOf(cracks), List.copyOf(embers),
                ring(client, center, random)));
    }

    /**
     * Walks a crack outward in steps, each step following the terrain height. Drift is
     * perpendicular to the heading, widens toward the tip and is scaled down for cracks shorter
     * than one block. The walk stops at the first sample with no ground, or with a height change
     * above 0.55 from the previous node, so cracks end at walls and drops. Every segment is added
     * to cracks, and the node at step steps/2 (t = 0.5 for 8 steps) is returned as the branch
     * point.
     */
    private static Node crack(Minecraft client, Vec3 center, List<Split> cracks, Node root, double angle,
            double length, int steps, Random random) {
        double dx = Math.cos(angle);
        double dz = Math.sin(angle);
        Node previous = root;
        Node joint = null;
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            double drift = (random.nextDouble() - 0.5) * (0.085 + 0.61 * t) * Math.min(1.0, length);
            double x = root.point.x + dx * length * t - dz * drift;
            double z = root.point.z + dz * length * t + dx * drift;
            // Converts the previous node's local y back to a world height without the lift, so the
            // probe searches near it.
            double reference = center.y + previous.point.y - SURFACE_LIFT;
            Vec3 surface = HisouTerrainProbe.ground(world, client.player, center,
                    center.x + x, center.z + z, reference);
            if (surface == null || Math.abs(surface.y - reference) > 0.55) {
                break;
            }
            // Width tapers from the root width down to 11% of it at the tip, then is randomized by
            // a factor of 0.72 to 1.07.
            double width = root.width * (0.11 + 0.89 * (1.0 - t)) * (0.72 + 0.35 * random.nextDouble());
            // Positions are relative to the impact center and sit SURFACE_LIFT above the ground.
            // distance is the path length along the crack, which drawCracks compares against the
            // growing reach.
            Node next = new Node(new Vec3(x, surface.y - center.y + SURFACE_LIFT,
                    z), root.distance + length * t, width);
            cracks.add(new Split(previous, next));
            if (i == steps / 2) {
                joint = next;
            }
            previous = next;
        }
        return joint;
    }

    /**
     * Adds one ember thrown roughly along angle. The angle is jittered by ±0.625 rad, horizontal
     * speed is 0.65 to 1.82, upward speed is 0.51 to 1.71 and the lifetime is 11 to 20 ticks.
     */
    private static void ember(List<Ember> embers, Vec3 start, double angle, double born, Random random) {
        angle += (random.nextDouble() - 0.5) * 1.25;
        double speed = 0.65 + random.nextDouble() * 1.17;
        Vec3 velocity = new Vec3(Math.cos(angle) * speed, 0.51 + random.nextDouble() * 1.20,
                Math.sin(angle) * speed);
        embers.add(new Ember(start, velocity, born, 11.0 + random.nextDouble() * 9.0,
                0.027 + random.nextDouble() * 0.032, random.nextBoolean() ? ORANGE : SCARLET));
    }

    /**
     * Creates up to 36 shards, one per 10° sector. Each shard is skipped with a 16% chance and
     * otherwise jittered within ±15% of its sector. Ground heights are probed outward along each
     * shard's angle every RING_STEP blocks, stopping at the same 0.55-block limit as cracks, so
     * the ring later rises and falls with the terrain.
     */
    private static List<RingShard> ring(Minecraft client, Vec3 center, Random random) {
        List<RingShard> shards = new ArrayList<>();
        double turn = random.nextDouble() * Math.PI * 2.0;
        double sector = Math.PI * 2.0 / 36.0;
        for (int i = 0; i < 36; i++) {
            if (random.nextDouble() < 0.16) {
                continue;
            }
            double angle = turn + (i + (random.nextDouble() - 0.5) * 0.30) * sector;
            // Ground heights along the shard's ray; NaN past the first unreachable sample.
            double[] heights = new double[RING_SAMPLES];
            Arrays.fill(heights, Double.NaN);
            heights[0] = 0.0;
            double previous = center.y;
            for (int j = 1; j < heights.length; j++) {
                double radius = RING_STEP * j;
                Vec3 surface = HisouTerrainProbe.ground(world, client.player, center,
                        center.x + radius * Math.cos(angle), center.z + radius * Math.sin(angle), previous);
                if (surface == null || Math.abs(surface.y - previous) > 0.55) {
                    break;
                }
                // Heights are stored relative to center.y, matching the impact-local coordinates
                // used when drawing.
                heights[j] = surface.y - center.y;
                previous = surface.y;
            }
            shards.add(new RingShard(angle, sector * (0.21 + random.nextDouble() * 0.16),
                    0.12 + random.nextDouble() * 0.38, 0.040 + random.nextDouble() * 0.105, heights));
        }
        return List.copyOf(shards);
    }

    private static void submit(PoseStack pose, SubmitNodeCollector queue, SoftGlow.Billboard bill, Frame frame) {
        // The crack reveal reach grows over the first 8 ticks, from 0.13 to 3.25 blocks.
        double t = Math.clamp(frame.age / 8.0, 0.0, 1.0);
        double reach = 3.12 * (1.0 - Math.pow(1.0 - t, 2.15)) + 0.13;
        // Fade holds at 1 for 5 ticks, then falls linearly to 0 at age 25, matching LIFETIME.
        double fade = 1.0 - Math.clamp((frame.age - 5.0) / 20.0, 0.0, 1.0);
        int alpha = (int) (237.0 * Math.pow(fade, 1.42));
        queue.submitCustomGeometry(pose, EffectRenderLayers.translucent(CelestialSigil.WHITE), (p, out) -> {
            drawCracks(p, out, frame.impact.cracks, reach, alpha, false);
            for (RingLayer layer : RING_LAYERS) {
                drawRing(p, out, frame.impact.ring, layer, frame.age, false);
            }
            for (Ember ember : frame.impact.embers) {
                drawEmber(p, out, bill, ember, frame.age);
            }
        });
        if (!SoftGlow.enabled()) {
            return;
        }
        // The glow pass redraws cracks and rings with the glow flag and adds a short ground flash.
        queue.order(1).submitCustomGeometry(pose, SoftGlow.layer(), (p, out) -> {
            drawCracks(p, out, frame.impact.cracks, reach, alpha, true);
            for (RingLayer layer : RING_LAYERS) {
                drawRing(p, out, frame.impact.ring, layer, frame.age, true);
            }
            // The flash lasts 6 ticks and is squared, so it drops fast: at age 3 it is 0.25 × 112
            // = 28.
            double flash = Math.max(0.0, 1.0 - frame.age / 6.0);
            SoftGlow.halo(p, out, new Vec3(0.0, 0.047, 0.0),
                    new Vec3(0.83, 0.0, 0.0), new Vec3(0.0, 0.0, 0.81),
                    ORANGE, (int) (112.0 * flash * flash));
        });
    }

    /**
     * Each layer runs on its own clock and draws nothing outside [0, 1). Example for the outer
     * layer at age 10.45: t = 0.5, radius = 0.34 + 11.36 × (1 − 0.5^2.12) ≈ 9.09, index = 21, so
     * heights 21 and 22 are interpolated, and alpha = 255 × (1 − 0.5^1.82) ≈ 182.
     */
    private static void drawRing(PoseStack.Pose pose, VertexConsumer out, List<RingShard> pieces,
            RingLayer layer, double age, boolean glow) {
        double t = (age - layer.delay) / layer.life;
        if (t < 0.0 || t >= 1.0) {
            return;
        }
        double radius = 0.34 + (layer.radius - 0.34) * (1.0 - Math.pow(1.0 - t, 2.12));
        double shape = layer.scale * (0.65 + 0.35 * (1.0 - t));
        // Alpha ramps in over the first 5% of the layer's life and then fades toward its end.
        int alpha = (int) (255.0 * Math.min(1.0, t * 20.0) * (1.0 - Math.pow(t, 1.82)));
        for (RingShard shard : pieces) {
            int index = (int) (radius / RING_STEP);
            double a = shard.elevations[index];
            double b = shard.elevations[index + 1];
            // A NaN means the terrain probe stopped before this radius, so the shard is dropped
            // rather than drawn floating over missing ground.
            if (!Double.isFinite(a) || !Double.isFinite(b)) {
                continue;
            }
            // Interpolates linearly between the two samples and raises the result 0.065 above the
            // ground.
            double floor = a + (b - a) * (radius / RING_STEP - index) + 0.065;
            double theta = shard.angle + layer.rotation;
            double sweep = shard.sweep * shape * 0.50;
            Vec3 crest = polar(radius + shard.length * 0.22 * shape, theta - shard.span * 0.60,
                    floor);
            Vec3 tip = polar(radius + shard.length * shape, theta + sweep,
                    floor + 0.065 * shape);
            if (glow) {
                SoftGlow.stroke(pose, out, crest, tip, new Vec3(0.0, 1.0, 0.0),
                        0.100 * layer.scale, layer.rim, alpha / 3);
                continue;
            }
            // A non-glow shard is one quad. Heel and tail sit further in and are transparent or
            // dim, while crest and tip carry the bright rim and tip colors.
            Vec3 heel = polar(Math.max(0.12, radius - 0.30 * shape), theta - shard.span,
                    floor - 0.025);
            Vec3 tail = polar(Math.max(0.12, radius - 0.21 * shape), theta + sweep + shard.span * 0.62,
                    floor - 0.022);
            vertex(pose, out, heel, layer.tail, 0);
            vertex(pose, out, crest, layer.rim, alpha);
            vertex(pose, out, tip, layer.tip, alpha);
            vertex(pose, out, tail, layer.tail, alpha / 3);
        }
    }

    private static Vec3 polar(double radius, double angle, double y) {
        return new Vec3(radius * Math.cos(angle), y, radius * Math.sin(angle));
    }

    /**
     * Draws every crack segment whose start lies within reach, cutting the last one at the reveal
     * point.
     */
    private static void drawCracks(PoseStack.Pose pose, VertexConsumer out, List<Split> cracks,
            double reach, int alpha, boolean glow) {
        for (Split split : cracks) {
            if (split.start.distance >= reach) {
                continue;
            }
            // Example: a segment from distance 1.0 to 1.4 with reach 1.2 gives reveal 0.5. Only
            // its first half is drawn, and its end width is scaled by 0.45 + 0.55 × 0.5 = 0.725.
            double reveal = Math.min(1.0, (reach - split.start.distance)
                    / (split.end.distance - split.start.distance));
            Vec3 a = split.start.point;
            Vec3 b = a.lerp(split.end.point, reveal);
            Vec3 tangent = b.subtract(a);
            // This is the horizontal perpendicular to the segment, used to widen the crack
            // sideways along the ground.
            Vec3 side = new Vec3(-tangent.z, 0.0, tangent.x).normalize();
            double endWidth = (split.start.width + (split.end.width - split.start.width) * reveal)
                    * (0.45 + 0.55 * reveal);
            Vec3 left = side.scale(split.start.width);
            Vec3 right = side.scale(endWidth);
            if (glow) {
                int tint = SoftGlow.tint(SCARLET, alpha / 5);
                SoftGlow.ribbon(pose, out, a, b, left.scale(2.30), right.scale(2.30), tint, tint);
                continue;
            }
            // Two quads share the center line a–b. Their outer edges are fully transparent, and
            // the center runs from HOT at the start to ORANGE at the end, giving a soft-edged
            // glowing seam.
            Vec3 aLeft = a.subtract(left);
            Vec3 bLeft = b.subtract(right);
            Vec3 bRight = b.add(right);
            Vec3 aRight = a.add(left);
            vertex(pose, out, aLeft, SCARLET, 0);
            vertex(pose, out, bLeft, SCARLET, 0);
            vertex(pose, out, b, ORANGE, alpha * 3 / 4);
            vertex(pose, out, a, HOT, alpha);
            vertex(pose, out, a, HOT, alpha);
            vertex(pose, out, b, ORANGE, alpha * 3 / 4);
            vertex(pose, out, bRight, SCARLET, 0);
            vertex(pose, out, aRight, SCARLET, 0);
        }
    }

    /**
     * Each ember moves with eased travel that starts fast and slows, plus a gravity drop of 0.42
     * t². It is drawn as a four-vertex kite from a transparent tail to a hot head. Its width
     * shrinks to zero over its life, and its alpha ramps up over the first ninth of it.
     */
    private static void drawEmber(PoseStack.Pose pose, VertexConsumer out, SoftGlow.Billboard bill,
            Ember ember, double age) {
        double t = (age - ember.born) / ember.duration;
        if (t <= 0.0 || t >= 1.0) {
            return;
        }
        double travel = 1.0 - (1.0 - t) * (1.0 - t);
        Vec3 head = ember.start.add(ember.velocity.scale(travel))
                .add(0.0, -0.42 * t * t, 0.0);
        Vec3 ray = ember.velocity.normalize();
        // Tail length eases in over the first seventh of the ember's life and swells mid-flight
        // through the sine term.
        Vec3 tail = head.subtract(ray.scale((0.11 + 0.17 * Math.sin(t * Math.PI))
                * Math.min(1.0, t * 7.0)));
        // The side vector is perpendicular to both the flight direction and the view normal, so
        // the kite faces the camera.
        Vec3 side = ray.cross(bill.normal()).normalize().scale(ember.width * (1.0 - t));
        int alpha = (int) (250.0 * Math.min(1.0, t * 9.0) * Math.pow(1.0 - t, 1.15));
        Vec3 body = head.lerp(tail, 0.27);
        vertex(pose, out, tail, ember.color, 0);
        vertex(pose, out, body.subtract(side), ember.color, alpha);
        vertex(pose, out, head, HOT, alpha);
        vertex(pose, out, body.add(side), ember.color, alpha);
    }

    /**
     * Puts alpha in the top byte above the 24-bit color. Uses the full-bright lightmap value, so
     * world lighting does not darken the effect, and sets an up normal with a fixed UV.
     */
    private static void vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 point, int color, int alpha) {
        out.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                .setColor((alpha << 24) | color)
                .setUv(0.5F, 0.5F)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    /**
     * Precomputed geometry of one landing, all positions relative to center; tick is the game tick
     * reported by the payload.
     */
    private record Impact(Vec3 center, long tick, List<Split> cracks, List<Ember> embers,
                          List<RingShard> ring) {
    }

    private record Split(Node start, Node end) {
    }

    /**
     * distance is the path length from the impact center along the chain of crack segments.
     */
    private record Node(Vec3 point, double distance, double width) {
    }

    private record Ember(Vec3 start, Vec3 velocity, double born, double duration, double width, int color) {
    }

    /**
     * angle and span are in radians, length is the radial size before layer scaling, and
     * elevations are relative to the impact center.
     */
    private record RingShard(double angle, double span, double length, double sweep,
                             double[] elevations) {
    }

    /**
     * age is in ticks, includes the partial tick and is never negative.
     */
    private record Frame(Impact impact, double age) {
    }

    private record RingLayer(double delay, double life, double radius, double scale, double rotation,
                             int tail, int rim, int tip) {
    }
}
