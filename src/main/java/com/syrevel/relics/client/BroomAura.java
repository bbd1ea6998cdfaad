/*
 * Builds the per-frame aura geometry for a broom that a living entity holds or rides. submit reads
 * a Snapshot and has each generator append strokes, stars and grains in the broom's local model
 * space. It then samples a few of those points as world-space lights for BroomEffectLights and
 * queues drawing: one sprite-textured pass when a shader pack is active, otherwise layered flat
 * quads plus a soft-glow pass. trail and speedLines keep per-holder world-position histories in
 * weak maps, so their geometry follows recent motion, and clear() drops that history. Every
 * generator places its points through point(), which wraps strands around the bristles and follows
 * their bend.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.entity.CelestialSigil;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.entity.RideableBroomEntity;
import com.syrevel.relics.skill.BroomDash;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Broom aura tinted twilight cyan to a blue-violet; never gold. */
public final class BroomAura {
    /**
     * Two hooks: one takes an int light floor, the other a Snapshot from which the aura is drawn.
     */
    public interface Access {
        void broom$lightFloor(int light);
        void broom$aura(Snapshot snapshot);
    }

    /**
     * Per-frame input to submit. stage scales the wisp, strand, grain and photon counts and the
     * emitted light. bend is the brushType passed to point(). time is the animation clock, and its
     * fractional part is passed on as the partial tick. magic keeps a trail while not dashing, and
     * enchanted adds 14 shaft grains.
     */
    public record Snapshot(LivingEntity holder, ItemDisplayContext display, int stage,
            boolean magic, int bend, double time, boolean enchanted) {
    }

    /**
     * Segment from a to b in local model space. width is a half-width, because drawLine offsets
     * each end by width to both sides. bright lifts the sampled light to the upper level and
     * strengthens the core lines.
     */
    private record Stroke(Vec3 a, Vec3 b, double width, int rgb, int alpha, boolean bright) {
        /**
         * Most generators build plain strokes, so bright defaults to false.
         */
        Stroke(Vec3 a, Vec3 b, double width, int rgb, int alpha) {
            this(a, b, width, rgb, alpha, false);
        }
    }

    /**
     * Camera-facing square centred on at, with half-size size.
     */
    private record Grain(Vec3 at, double size, int rgb, int alpha) {}
    /**
     * Flat star in the plane spanned by right and up; trail passes unit camera axes here, and
     * radius scales both.
     */
    private record Star(Vec3 at, Vec3 right, Vec3 up, double radius, int rgb, int alpha) {}
    /**
     * One absolute world position together with the time it was recorded; deques keep the newest
     * knot at the front.
     */
    private record Knot(Vec3 at, double time) {}

    /**
     * Head-position history per holder and per display context, so two display contexts of the
     * same holder keep separate trails. Weak keys let an entry disappear once its holder is
     * otherwise unreferenced.
     */
    private static final Map<LivingEntity, Map<ItemDisplayContext, ArrayDeque<Knot>>> TRAILS =
            new WeakHashMap<>();
    /**
     * Holder positions recorded while dashing on foot; speedLines bends its streaks along them.
     */
    private static final Map<LivingEntity, ArrayDeque<Knot>> SPEED_PATHS = new WeakHashMap<>();

    /**
     * Drops every stored path, so the next frame starts all trails and streaks fresh.
     */
    public static void clear() {
        TRAILS.clear();
        SPEED_PATHS.clear();
    }

    /** Point on a strand around the broom, following the bend of the bristles. */
    private static Vec3 point(double v, double side, double wave, int brushType) {
        // The offset circle has radius side around the shaft axis, in x and z, at angle wave. With
        // brushType 0 the shaft is straight and y equals v.
        double x = side * Math.cos(wave);
        double z = side * Math.sin(wave);
        // Example: brushType 8 gives 8*135/24 = 45 degrees, and 24 gives 135 degrees of total
        // bend.
        double bendAngle = Math.toRadians(brushType * 135.0 / 24.0);
        double baseY = 5.998;
        double len = 28.0 - baseY;
        double y = v;
        // The stretch from v = 28 down to baseY becomes a circular arc of length len and total
        // angle bendAngle, and u is how far along that arc v lies. Worked case: brushType 8 and v
        // = 5.998 give u = 1 and a = pi/4. prevY is then about 28 - 28.01*0.707 = 8.19, and prevZ
        // is about -8.2.
        if (brushType != 0 && v < 28.0) {
            double u = (28.0 - Math.max(baseY, v)) / len;
            double a = bendAngle * u;
            double prevY = 28.0 - len / bendAngle * Math.sin(a);
            double prevZ = -len / bendAngle * (1.0 - Math.cos(a));
            // along is the part of v below baseY and is zero above it. Points below the bristle
            // base therefore continue straight along the arc's end tangent, and points above sit
            // on the arc.
            double along = Math.min(0.0, v - baseY);
            // Rotating the strand offset z by the local arc angle keeps each ring perpendicular to
            // the bent axis.
            y = prevY + along * Math.cos(a) - z * Math.sin(a);
            z = prevZ + along * Math.sin(a) + z * Math.cos(a);
        }
        // Coordinates are divided by 16 around a centre of 0.5, with y shifted by 8. Bent brooms
        // are shrunk to 0.65. For example, brushType 0 with v = 28 and side 0 maps to (0.5, 1.75,
        // 0.5).
        double scale = brushType == 0 ? 1.0 : 0.65;
        return new Vec3(0.5 + x * scale / 16.0,
                0.5 + (y - 8.0) * scale / 16.0, 0.5 + z * scale / 16.0);
    }

    /**
     * 0.55 from 5.998 upward. Below that the radius widens linearly from 1.4 to a cap of 4.8,
     * which is reached at v = -3.002. Example: v = -2 gives 1.4 + (7.998/9)*3.4, about 4.42, so
     * strands flare around the bristles.
     */
    private static double radius(double v) {
        return v < 5.998 ? 1.4 + Math.clamp((5.998 - v) / 9.0, 0.0, 1.0) * 3.4 : 0.55;
    }

    /**
     * The blue channel is always 0xff and no alpha bits are set; callers OR alpha in themselves.
     * Up to t = 0.65 red and green run from 0x2a7d toward 0x9dd2. Above that they run from 0x84bf
     * to 0xac6e at t = 1.
     */
    private static int color(double t) {
        t = Math.clamp(t, 0.0, 1.0);
        if (t > 0.65) { // blue shifts into a restrained violet, never gold
            double s = (t - 0.65) / 0.35;
            int r = (int) (0x84 + (0xac - 0x84) * s);
            int g = (int) (0xbf + (0x6e - 0xbf) * s);
            return (r << 16) | (g << 8) | 0xff;
        }
        int r = (int) (0x2a + (0x9d - 0x2a) * t);
        int g = (int) (0x7d + (0xd2 - 0x7d) * t);
        return (r << 16) | (g << 8) | 0xff;
    }

    /**
     * Entry point: builds all geometry for one Snapshot, registers light points for the holder,
     * then queues draw callbacks on the collector.
     */
    public static void submit(Snapshot s, PoseStack pose, SubmitNodeCollector queue) {
        // A null snapshot or a shadow pass draws nothing and leaves the stored paths as they were.
        if (s == null || GoheiShaderCompat.isShadowPass()) return;
        boolean shader = GoheiShaderCompat.isShaderPackActive();
        RideableBroomEntity mount = s.holder.getVehicle() instanceof RideableBroomEntity broom ? broom : null;
        // Riding a broom entity counts as dashing. cruise can be true only while dashing: a rider
        // cruises only while the mount is moving, and an on-foot dash always cruises. Any dash
        // forces the heavy intensity to 0.
        boolean dash = mount != null || BroomDash.active(s.holder);
        boolean cruise = mount != null ? mount.moving() : dash;
        double heavy = dash ? 0.0 : heavyIntensity(s);
        ArrayList<Stroke> strokes = new ArrayList<>();
        ArrayList<Star> sparks = new ArrayList<>();
        ArrayList<Grain> grains = new ArrayList<>();
        focusFlames(s, strokes);

        // A foot dash gets speed streaks, riding gets neither streaks nor shaft aura, and not
        // dashing gets the shaft aura.
        if (dash) {
            if (mount == null) speedLines(s, pose, strokes, shader);
        } else {
            shaftAura(s, strokes, grains);
        }
        // The trail for this display context is discarded when a rider is standing still, or when
        // neither dashing nor magic. It is therefore drawn while cruising, with drift true, or for
        // a magic broom that is not dashing, with drift false.
        if (!cruise && (dash || !s.magic)) {
            Map<ItemDisplayContext, ArrayDeque<Knot>> map = TRAILS.get(s.holder);
            if (map != null) map.remove(s.display);
        } else {
            trail(s, pose, strokes, sparks, dash, shader);
        }

        // cruise selects the dense in-flight photon count.
        headPhotons(s, cruise, grains, strokes);

        if (heavy > 0.0) heavySlam(s, heavy, strokes, shader);

        // Immutable copies are captured by the deferred callbacks, so their contents stay fixed
        // after submit returns.
        List<Stroke> coreStrokes = List.copyOf(strokes);
        List<Star> starList = List.copyOf(sparks);
        List<Grain> grainList = List.copyOf(grains);
        ArrayList<BroomEffectLights.Point> lightPoints = new ArrayList<>();
        Matrix4f worldMatrix = worldMatrix(s, pose);
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().position();
        // Dashing, or a heavy attack above 0.1, uses levels 8 and 15. Otherwise both grow with
        // stage: stage 2 gives 7 and 10, capped at 9 and 14.
        int minLight = dash || heavy > 0.1 ? 8 : Math.min(9, 5 + s.stage);
        int maxLight = dash || heavy > 0.1 ? 15 : Math.min(14, 8 + s.stage);
        // A stride of ceil(n/8) keeps about eight stroke lights, e.g. 100 strokes give stride 13
        // and indices 0 to 91. Each start point goes through worldMatrix, which yields
        // camera-relative coordinates, and then the camera position is added to get an absolute
        // position.
        int strokeStride = Math.max(1, (strokes.size() + 7) / 8);
        for (int i = 0; i < strokes.size(); i += strokeStride) { // only a few sampled points emit light.
            Vec3 local = strokes.get(i).a;
            Vector3f world = worldMatrix.transformPosition(new Vector3f((float) local.x, (float) local.y, (float) local.z));
            lightPoints.add(new BroomEffectLights.Point(camera.add(world.x, world.y, world.z),
                    strokes.get(i).bright ? maxLight : minLight));
        }
        // Stars and grains each contribute about four sampled lights at a fixed level of 12.
        int starStride = Math.max(1, (starList.size() + 3) / 4);
        for (int i = 0; i < starList.size(); i += starStride) {
            Vec3 local = starList.get(i).at;
            Vector3f world = worldMatrix.transformPosition(new Vector3f((float) local.x, (float) local.y, (float) local.z));
            lightPoints.add(new BroomEffectLights.Point(camera.add(world.x, world.y, world.z), 12));
        }
        int grainStride = Math.max(1, (grainList.size() + 3) / 4);
        for (int i = 0; i < grainList.size(); i += grainStride) {
            Vec3 local = grainList.get(i).at;
            Vector3f world = worldMatrix.transformPosition(new Vector3f((float) local.x, (float) local.y, (float) local.z));
            lightPoints.add(new BroomEffectLights.Point(camera.add(world.x, world.y, world.z), 12));
        }
        BroomEffectLights.capture(s.holder, lightPoints);
        // faceView is the camera's viewing direction expressed in local space; every ribbon, grain
        // and halo below is built to face it.
        Vec3 faceView = localViewDirection(s, pose);
        // The shader path returns early, so it queues neither the plain quads nor the glow pass.
        if (shader) {
            queue.submitCustomGeometry(pose, BroomEffectSprites.layer(),
                    (entry, out) -> drawShaderEffects(entry, out, coreStrokes, starList, grainList,
                            faceView, s.display.firstPerson()));
            return;
        }
        queue.submitCustomGeometry(pose, EffectRenderLayers.translucent(CelestialSigil.WHITE),
                (entry, out) -> {
                    for (Stroke stroke : coreStrokes) {
                        // Bright strokes get 1.18 times alpha, capped at 255, and the rest get 0.7
                        // times. Each stroke is then drawn as four nested quads, widest and
                        // faintest first: a deep-blue haze at quarter alpha, a cyan body at twice
                        // the width, the stroke's own colour, and a pale core at 0.45 width.
                        int a = stroke.bright ? Math.min(255, (int) (stroke.alpha * 1.18))
                                : (int) (stroke.alpha * 0.7);
            drawLine(entry, out, stroke.a, stroke.b, stroke.width * 2.7, 0x173fad, a / 4, faceView);
            drawLine(entry, out, stroke.a, stroke.b, stroke.width * 2.0, 0x39bfff, (int) (a * 0.65), faceView);

                        drawLine(entry, out, stroke.a, stroke.b, stroke.width, stroke.rgb, a, faceView);
                        int hot = stroke.bright ? 0xedffff : 0xceefff;
                        drawLine(entry, out, stroke.a, stroke.b, stroke.width * 0.45, hot,
                                stroke.bright ? a : a * 2 / 3, faceView);
                    }
                    for (Star spark : starList) drawStar(entry, out, spark);
                    for (Grain grain : grainList) drawGrain(entry, out, grain, faceView);
		});
	// The glow pass uses its own SoftGlow layer and is queued through order(1), separate from the
	// quads above.
	queue.order(1).submitCustomGeometry(pose, SoftGlow.layer(),
		(entry, out) -> drawGlow(entry, out, coreStrokes, starList, grainList, faceView));
    }

    /** Short flickering wisps around the broom. */
    private static void focusFlames(Snapshot s, List<Stroke> strokes) {
        // stage*7 wisps of ten segments each, so stage 0 gives none. span advances with time, and
        // each wisp is offset by a golden-ratio fraction, so the wisps cycle out of step. flicker
        // = sin(span*PI) is zero at both ends of each cycle and fades the wisp in and out. start
        // spreads wisps over v from -2 to 28; for example, i = 1 starts at 5.31 with length 2.2.
        double now = s.time;
        int wisps = s.stage * 7;
        for (int i = 0; i < wisps; i++) {
            double span = (now * 0.045 + i * 0.6180339) % 1.0;
            double start = -2.0 + (i * 7.31) % 30.0, wave = i * 2.399 + now * 0.018;
            double flicker = Math.sin(span * Math.PI), length = 1.6 + (i % 4) * 0.6;
            Vec3 previous = null;
            for (int j = 0; j <= 10; j++) {
                double u = j / 10.0, v = start + u * length;
                // burst swells the middle of the wisp outward from the strand radius and grows
                // with stage.
                double burst = flicker * Math.sin(u * Math.PI) * (0.2 + s.stage * 0.17);
                Vec3 at = point(v,radius(v)+0.1+burst,
                        wave + 0.35 * Math.sin(u * Math.PI + now * 0.07),s.bend);
                // Width falls to 30% at the tip, alpha follows flicker, and color(u) shades each
                // wisp from cyan at its base toward violet at its end.
                if (previous != null) strokes.add(new Stroke(previous, at,
                        (0.009 + s.stage * 0.002) * flicker * (1.0 - u * 0.7), color(u),
                        (int) ((95 + s.stage * 30) * flicker)));
                previous = at;
            }
        }
    }

    /** Pulsing spiral strands up the shaft plus drifting grains. */
    private static void shaftAura(Snapshot s, List<Stroke> strokes, List<Grain> grains) {
        // One spiral strand per stage level. pulse is clamped at 0, and strands below 0.25 are
        // skipped, so strands appear in turn as their phases rise.
        double now = s.time;
        for (int strand = 0; strand < s.stage; strand++) {
            double pulse = Math.max(0.0, Math.sin(now * 0.13 + strand * 2.1));
            // Strands too faint in their pulse are skipped entirely.
            if (pulse < 0.25) continue;
            Vec3 previous = null;
            for (int i = 0; i <= 48; i++) {
                // 48 segments take v from -2 to 29; wave grows with i to coil the strand and
                // drifts with time so the spiral crawls.
                double v = -2.0 + i * 31.0 / 48.0;
                double wave = i * 0.35 - now * 0.1 + strand * 2.0;
                Vec3 at = point(v,radius(v)+0.14,wave,s.bend);
                if (previous != null) strokes.add(new Stroke(previous, at,
                        0.004 + s.stage * 0.001, color(i / 48.0), (int) (215 * pulse)));
                previous = at;
            }
        }
        // Grain count is stage*5, plus 14 when enchanted. v wraps inside a span of 31 starting at
        // -2, so grains rise and reappear at the bottom. Half-size is 0.45 of a twinkle between
        // 0.009 and 0.016, and colours alternate between blue and lilac.
        for (int i = 0; i < s.stage * 5 + (s.enchanted ? 14 : 0); i++) {
            double v = -2.0 + ((i * 5.73 + now * 0.12) % 31.0);
            double a = i * 2.4 + now * 0.08;
            Vec3 at = point(v,radius(v)+0.35+0.3*Math.sin(now*0.09+i),a,s.bend);
            double tw = 0.009 + 0.007 * (0.5 + 0.5 * Math.sin(now * 0.3 + i));
            grains.add(new Grain(at, tw * 0.45, i % 2 == 0 ? 0x8bcfff : 0xd5adff, 235));
        }
    }

    /** Sprite-textured variant of the effects, drawn when a shader pack is active. */
    private static void drawShaderEffects(PoseStack.Pose entry, VertexConsumer out,
            List<Stroke> strokes, List<Star> sparks, List<Grain> grains, Vec3 faceView,
            boolean local) {
        // Strokes with alpha under 12, no width or no length are skipped. Plain strokes keep 0.83
        // of their alpha, and widths are scaled by 1.52, or 1.75 when bright. In first person the
        // width also shrinks by sqrt(alpha/255), so alpha 64 halves it. Colours are packed with
        // alpha in the top byte.
        for (Stroke stroke : strokes) {
            Vec3 axis = stroke.b.subtract(stroke.a);
            if (stroke.alpha < 12 || stroke.width <= 1e-5 || axis.lengthSqr() < 1e-12) continue;
            int alpha = (int) (stroke.alpha * (stroke.bright ? 1.0 : 0.83));
            double width = stroke.width * (stroke.bright ? 1.75 : 1.52);
            if (local) width *= Math.sqrt(alpha / 255.0);
            Vec3 side = lineSide(axis, faceView).scale(width);
            BroomEffectSprites.ribbon(entry, out, stroke.a, stroke.b, side, faceView,
                    (alpha << 24) | stroke.rgb);
        }
        for (Star spark : sparks) {
            // Stars use the STAR sprite tile; in first person the radius shrinks with alpha in the
            // same way as the stroke widths.
            if (spark.alpha < 12 || spark.radius <= 0.0) continue;
            double radius = local ? spark.radius * Math.sqrt(spark.alpha / 255.0) : spark.radius;
            BroomEffectSprites.quad(entry, out, spark.at, spark.right.scale(radius),
                    spark.up.scale(radius), (spark.alpha << 24) | spark.rgb,
                    BroomEffectSprites.Tile.STAR);
        }
        // Grains share the thread's cached SandBasis and draw with the textured sand tile UVs.
        SandBasis sand = SAND_BASIS.get();
        for (Grain grain : grains) {
            if (grain.alpha < 12) continue;
            double radius = local ? grain.size * Math.sqrt(grain.alpha / 255.0) : grain.size;
            sand.draw(entry, out, grain.at, radius, grain.rgb, grain.alpha, faceView, true);
        }
    }

    /** Soft glow pass over the plain effects. */
    private static void drawGlow(PoseStack.Pose entry, VertexConsumer out, List<Stroke> strokes,
            List<Star> sparks, List<Grain> grains, Vec3 faceView) {
        // Halo width is 2.8 times the stroke width, or 4.4 when bright. Alpha is divided by 7, or
        // by 3 when bright, and the same side vector is passed for both ends, so the ribbon keeps
        // a constant width.
        for (Stroke stroke : strokes) {
            if (stroke.alpha < 6 || stroke.width <= 1e-5) continue;
            Vec3 axis = stroke.b.subtract(stroke.a);
            if (axis.lengthSqr() < 1e-12) continue;
            double halo = stroke.width * (stroke.bright ? 4.4 : 2.8);
            Vec3 side = lineSide(axis, faceView).scale(halo);
            int alpha = stroke.alpha / (stroke.bright ? 3 : 7);
            int color = SoftGlow.tint(stroke.rgb, alpha);
            SoftGlow.ribbon(entry, out, stroke.a, stroke.b, side, side, color, color);
        }
        for (Star spark : sparks) {
            // Star halos are 2.2 times the star radius at two thirds of its alpha.
            if (spark.alpha < 4 || spark.radius <= 0.0) continue;
            SoftGlow.halo(entry, out, spark.at, spark.right.scale(spark.radius * 2.2),
                    spark.up.scale(spark.radius * 2.2), spark.rgb, spark.alpha * 2 / 3);
        }
        // One billboard basis serves all grain halos. It crosses with world X instead of Y when
        // faceView is nearly vertical, so the cross product never collapses.
        Vec3 right = faceView.cross(Math.abs(faceView.y) > 0.95 ? new Vec3(1, 0, 0)
                : new Vec3(0, 1, 0)).normalize();
        Vec3 up = right.cross(faceView).normalize();
        // A stride of ceil(n/96) keeps roughly 96 grain halos: the 560 in-flight photons give
        // stride 6 and 94 halos.
        int stride = Math.max(1, (grains.size() + 95) / 96);
        for (int i = 0; i < grains.size(); i += stride) {
            Grain grain = grains.get(i);
            if (grain.alpha < 5) continue;
            double radius = grain.size * 3.2;
            SoftGlow.halo(entry, out, grain.at, right.scale(radius), up.scale(radius), grain.rgb,
                    grain.alpha * 2 / 3);
        }
    }

    /** Photon grains around the broom head; denser in flight, while charging or in a heavy attack. */
    private static void headPhotons(Snapshot s, boolean flying, List<Grain> grains,
            List<Stroke> particleLines) { boolean catastrophic = false, slam = false;
        // The animation sample is taken at the partial tick. Move 6 and a heavy sample each select
        // a denser photon count.
        if (s.holder instanceof Avatar player) {
            BroomPlayerAnimation.Sample sample = BroomPlayerAnimation.capture(player,
                    (float) (s.time - Math.floor(s.time)));
            catastrophic = sample != null && sample.move() == 6;
            slam = sample != null && BroomPlayerAnimation.heavy(sample);
        }
        // 110 grains always, plus the first match in order: 450 in flight, 230 + 24*stage for move
        // 6, 340 in a heavy attack, otherwise 24*stage. At rest with stage 3 that gives 110 + 72 =
        // 182.
        int count = 110 + (flying ? 450 : catastrophic ? 230 + s.stage * 24
                : slam ? 340 : s.stage * 24);
        for (int i = 0; i < count; i++) {
            // period cycles each grain through a fade of sin(period*PI), offset per grain by the
            // golden ratio. spine places grains in v from -3 to 7 around the head, and cloud
            // pushes them 0.25 to about 1.36 beyond the strand radius.
            double period = (s.time * 0.035 + i * 0.61803398875) % 1.0;
            double angle = i * 2.399963 + s.time * (0.025 + (i % 3) * 0.008);
            double spine = -3.0 + ((i * 1.731 + period * 2.0) % 10.0);
            double cloud = 0.25 + (i % 5) * 0.19 + Math.sin(period * Math.PI) * 0.35;
            Vec3 at = point(spine,radius(spine)+cloud,angle,s.bend);
            double size = 0.0035 + (i % 5) * 0.0011;
            int alpha = (int) (235 * Math.sin(period * Math.PI));
            int color = i % 5 == 0 ? 0xb995ff : i % 3 == 0 ? 0x5a9dff : 0xc5f7ff;
            grains.add(new Grain(at, size, color, alpha));
            // Every 18th grain adds two bright strokes crossing along local x and y. Being bright,
            // they use the upper light level if sampled and get the full-alpha core.
            if (i % 18 == 0) { // occasional small cross-shaped glint.
                double bloom = size * 2.5;
                particleLines.add(new Stroke(at.add(-bloom, 0, 0), at.add(bloom, 0, 0),
                        size * 0.45, color, alpha, true));
                particleLines.add(new Stroke(at.add(0, -bloom, 0), at.add(0, bloom, 0),
                        size * 0.45, color, alpha, true));
            }
        }
    }

    /** 0 outside the heavy attack; eases in and back out over the attack's clip time. */
    private static double heavyIntensity(Snapshot s) {
        // Returns 0 for holders that are not an Avatar, and when there is no heavy sample. clip is
        // the first value from BroomHeavyMotion.sample.
        if (!(s.holder instanceof Avatar player)) return 0.0;
        BroomPlayerAnimation.Sample sample = BroomPlayerAnimation.capture(player,
                (float) (s.time - Math.floor(s.time)));
        if (sample == null || !BroomPlayerAnimation.heavy(sample)) return 0.0;
        float clip = BroomHeavyMotion.sample(sample.age(), sample.charge())[0];
        // A smoothstep rise from clip 9 to 13 is multiplied by a linear fall from 15 to 20.
        // Examples: clip 11 gives 0.5; clip 17 gives 1 * 0.6 = 0.6; clip 20 or above gives 0.
        double up = Math.clamp((clip - 9.0F) / 4.0F, 0.0F, 1.0F);
        double down = 1.0F - Math.clamp((clip - 15.0F) / 5.0F, 0.0F, 1.0F);
        return up * up * (3.0 - 2.0 * up) * down;
    }

    /** Flare strands bursting around the head and handle during the heavy slam. */
    private static void heavySlam(Snapshot s, double intensity, List<Stroke> strokes,
            boolean shader) {
        // Ten strands. Strands 0 to 6 span v from -3.5 to 5 around the head and bulge outward by
        // up to 2*intensity. Strands 7 to 9 run along the handle from v = 6 to 24 and bulge by
        // only 0.4*intensity. Width and alpha both scale with intensity.
        for (int i = 0; i < 10; i++) {
            boolean ring = i >= 7;
            double wave = i * 2.399963 + s.time * 0.09;
            Vec3 previous = null;
            for (int j = 0; j <= 10; j++) {
                double u = j / 10.0;
                double v = ring ? 6.0 + u * 18.0 : -3.5 + u * 8.5;
                double blast = Math.sin(u * Math.PI) * intensity * (ring ? 0.4 : 2.0);
                double r = radius(v) + 0.16 + blast;
                Vec3 at = point(v,r,
                        wave + 0.22 * Math.sin(u * Math.PI + s.time * 0.12),s.bend);
                if (previous != null) {
                    double width = (ring ? 0.016 : 0.048) * intensity
                            * (0.4 + 0.6 * Math.sin(u * Math.PI));
                    int alpha = (int) (172 * intensity);
                    // The shader path adds one widened stroke per segment. The plain path adds
                    // three, which drawLine then expands further.
                    if (shader) {
                        int color = i % 4 == 0 ? 0xac9aff : 0x79dfff;
                        strokes.add(new Stroke(previous, at, width * 1.3, color, alpha));
                    } else {
                        // Wide faint haze, bright body, pale core.
                        strokes.add(new Stroke(previous, at, width * 2.6,
                                i % 4 == 0 ? 0x7844dd : 0x164cb8, alpha / 3));
                        strokes.add(new Stroke(previous, at, width * 1.65,
                                0x69e9ff, alpha));
                        strokes.add(new Stroke(previous, at, width * 0.8,
                                0xf1ffff, alpha));
                    }
                }
                previous = at;
        }}
    }

    /** Wind streaks trailing a dashing holder, bent along its recent path. */
    private static void speedLines(Snapshot s, PoseStack pose, List<Stroke> strokes, boolean shader) {
        // Momentum comes from the ridden broom if there is one, otherwise from the holder. Below a
        // speed of 0.15 the method returns before touching the stored path.
        Vec3 momentum = s.holder.getVehicle() instanceof RideableBroomEntity broom
                ? broom.getDeltaMovement() : s.holder.getDeltaMovement();
        double speed = momentum.length();
        if (speed < 0.15) return;
        // Orthonormal frame around the motion direction, falling back to world X when the motion
        // is almost vertical.
        Vec3 axis = momentum.normalize();
        Vec3 side = axis.cross(Math.abs(axis.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
        Vec3 up = side.cross(axis).normalize();
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().position();
        Matrix4f worldFromFace = worldMatrix(s, pose);
        // worldMatrix returns a fresh matrix, so inverting it in place is contained. The inverse
        // maps camera-relative world points back into the same local space as the other strokes.
        Matrix4f inverse = worldFromFace.invert();
        float partial = (float) (s.time - Math.floor(s.time));
        // Streaks are rooted at 60% of the holder's bounding-box height, at the partial-tick
        // position.
        Vec3 root = s.holder.getPosition(partial).add(0, s.holder.getBbHeight() * 0.6, 0);
        // Recent positions of the holder, used to bend the streaks along the travelled path.
        ArrayDeque<Knot> path = SPEED_PATHS.computeIfAbsent(s.holder, ignored -> new ArrayDeque<>());
        // The path resets when its newest knot is more than 2 time units old or more than 16 units
        // away (256 is 16 squared). A knot is added every 0.3 units, and at most 64 are kept, none
        // older than 24.
        if (!path.isEmpty() && (s.time - path.peekFirst().time > 2.0
                || root.distanceToSqr(path.peekFirst().at) > 256.0)) path.clear();
        if (path.isEmpty() || s.time - path.peekFirst().time >= 0.3) path.addFirst(new Knot(root, s.time));
        while (path.size() > 64 || !path.isEmpty() && s.time - path.peekLast().time > 24.0) path.removeLast();
        int strands = 7;
        // Each of the seven strands is a cubic Bezier. p0 is the root, p1 lies straight behind the
        // motion at 0.3 of the length, and p2 and p3 lie on the recorded path at 0.65 and 1.0 of
        // the length. Example: speed 1 and i = 0 give a length of 4.5 + 1.3 = 5.8.
        for (int i = 0; i < strands; i++) {
            // life cycles each strand. offset puts it on a ring of radius 1.05 to 1.83 around the
            // axis and slides it from 1.7 ahead of the root to 2.3 behind as life runs from 0 to
            // 1. Alpha peaks at mid-life.
            double life = (s.time * 0.055 + i * 0.61803398875) % 1.0;
            double phase = i * 2.399963;
            double ring = 1.05 + (i % 4) * 0.26;
            Vec3 offset = side.scale(Math.cos(phase) * ring)
                    .add(up.scale(Math.sin(phase) * ring)).add(axis.scale(1.7 - life * 4.0));
            double length = 4.5 + Math.min(speed, 3.0) * 1.3 + (i % 3) * 0.55;
            Vec3 p0 = root, p1 = root.subtract(axis.scale(length * 0.3));
            Vec3 p2 = pathPoint(path, root, axis, length * 0.65);
            Vec3 p3 = pathPoint(path, root, axis, length);
            Vec3 previous = null;
            for (int j = 0; j <= 20; j++) {
                double t = j / 20.0, mt = 1.0 - t;
                Vec3 spline = p0.scale(mt * mt * mt).add(p1.scale(3 * mt * mt * t))
                        .add(p2.scale(3 * mt * t * t)).add(p3.scale(t * t * t));
                double tail = Math.sin(t * Math.PI) * (0.2 + 0.16 * Math.sin(s.time * 0.035 + i));
                spline = spline.add(offset).add(side.scale(Math.cos(phase) * tail)).add(up.scale(Math.sin(phase) * tail));
                // Points are made camera-relative before the inverse transform, matching the
                // camera-relative pose matrix.
                Vector3f local = inverse.transformPosition(new Vector3f((float) (spline.x - camera.x),
                        (float) (spline.y - camera.y), (float) (spline.z - camera.z)));
                Vec3 faceSpace = new Vec3(local.x, local.y, local.z);
                if (previous != null) {
                    // Width tapers by the segment midpoint, and alpha falls with (1 - t)^0.55,
                    // reaching 0 at the tail end.
                    double taper = Math.pow(1.0 - (j - 0.5) / 20.0, 1.15);
                    int alpha = (int) (220 * Math.sin(life * Math.PI) * Math.pow(1.0 - t, 0.55));
                    strokes.add(new Stroke(previous, faceSpace, 0.026 * taper, 0x48b8ff, alpha));
                    if (!shader) strokes.add(new Stroke(previous, faceSpace, 0.007 * taper,
                            0x8aefff, alpha));
                }
            previous = faceSpace;
            }
        }
    }

    /**
     * Walks a polyline from root through the knots, newest first, and returns the point at arc
     * length distance. Segments shorter than 1e-4, such as a knot just added at the root, are
     * skipped. If the path is shorter than distance, it extends past the last knot along the last
     * segment's direction, or along -axis when no segment was used. Example: segments of 2 and 3
     * with distance 6 end 1 unit beyond the second knot.
     */
    private static Vec3 pathPoint(ArrayDeque<Knot> path, Vec3 root, Vec3 axis, double distance) {
        Vec3 from = root, lastDirection = axis.scale(-1);
        for (Knot knot : path) {
            Vec3 segment = knot.at.subtract(from);
            double length = segment.length();
            if (length < 1e-4) continue;
            if (length >= distance) return from.add(segment.scale(distance / length));
            distance -= length; lastDirection = segment.scale(1 / length); from = knot.at;
        }
        return from.add(lastDirection.scale(distance));
    }

    /**
     * Copies the current pose so later invert() calls leave the PoseStack matrix untouched. For
     * first-person hands in camera-space-hands mode, the camera rotation and model-view stack are
     * multiplied in front of the pose. Local points then map to the camera-relative world
     * coordinates that submit and trail assume when they add the camera position.
     */
    private static Matrix4f worldMatrix(Snapshot s, PoseStack pose) {
        Matrix4f builtWorld = new Matrix4f(pose.last().pose());
        boolean hand = s.display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || s.display == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
        if (hand && GoheiShaderCompat.usesCameraSpaceHands()) {
            Matrix4f cameraToWorld = new Matrix4f().rotation(Minecraft.getInstance()
                    .gameRenderer.getMainCamera().rotation());
            builtWorld = cameraToWorld.mul(RenderSystem.getModelViewStack()).mul(builtWorld);
        }
        return builtWorld;
    }

    /**
     * The camera rotation applied to +Z gives the view direction in world space.
     * transformDirection on the inverted worldMatrix ignores translation, and the result is
     * normalized.
     */
    private static Vec3 localViewDirection(Snapshot s, PoseStack pose) {
        Vector3f world = Minecraft.getInstance().gameRenderer.getMainCamera().rotation()
                .transform(new Vector3f(0, 0, 1));
        Vector3f local = worldMatrix(s, pose).invert().transformDirection(world).normalize();
        return new Vec3(local.x, local.y, local.z);
    }

    /** Camera-facing quad along a segment. */
    private static void drawLine(PoseStack.Pose entry, VertexConsumer out, Vec3 a, Vec3 b,
            double width, int rgb, int alpha, Vec3 faceView) {
        // Zero alpha, negligible width or a zero-length segment emits nothing. The four corners
        // run a+side, a-side, b-side, b+side. The normal is side crossed with axis, and the UV is
        // fixed at the centre, so the quad is flat colour at full brightness.
        if (alpha <= 0 || width <= 1e-5) return;
        Vec3 axis = b.subtract(a);
        if (axis.lengthSqr() < 1e-12) return;
        Vec3 side = lineSide(axis, faceView).scale(width);
        Vec3 normal = side.cross(axis).normalize();
        for (Vec3 point : new Vec3[]{a.add(side), a.subtract(side), b.subtract(side), b.add(side)})
            out.addVertex(entry, (float) point.x, (float) point.y, (float) point.z)
                    .setColor((alpha << 24) | rgb).setUv(0.5F, 0.5F)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(entry, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * The axis crossed with the view gives a width direction perpendicular to both. When they are
     * parallel, the fallback crosses with world Y, or with X if the axis is at least 90% vertical.
     */
    private static Vec3 lineSide(Vec3 axis, Vec3 faceView) {
        Vec3 side = axis.cross(faceView);
        if (side.lengthSqr() < 1e-12) {
            side = axis.cross(Math.abs(axis.y) < 0.9 * axis.length()
                    ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0));
        }
        return side.normalize();
    }


    /**
     * Public entry for untextured sand squares, using this thread's cached basis.
     */
    public static void drawSand(PoseStack.Pose entry, VertexConsumer out, Vec3 at, double half,
            int rgb, int alpha, Vec3 faceView) {
        SAND_BASIS.get().draw(entry, out, at, half, rgb, alpha, faceView, false);
    }

    private static void drawGrain(PoseStack.Pose entry, VertexConsumer out, Grain grain,
            Vec3 faceView) {
        drawSand(entry, out, grain.at, grain.size, grain.rgb, grain.alpha, faceView);
    }

    /**
     * One SandBasis per thread, because draw overwrites its cached fields.
     */
    private static final ThreadLocal<SandBasis> SAND_BASIS =
            ThreadLocal.withInitial(SandBasis::new);

    /**
     * Caches the right, up and normal vectors for the last faceView seen, so a pass of many grains
     * computes them once.
     */
    private static final class SandBasis {
        /**
         * Starting x as NaN makes the first comparison unequal, which forces the basis to be built
         * on the first draw.
         */
        private double x = Double.NaN, y, z;
        private double rx, ry, rz, ux, uy, uz;
        private float nx, ny, nz;

        /**
         * Skips non-positive alpha or size. The basis is rebuilt only when a faceView component
         * differs from the cached one.
         */
        void draw(PoseStack.Pose entry, VertexConsumer out, Vec3 at, double half, int rgb,
                int alpha, Vec3 faceView, boolean texture) {
            if (alpha <= 0 || half <= 0) return;
            if (x != faceView.x || y != faceView.y || z != faceView.z) {
                x = faceView.x; y = faceView.y; z = faceView.z;
                Vec3 front = faceView.normalize();
                Vec3 right = front.cross(Math.abs(front.y) > 0.95 ? new Vec3(1, 0, 0)
                        : new Vec3(0, 1, 0)).normalize();
                Vec3 top = right.cross(front).normalize();
                nx = (float) front.x; ny = (float) front.y; nz = (float) front.z;
                rx = right.x; ry = right.y; rz = right.z;
                ux = top.x; uy = top.y; uz = top.z;
            }
            int color = (alpha << 24) | rgb;
            BroomEffectSprites.Tile tile = BroomEffectSprites.Tile.SAND;
            // Textured draws span the SAND tile; untextured draws pin every vertex to UV 0.5.
            float u0 = texture ? tile.u : 0.5F, v0 = texture ? tile.v : 0.5F;
            float u1 = texture ? tile.endU : 0.5F, v1 = texture ? tile.endV : 0.5F;
            // Corners go counter-clockwise from bottom-left in the right/top basis, with v1 on the
            // bottom edge and v0 on the top.
            vertex(entry, out, at, half, -1, -1, color, u0, v1);
            vertex(entry, out, at, half, 1, -1, color, u1, v1);
            vertex(entry, out, at, half, 1, 1, color, u1, v0);
            vertex(entry, out, at, half, -1, 1, color, u0, v0);
        }

        /**
         * Corner position is at + (right*sx + up*sy) * half, with sx and sy each being -1 or 1.
         */
        private void vertex(PoseStack.Pose entry, VertexConsumer out, Vec3 at, double half,
                int right, int top, int color, float u, float v) {
            out.addVertex(entry, (float) (at.x + (rx * right + ux * top) * half),
                    (float) (at.y + (ry * right + uy * top) * half),
                    (float) (at.z + (rz * right + uz * top) * half))
                    .setColor(color).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(LightTexture.FULL_BRIGHT).setNormal(entry, nx, ny, nz);
        }
    }

    /** Two-layer five-pointed star: coloured body with a pale inner layer. */
    private static void drawStar(PoseStack.Pose entry, VertexConsumer out, Star spark) {
        // The normal is right crossed with up. Each of two layers is ten triangles around the
        // centre, alternating between the full radius and 0.25 of it to form five points. Each
        // triangle is emitted as the quad centre, p0, p1, centre, so the repeated vertex collapses
        // it. Angles start at -PI/2, so the first tip points along -up. The inner layer is 0.72
        // scale and pale, and both layers use 1.2 times alpha, capped at 255.
        Vec3 normal = spark.right.cross(spark.up).normalize();
        for (int layer = 0; layer < 2; layer++) {
            double scale = layer == 0 ? 1.0 : 0.72;
            int rgb = layer == 1 ? 0xf5ffff : spark.rgb;
            int alpha = Math.min(255, (int) (spark.alpha * 1.2));
            for (int i = 0; i < 10; i++) {
                double a0 = i * Math.PI / 5.0 - Math.PI / 2.0;
                double a1 = (i + 1) * Math.PI / 5.0 - Math.PI / 2.0;
                double r0 = spark.radius * scale * (i % 2 == 0 ? 1.0 : 0.25);
                double r1 = spark.radius * scale * (i % 2 == 0 ? 0.25 : 1.0);
                Vec3 p0 = spark.at.add(spark.right.scale(Math.cos(a0) * r0)).add(spark.up.scale(Math.sin(a0) * r0));
                Vec3 p1 = spark.at.add(spark.right.scale(Math.cos(a1) * r1)).add(spark.up.scale(Math.sin(a1) * r1));
                for (Vec3 p : new Vec3[]{spark.at, p0, p1, spark.at}) {
                    out.addVertex(entry, (float) p.x, (float) p.y, (float) p.z)
                            .setColor((alpha << 24) | rgb).setUv(0.5F, 0.5F)
                            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                            .setNormal(entry, (float) normal.x, (float) normal.y, (float) normal.z);
                }
            }
        }
    }

    /** Trail through the broom head's recent world positions. */
    private static void trail(Snapshot s, PoseStack pose, List<Stroke> strokes,
            List<Star> sparks, boolean drift, boolean shader) {
        // Fast riding enlarges the trail stars.
        Vec3 vel = s.holder.getVehicle() instanceof RideableBroomEntity broom
                ? broom.getDeltaMovement() : s.holder.getDeltaMovement();
        // fast needs drift and a speed above 1.45. Knots fade over 36 time units while drifting
        // and over 9 otherwise.
        boolean fast = drift && vel.length() > 1.45;
        double lifetime = drift ? 36.0 : 9.0;
        // Per holder an EnumMap keyed by display context, each holding its own deque.
        ArrayDeque<Knot> path = TRAILS.computeIfAbsent(s.holder,
                ignored -> new EnumMap<>(ItemDisplayContext.class))
                .computeIfAbsent(s.display, ignored -> new ArrayDeque<>());
        Matrix4f world = worldMatrix(s, pose);
        // world is copied before inverting, so it stays usable for the forward transform.
        Matrix4f faceFromWorld = new Matrix4f(world).invert();
        Vec3 cameraOrigin = Minecraft.getInstance().gameRenderer.getMainCamera().position();
        // The pose is camera-relative, so the transformed head point is offset by the camera
        // position to get an absolute world position.
        Vec3 localHead = point(-2.0, 0.0, 0.0,s.bend);
        Vector3f worldPoint = world.transformPosition(new Vector3f(
                (float) localHead.x, (float) localHead.y, (float) localHead.z));
        Vec3 position = new Vec3(worldPoint.x, worldPoint.y, worldPoint.z).add(cameraOrigin);
        // The trail resets if the head jumped more than 8 units (64 is 8 squared) or if time ran
        // backwards.
        if (!path.isEmpty()
                && (path.peekFirst().at.distanceToSqr(position) > 64.0
                || s.time < path.peekFirst().time)) path.clear();
        // A new knot every 0.45 time units when drifting, or every 0.35 otherwise. At most 82 or
        // 28 knots are kept, none older than the lifetime.
        if (path.isEmpty() || s.time - path.peekFirst().time >= (drift ? 0.45 : 0.35)) {
            path.addFirst(new Knot(position, s.time));
        }
        while (!path.isEmpty() && (path.size() > (drift ? 82 : 28)
                || s.time - path.peekLast().time > lifetime)) path.removeLast();

        // Camera right and up axes are brought into local space to orient the stars and their
        // satellites.
        Quaternionf cameraRotation = Minecraft.getInstance().gameRenderer.getMainCamera().rotation();
        Vector3f rightWorld = cameraRotation.transform(new Vector3f(1, 0, 0));
        Vector3f upWorld = cameraRotation.transform(new Vector3f(0, 1, 0));
        Vector3f right = faceFromWorld.transformDirection(rightWorld).normalize();
        Vector3f up = faceFromWorld.transformDirection(upWorld).normalize();
        Vec3 rightAxis = new Vec3(right.x, right.y, right.z);
        Vec3 upAxis = new Vec3(up.x, up.y, up.z);
        // The first segment runs from the current local head to the newest knot, so the trail
        // stays attached to the broom.
        Vec3 previous = localHead;
        int knotIndex = 0;
        for (Knot knot : path) {
            Vec3 relative = knot.at.subtract(cameraOrigin);
            Vector3f faceRelative = faceFromWorld.transformPosition(new Vector3f(
                    (float) relative.x, (float) relative.y, (float) relative.z));
            Vec3 p = new Vec3(faceRelative.x, faceRelative.y, faceRelative.z);
            // Linear fade by age: a knot 9 units old with a lifetime of 36 gets 0.75.
            double alpha = Math.max(0.0, 1.0 - (s.time - knot.time) / lifetime);
            if (previous.distanceToSqr(p) > 1e-6) {
                // Drift width is 0.16*alpha + 0.002, or 0.13 with a shader pack. At rest the width
                // is 0.05*alpha + 0.002, coloured along color(knotIndex/28).
                strokes.add(new Stroke(previous, p,
                        ((drift ? shader ? 0.13 : 0.16 : 0.05) * alpha + 0.002), drift
                                ? shader ? 0x63ccff : 0x48aaff : color(knotIndex / 28.0),
                        (int) (alpha * (drift ? 240 : 125))));
            }
            // Riding adds orbiting stars and, without a shader pack, a bright inner ribbon.
            if (drift) {
                // Every third knot more than 1 unit from the head gets a star. spread grows as the
                // knot fades: alpha 0.75 gives 0.15 + 0.2 = 0.35.
                if (knotIndex % 3 == 0 && knot.at.distanceToSqr(position) > 1.0) {
                    // Star placed around the knot, spun by the knot's time, with orbiting satellites.
                    double spin = knot.time * 2.399;
                    double spread = 0.15 + (1.0 - alpha) * 0.8;
                    Vec3 at = p.add(rightAxis.scale(Math.cos(spin) * spread))
                            .add(upAxis.scale(Math.sin(spin) * spread));
                    int[] palette = {0x65ff79, 0xffe74a, 0xff75dd, 0x54dfff, 0xb78bff};
                    // Star size pulses between 0.12 and 0.30, is 1.8 times larger when fast, and
                    // shrinks with sqrt(alpha).
                    double scale = (0.12 + 0.18 * (0.5 + 0.5 * Math.sin(knot.time * 7.0)))
                            * (fast ? 1.8 : 1.0) * Math.sqrt(alpha);
                    // The palette slot comes from the whole part of the knot time; floorMod keeps
                    // it non-negative even for negative times.
                    int paletteIndex = Math.floorMod((int) knot.time, palette.length);
                    sparks.add(new Star(at, rightAxis, upAxis, scale, palette[paletteIndex],
                            (int) (255 * alpha)));
                    // Twelve satellites orbit the star at radii that grow with scale, flattened
                    // vertically, twinkling, and shrinking as alpha falls.
                    for (int i = 0; i < 12; i++) {
                        double phase = spin + i * 2.399963
                                + (s.time - knot.time) * (0.1 + (i % 3) * 0.025);
                        double ring = scale * (1.35 + (i % 4) * 0.45) + 0.045 * alpha;
                        Vec3 dust = at.add(rightAxis.scale(Math.cos(phase) * ring))
                                .add(upAxis.scale(Math.sin(phase) * ring * (0.72 + (i % 3) * 0.08)));
                        double twinkle = 0.72 + 0.28 * Math.sin(s.time * 0.42 + i * 1.7 + knot.time);
                        double half = (0.012 + (i % 4) * 0.007) * alpha;
                        sparks.add(new Star(dust, rightAxis, upAxis, half, palette[(paletteIndex + i)
                                % palette.length], (int) (220 * alpha * twinkle)));
                    } }
                // Without a shader pack, a narrow full-alpha ribbon is laid over each drifting
                // segment.
                if (!shader) strokes.add(new Stroke(previous, p, 0.045 * alpha, 0xa5f5ff,
                        (int) (alpha * 255)));
            }
            previous = p; knotIndex++;
        }
    }

}
