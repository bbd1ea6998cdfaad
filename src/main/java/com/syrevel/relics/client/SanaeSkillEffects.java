/*
 * Keeps a bounded, arrival-ordered queue of short-lived skill cues sent by the server and turns
 * them into world geometry and camera motion. Incoming payloads are passed to the client thread
 * through execute, checked, given a lifetime by kind and stamped with the current game tick in
 * accept. The end-of-tick hook drops expired cues and empties the queue whenever the client level
 * changes. The level render hook culls and sorts the live cues and draws the nearest ones, while
 * applyImpactShake and impactFov scan the same queue for the strongest recent impact.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.entity.SanaeDaystarRenderer;
import com.syrevel.relics.client.render.entity.SanaeWind;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.entity.SanaeBulletEntity;
import com.syrevel.relics.network.SanaeEffectPayload;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side rendering and camera effects for Sanae skill cues received from
 * the server.
 */
public final class SanaeSkillEffects {
    /**
     * Queue capacity; once it is reached, makeCueRoom decides whether an incoming cue may replace
     * an older one.
     */
    private static final int EVENT_LIMIT = 96;
    /**
     * Per-frame draw budget, applied after visible cues are sorted nearest first.
     */
    private static final int DRAW_LIMIT = 26;
    /**
     * Per-frame budget of impacts allowed to draw the scarlet nebula.
     */
    private static final int NEBULA_DRAW_LIMIT = 3;
    /**
     * Shake window in ticks for every impact kind except the two Daystar shocks.
     */
    private static final double SHAKE_TICKS = 5.0;
    /**
     * Doubles as the Daystar burst queue lifetime, so the cue expires as its shake ends.
     */
    private static final int DAYSTAR_SHAKE_TICKS = 18;
    private static final int DAYSTAR_GROUND_SHAKE_TICKS = 7;
    /**
     * Zoom window in ticks; the zoom scan also stops at cues this old.
     */
    private static final double ZOOM_TICKS = 7.0;
    /**
     * The zoom eases in over this fraction of a tick, then eases out until ZOOM_TICKS.
     */
    private static final double ZOOM_RISE_TICKS = 0.7;
    /**
     * Distance at which non-burst camera effects fade to zero.
     */
    private static final double CAMERA_RADIUS = 30.0;

    /**
     * Ticks never decrease from head to tail because cues are stamped on arrival and appended,
     * which lets strongestCameraImpact stop at the first cue that is too old.
     */
    private static final ArrayDeque<Cue> EVENTS = new ArrayDeque<>();
    /**
     * Level the queued ticks belong to; syncWorld compares against it by identity.
     */
    private static ClientLevel world;

    public static void initialize() {
        SanaeDaystarPresentation.initialize();

        ClientPlayNetworking.registerGlobalReceiver(SanaeEffectPayload.ID,
                (payload, context) -> context.client().execute(
                        () -> accept(context.client(), payload)));

        // Runs before any render in the next frame, so expired cues never outlive their duration
        // by more than one tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            syncWorld(client.level);
            if (world != null) {
                long now = world.getGameTime();
                EVENTS.removeIf(cue -> now - cue.tick() >= cue.duration());
            }
        });

        LevelRenderEvents.COLLECT_SUBMITS.register(context -> {
            Minecraft client = Minecraft.getInstance();
            // The level check also covers frames between a level switch and the next tick, when
            // the queue may still hold the old level's cues.
            if (world == null || world != client.level || EVENTS.isEmpty()
                    || GoheiShaderCompat.isShadowPass()) {
                return;
            }
            CameraRenderState camera = context.levelState().cameraRenderState;
            if (camera.isPanoramicMode) return;
            // Adds the partial tick so ages advance smoothly between game ticks.
            double currentTime = world.getGameTime()
                    + client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            ArrayList<Seen> visible = new ArrayList<>(EVENTS.size());
            for (Cue cue : EVENTS) {
                SanaeEffectPayload event = cue.effect();
                // Daystar burst and ground cues only move the camera and are never drawn.
                if (isDaystarShock(event.kind())) continue;
                double distanceSq = camera.pos.distanceToSqr(event.origin());
                // Skips cues beyond 56 blocks and those outside their own time window at this
                // interpolated time.
                if (distanceSq > 56.0 * 56.0
                        || currentTime < cue.tick()
                        || currentTime >= cue.tick() + cue.duration()) {
                    continue;
                }
                // Culling box edge length: impacts ask SanaeImpactEffects, other kinds use at
                // least 4.5, so scale 2 gives 6.8.
                double radius = isImpact(event.kind())
                        ? SanaeImpactEffects.visibleDiameter(event)
                        : Math.max(4.5, event.scale() * 3.4);
                AABB bounds = AABB.ofSize(event.origin(), radius, radius, radius);
                // Gather shards travel toward the payload vector, so the box is stretched to cover
                // their path.
                if (event.kind() == SanaeEffectPayload.Kind.PRAYER_GATHER) {
                    bounds = bounds.expandTowards(event.vector());
                }
                // With no frustum, every cue that passed the distance and time checks is kept.
                if (camera.cullFrustum != null && !camera.cullFrustum.isVisible(bounds)) {
                    continue;
                }
                visible.add(new Seen(cue, distanceSq));
            }
            // Sorting first means DRAW_LIMIT and the nebula budget go to the closest cues.
            visible.sort(Comparator.comparingDouble(Seen::distance));

            var camView = SoftGlow.billboard(camera.orientation);
            boolean soft = SanaeWind.hasSoftGlow();
            var geometry = SanaeWind.pass();
            RenderType opaque = SanaeWind.solidLayer();
            var collector = context.submitNodeCollector();
            // Shard counts scale with the particle setting; cues farther than 25 blocks are halved
            // again, so DECREASED at range gives 0.34 and a scarlet release's 34 shards become
            // ceil(11.56) = 12.
            double particles = switch (client.options.particles().get()) {
                case ALL -> 1.0;
                case DECREASED -> 0.68;
                case MINIMAL -> 0.32;
            };

            int nebulas = 0;
            for (int index = 0; index < Math.min(visible.size(), DRAW_LIMIT); index++) {
                Seen seen = visible.get(index);
                Cue cue = seen.event();
                SanaeEffectPayload effect = cue.effect();
                // Age in ticks, including the fraction of the current tick.
                double age = currentTime - cue.tick();
                boolean near = seen.distance() <= 25.0 * 25.0;
                double detail = particles * (near ? 1.0 : 0.5);
                PoseStack pose = new PoseStack();
                // Geometry is built relative to the camera with the cue origin as local zero.
                pose.translate(effect.origin().subtract(camera.pos));
                Vec3 normal = unit(effect.vector());
                // Daystar impact and split are drawn entirely by SanaeDaystarRenderer from a 0 to
                // 1 progress.
                if (effect.kind() == SanaeEffectPayload.Kind.DAYSTAR_IMPACT
                        || effect.kind() == SanaeEffectPayload.Kind.DAYSTAR_SPLIT) {
                    SanaeDaystarRenderer.flash(collector, pose, camView, normal,
                            age / (double) cue.duration(), effect.scale(),
                            effect.seed(), effect.color(), detail);
                    continue;
                }
                SanaeBulletEntity.Frame frame = SanaeBulletEntity.Frame.along(normal);
                // Uses squared distance: full strength inside 20 blocks, none from 40 blocks
                // (1600), and a smoothstep between; at 30 blocks t is 500/1200 ≈ 0.417, giving
                // crackFade ≈ 0.62.
                double t = Math.clamp((seen.distance() - 20.0 * 20.0) / 1200.0, 0.0, 1.0);
                double crackFade = 1.0 - t * t * (3.0 - 2.0 * t);
                if (isImpact(effect.kind())) {
                    // The nebula budget is spent in sort order, so only the three nearest
                    // qualifying impacts get it.
                    boolean nebula = SanaeImpactEffects.hasScarletNebula(effect.kind())
                            && nebulas < NEBULA_DRAW_LIMIT;
                    if (nebula) nebulas++;
                    SanaeImpactEffects.submit(collector, pose, effect, normal,
                            frame, camView, age, detail, near, crackFade,
                            cue.cracks(), nebula);
                } else {
                    // Normalized progress from 0 to 1; field and shards take this, not ticks.
                    double progress = age / cue.duration();
                    // Draw contact and prayer gather show shards without the ring field.
                    if (effect.kind() != SanaeEffectPayload.Kind.DRAW_CONTACT
                            && effect.kind() != SanaeEffectPayload.Kind.PRAYER_GATHER) {
                        collector.submitCustomGeometry(pose, geometry.layer(),
                                (entry, out) -> field(entry, out,
                                        geometry.procedural(), effect, normal,
                                        frame, progress, 0.0));
                    }
                    collector.order(1).submitCustomGeometry(pose, opaque,
                            (entry, out) -> shards(entry, out, camView,
                                    effect, normal, frame, progress, detail,
                                    soft, 0.0));
                    // Release kinds add a glow pass of rings and shards that fades with the same
                    // distance curve and is skipped near 40 blocks.
                    if (isRelease(effect.kind()) && crackFade > 0.01) {
                        collector.submitCustomGeometry(pose, SanaeWind.glowLayer(soft),
                                (entry, out) -> {
                                    field(entry, out, soft, effect, normal,
                                            frame, progress, crackFade);
                                    shards(entry, out, camView, effect, normal,
                                            frame, progress, detail, soft, crackFade);
                                });
                    }
                }
            }
        });
    }

    /**
     * Any change of level, including to null, discards all cues because their ticks refer to the
     * previous level's game time.
     */
    private static void syncWorld(ClientLevel level) {
        if (world == level) return;
        EVENTS.clear();
        world = level;
    }

    /**
     * Drops payloads with non-finite values, a scale outside (0, 5], or a vector longer than about
     * 8.94 blocks (squared length 80).
     */
    private static void accept(Minecraft client, SanaeEffectPayload effect) {
        syncWorld(client.level);
        if (world == null
                || !Double.isFinite(effect.origin().lengthSqr())
                || !Double.isFinite(effect.vector().lengthSqr())
                || !Float.isFinite(effect.scale())
                || effect.scale() <= 0.0f || effect.scale() > 5.0f
                || effect.vector().lengthSqr() > 80.0) {
            return;
        }
        // Lifetime in ticks per kind; the two retired kinds map to zero and are discarded below.
        int ticks = switch (effect.kind()) {
            case DAYSTAR_IMPACT -> 13;
            case DAYSTAR_SPLIT -> 8;
            case DAYSTAR_BURST -> DAYSTAR_SHAKE_TICKS;
            case DAYSTAR_GROUND -> DAYSTAR_GROUND_SHAKE_TICKS;
            case STAR_RELEASE -> 11;
            case SCARLET_RELEASE -> 14;
            case DRAW_CONTACT -> 14;
            case STAR_IMPACT -> 24;
            case SCARLET_FIRST_IMPACT, SCARLET_FIRST_PIERCE -> 14;
            case FALL_GROUND_IMPACT -> 26;
            case SCARLET_IMPACT -> 21;
            case FALL_IMPACT -> 21;
            case PRAYER_BLOOM -> 31;
            case PRAYER_GATHER -> 16;
            case GROUND_PRAYER -> 16;
            case RETIRED_SNAKE_RELEASE, RETIRED_SNAKE_IMPACT -> 0;
        };
        if (ticks == 0) return;
        // With the queue full, the cue is only added if makeCueRoom frees a slot.
        if (EVENTS.size() >= EVENT_LIMIT && !makeCueRoom(effect.kind())) {
            return;
        }
        Entity camera = client.getCameraEntity();
        // Ground cracks are sampled once on arrival, and only for fall ground impacts within 42
        // blocks of the camera entity; every other cue stores an empty list.
        List<SanaeImpactCracks.Fracture> cracks = effect.kind()
                == SanaeEffectPayload.Kind.FALL_GROUND_IMPACT
                && camera != null
                && camera.position().distanceToSqr(effect.origin()) <= 42.0 * 42.0
                ? SanaeImpactCracks.sample(world, effect)
                : List.of();
        EVENTS.addLast(new Cue(effect, world.getGameTime(), ticks, cracks));
    }

    /**
     * Frees one slot in the full queue: the oldest Daystar impact cue goes
     * first; otherwise the oldest cue is dropped, unless the incoming cue is
     * itself a Daystar impact, which is then rejected.
     */
    private static boolean makeCueRoom(SanaeEffectPayload.Kind incoming) {
        // Scanning from the head finds the oldest Daystar impact first.
        var iterator = EVENTS.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().effect().kind()
                    == SanaeEffectPayload.Kind.DAYSTAR_IMPACT) {
                iterator.remove();
                return true;
            }
        }
        if (incoming == SanaeEffectPayload.Kind.DAYSTAR_IMPACT) {
            return false;
        }
        EVENTS.removeFirst();
        return true;
    }

    /**
     * Applies the strongest recent impact as camera motion; a damage tilt setting of zero turns it
     * off.
     */
    public static void applyImpactShake(
            PoseStack matrices, Vec3 renderedCameraPosition, float partialTick) {
        double scale = Minecraft.getInstance().options.damageTiltStrength().get();
        if (scale <= 0.0) return;
        CameraImpact impact = strongestCameraImpact(
                renderedCameraPosition, partialTick, false);
        double strength = impact.strength() * scale;
        if (strength <= 0.0) return;
        double age = impact.age();
        // Fast-decaying push and tilt plus an oscillating sway and roll; the
        // sign picks the side.
        double envelope = Math.exp(-age * 1.27);
        double oscillation = Math.sin(age * 2.45 + 0.38);
        matrices.translate(
                0.017 * oscillation * strength * impact.sign(),
                -0.032 * envelope * strength,
                -0.026 * envelope * strength);
        matrices.mulPose(Axis.XP.rotationDegrees(
                (float) ((2.45 * envelope + 0.86 * oscillation) * strength)));
        matrices.mulPose(Axis.YP.rotationDegrees(
                (float) (0.72 * oscillation * strength * impact.sign())));
        matrices.mulPose(Axis.ZP.rotationDegrees(
                (float) (1.16 * Math.cos(age * 2.06)
                        * strength * impact.sign())));
    }

    /**
     * Narrows the field of view by at most 6.5 percent, since strength is clamped to 1; a 70
     * degree view bottoms out at 65.45.
     */
    public static float impactFov(
            float fov, Vec3 renderedCameraPosition, float partialTick) {
        double scale = Minecraft.getInstance().options.fovEffectScale().get();
        if (scale <= 0.0) return fov;
        CameraImpact impact = strongestCameraImpact(
                renderedCameraPosition, partialTick, true);
        double strength = Math.clamp(impact.strength() * scale, 0.0, 1.0);
        return fov * (1.0f - (float) (0.065 * strength));
    }

    /**
     * Walks from newest to oldest and keeps the largest positive strength among impact and Daystar
     * shock cues, using the zoom or shake curve as asked.
     */
    private static CameraImpact strongestCameraImpact(
            Vec3 renderedCameraPosition, float partialTick, boolean zoom) {
        if (world == null || world != Minecraft.getInstance().level
                || EVENTS.isEmpty() || GoheiShaderCompat.isShadowPass()) {
            return CameraImpact.NONE;
        }
        double currentTime = world.getGameTime() + partialTick;
        // Shake uses 18 ticks, the longest shake window, so no shaking cue is cut off early.
        double duration = zoom ? ZOOM_TICKS : DAYSTAR_SHAKE_TICKS;
        double strength = 0.0;
        double age = 0.0;
        int sign = 1;
        for (var iterator = EVENTS.descendingIterator(); iterator.hasNext();) {
            Cue cue = iterator.next();
            double cueAge = currentTime - cue.tick();
            // Every cue behind this one arrived no later, so none of them can still be inside the
            // window.
            if (cueAge >= duration) break;
            SanaeEffectPayload.Kind kind = cue.effect().kind();
            if (!isImpact(kind) && !isDaystarShock(kind)) continue;
            double distance = renderedCameraPosition.distanceTo(cue.effect().origin());
            double candidate = zoom
                    ? impactZoomStrength(kind, cueAge, distance)
                    : impactShakeStrength(kind, cueAge, distance);
            if (candidate <= strength) continue;
            strength = candidate;
            age = cueAge;
            // The sign follows the strongest cue; on ties the youngest wins.
            sign = (cue.effect().seed() & 1) == 0 ? 1 : -1;
        }
        return strength > 0.0
                ? new CameraImpact(strength, age, sign) : CameraImpact.NONE;
    }

    private record CameraImpact(double strength, double age, int sign) {
        /**
         * Zero strength makes both camera callers return without changing anything.
         */
        private static final CameraImpact NONE = new CameraImpact(0.0, 0.0, 1);
    }

    /**
     * Gives 18 ticks to the burst, 7 to the ground shock and 5 to the others, with a quadratic
     * fade; a star impact within 3 blocks at age 2.5 gives 0.49 × 0.5² = 0.1225.
     */
    static double impactShakeStrength(
            SanaeEffectPayload.Kind kind, double age, double distance) {
        double duration = switch (kind) {
            case DAYSTAR_BURST -> DAYSTAR_SHAKE_TICKS;
            case DAYSTAR_GROUND -> DAYSTAR_GROUND_SHAKE_TICKS;
            default -> SHAKE_TICKS;
        };
        if (age < 0.0 || age >= duration) return 0.0;
        double decay = 1.0 - age / duration;
        // The Daystar burst uses its own wider falloff and a cubic tail.
        if (kind == SanaeEffectPayload.Kind.DAYSTAR_BURST) {
            return 5.60 * cameraFalloff(distance, 16.0, 56.0) * decay * decay * decay;
        }
        return impactCameraGain(kind, distance) * decay * decay;
    }

    /**
     * The ground shock never zooms; the burst decays exponentially from 0.56 × its gain, about
     * 1.65 up close before impactFov clamps it.
     */
    static double impactZoomStrength(
            SanaeEffectPayload.Kind kind, double age, double distance) {
        if (kind == SanaeEffectPayload.Kind.DAYSTAR_GROUND) return 0.0;
        if (age < 0.0 || age >= ZOOM_TICKS) return 0.0;
        if (kind == SanaeEffectPayload.Kind.DAYSTAR_BURST) {
            return 0.56 * impactCameraGain(kind, distance)
                    * Math.exp(-age * 0.83);
        }
        // Rises linearly over 0.7 tick and falls back to zero at 7; at age 3.85 the fall gives (7
        // − 3.85) / 6.3 = 0.5, which the smoothstep keeps at 0.5.
        double progress = age < ZOOM_RISE_TICKS
                ? age / ZOOM_RISE_TICKS
                : (ZOOM_TICKS - age) / (ZOOM_TICKS - ZOOM_RISE_TICKS);
        progress = progress * progress * (3.0 - 2.0 * progress);
        return impactCameraGain(kind, distance) * progress;
    }

    private static double impactCameraGain(
            SanaeEffectPayload.Kind kind, double distance) {
        // Kinds without a listed base get zero gain, so they never move the camera.
        double base = switch (kind) {
            case STAR_IMPACT -> 0.49;
            case SCARLET_FIRST_IMPACT -> 0.88;
            case SCARLET_FIRST_PIERCE -> 1.00;
            case SCARLET_IMPACT -> 0.63;
            case FALL_IMPACT -> 0.58;
            case FALL_GROUND_IMPACT -> 0.82;
            case DAYSTAR_BURST -> 2.95;
            case DAYSTAR_GROUND -> 0.74;
            default -> 0.0;
        };
        // The burst fades out by 52 blocks instead of 30, with full strength within 3 blocks.
        double radius = kind == SanaeEffectPayload.Kind.DAYSTAR_BURST
                ? 52.0 : CAMERA_RADIUS;
        return base * cameraFalloff(distance, 3.0, radius);
    }

    /**
     * Smooth distance falloff: full strength within {@code inner}, none beyond
     * {@code outer}.
     */
    private static double cameraFalloff(
            double distance, double inner, double outer) {
        // For distance 16.5 between 3 and 30, the clamp gives 0.5, nearby is 0.5 and the
        // smoothstep returns 0.5.
        double nearby = 1.0 - Math.clamp((distance - inner) / (outer - inner), 0.0, 1.0);
        return nearby * nearby * (3.0 - 2.0 * nearby);
    }

    private static boolean isDaystarShock(SanaeEffectPayload.Kind kind) {
        return kind == SanaeEffectPayload.Kind.DAYSTAR_BURST
                || kind == SanaeEffectPayload.Kind.DAYSTAR_GROUND;
    }

    /**
     * These kinds go to SanaeImpactEffects and carry camera gain; the Daystar shocks are tested
     * separately.
     */
    private static boolean isImpact(SanaeEffectPayload.Kind kind) {
        return switch (kind) {
            case STAR_IMPACT, SCARLET_FIRST_IMPACT, SCARLET_FIRST_PIERCE,
                 FALL_GROUND_IMPACT,
                 SCARLET_IMPACT, FALL_IMPACT -> true;
            default -> false;
        };
    }

    /**
     * Selects the warm alternate palette in field and shards.
     */
    private static boolean isScarlet(SanaeEffectPayload.Kind kind) {
        return kind == SanaeEffectPayload.Kind.SCARLET_RELEASE
                || kind == SanaeEffectPayload.Kind.DRAW_CONTACT;
    }

    private static boolean isRelease(SanaeEffectPayload.Kind kind) {
        return kind == SanaeEffectPayload.Kind.STAR_RELEASE
                || kind == SanaeEffectPayload.Kind.SCARLET_RELEASE;
    }

    /**
     * Draws two or three rotating, segmented rings, plus ten inward chevrons for ground prayer and
     * bloom; age is normalized progress, and a positive organizedGlow switches every arc to a glow
     * arc with alpha scaled by it.
     */
    private static void field(PoseStack.Pose pose, VertexConsumer out,
                              boolean core, SanaeEffectPayload effect,
                              Vec3 outward, SanaeBulletEntity.Frame frame, double age,
                              double organizedGlow) {
        boolean gather = effect.kind() == SanaeEffectPayload.Kind.GROUND_PRAYER
                || effect.kind() == SanaeEffectPayload.Kind.PRAYER_BLOOM;
        boolean release = isRelease(effect.kind());
        boolean thick = gather || effect.kind() == SanaeEffectPayload.Kind.SCARLET_RELEASE;
        double scale = effect.scale();
        // Cubic ease-out; at progress 0.5 the expansion is 1 − 0.125 = 0.875.
        double expansion = 1.0 - Math.pow(1.0 - age, 3.0);
        // Climbs quickly from a floor of 0.65 for releases or 0.2 otherwise, then decays toward
        // zero at progress 1.
        double power = Math.min(1.0, age * 9.0 + (release ? 0.65 : 0.2))
                * Math.pow(1.0 - age, (release || gather) ? 1.1 : 1.7);
        double phase = SanaeWind.noise(effect.seed(), 0) * Math.PI * 2.0;
        Vec3 u = frame.up();
        Vec3 v = frame.right();
        Vec3 origin = outward.scale(0.045);

        int rings = thick ? 3 : 2;
        for (int ring = 0; ring < rings; ring++) {
            double radius = scale * (0.18 + expansion * 0.93) * (1.0 - ring * 0.21);
            // Gather kinds hold the ring near 0.62 to 0.93 of the scale instead of growing outward
            // from 0.18.
            if (gather) radius = scale * (0.62 + expansion * 0.31) * (1.0 - ring * 0.20);
            // Even rings turn one way and odd rings the other as progress advances.
            double start = phase + ring * 0.82 + age * (ring % 2 == 0 ? 0.88 : -1.11);
            Vec3 center = origin.add(outward.scale(ring * 0.028));
            int segments = gather ? 5 : 4;
            double thickness = scale * (release ? (0.056 + 0.041 * (1.0 - age))
                    : (0.018 + 0.016 * (1.0 - age))) * (1.0 - ring * 0.12);
            if (release) thickness *= Math.pow(1.0 - age, 0.32);
            int alpha = (int) (power * (release ? (ring == 0 ? 255 : 223)
                    : (ring == 0 ? 147 : 104)));
            for (int segment = 0; segment < segments; segment++) {
                double angle = start + segment * Math.PI * 2.0 / segments;
                double sweep = Math.PI * 2.0 / segments
                        * ((release ? 0.63 : 0.51)
                        + SanaeWind.noise(effect.seed(), segment + 9) * 0.28);
                // Even rings use the cue color, odd rings a fixed scarlet or green accent.
                int color = ring % 2 == 0 ? effect.color()
                        : (isScarlet(effect.kind()) ? 0xF3A272 : 0xADF2AE);
                if (organizedGlow > 0.0) {
                    SanaeWind.glowArc(pose, out, core, center, v, u, outward, radius,
                            thickness * 2.1, angle, sweep, color,
                            (int) (alpha * organizedGlow * (0.76 - ring * 0.09)), 7);
                } else {
                    SanaeWind.arc(pose, out, core, center, v, u, outward, radius,
                            thickness, angle, sweep, color, alpha, release ? 7 : 5);
                }
            }
        }

        if (gather) {
            double radius = scale * 0.57;
            for (int token = 0; token < 10; token++) {
                double angle = phase - age * 0.84 + token * Math.PI * 2.0 / 10.0;
                Vec3 direction = SanaeWind.radial(v, u, angle);
                Vec3 side = outward.cross(direction);
                Vec3 tail = origin.add(direction.scale(radius));
                Vec3 head = tail.add(direction.scale(scale * 0.062));
                int alpha = (int) (power * 155.0);
                SanaeWind.stroke(pose, out, core, tail.add(side.scale(0.04)), head,
                        outward, 0.012 * scale, effect.color(), alpha, angle);
                SanaeWind.stroke(pose, out, core, head, tail.subtract(side.scale(0.04)),
                        outward, 0.012 * scale, effect.color(), alpha, angle + 0.08);
            }
        }
    }

    /**
     * Each shard takes noise indices 7i+1 to 7i+3 from the cue seed, so a cue draws the same
     * shards on every frame; count is ceil(base × detail).
     */
    private static void shards(PoseStack.Pose pose, VertexConsumer out,
                               SoftGlow.Billboard camView, SanaeEffectPayload effect,
                               Vec3 outward, SanaeBulletEntity.Frame frame, double age,
                               double detail, boolean soft, double organizedGlow) {
        int base = switch (effect.kind()) {
            case DRAW_CONTACT -> 12;
            case PRAYER_GATHER, GROUND_PRAYER -> 22;
            case PRAYER_BLOOM -> 29;
            case STAR_RELEASE -> 20;
            case SCARLET_RELEASE -> 34;
            default -> 0;
        };
        int count = (int) Math.ceil(base * detail);
        Vec3 view = camView.normal();
        boolean pull = effect.kind() == SanaeEffectPayload.Kind.PRAYER_GATHER
                || effect.kind() == SanaeEffectPayload.Kind.GROUND_PRAYER;
        boolean scarlet = isScarlet(effect.kind());
        boolean release = isRelease(effect.kind());

        for (int index = 0; index < count; index++) {
            double pick = SanaeWind.noise(effect.seed(), index * 7 + 1);
            double spread = SanaeWind.noise(effect.seed(), index * 7 + 2);
            double delay = SanaeWind.noise(effect.seed(), index * 7 + 3) * 0.27;
            // Delays of up to 0.27 are remapped so every shard still finishes at progress 1; with
            // delay 0.2 and age 0.6, local is 0.5.
            double local = (age - delay) / (1.0 - delay);
            if (local <= 0.0 || local >= 1.0) continue;
            // Adding the golden angle for each index keeps neighbouring shards spread around the
            // ring.
            double angle = pick * Math.PI * 2.0 + index * 2.39996323;
            double travel = 1.0 - Math.pow(1.0 - local, 2.3);
            Vec3 radial = SanaeWind.radial(frame.right(), frame.up(),
                    angle + local * (pull ? 2.7 : 0.48));
            Vec3 position;
            double shardScale = effect.scale();
            // Pulling shards travel from a ring toward their target with an upward arc of sin(π ×
            // travel); for prayer gather the target is the payload vector relative to the origin.
            if (pull) {
                Vec3 target = effect.kind() == SanaeEffectPayload.Kind.PRAYER_GATHER
                        ? effect.vector() : outward.scale(0.75 + spread * 0.31);
                position = target.scale(travel)
                        .add(radial.scale((1.0 - travel) * shardScale * (0.34 + spread * 0.69)))
                        .add(0.0, Math.sin(Math.PI * travel) * (0.19 + spread * 0.38), 0.0);
            } else {
                double radius = shardScale * (0.19 + spread * 0.99) * (release ? 1.23 : 1.0);
                position = radial.scale(travel * radius)
                        .add(outward.scale(0.045 + Math.sin(local * Math.PI * 0.88)
                                * shardScale * 0.44 * (0.35 + pick)));
            }

            double width = (0.022 + spread * 0.043) * (1.0 - local * 0.72);
            width *= Math.sqrt(shardScale);
            if (release) width *= 1.58;
            double spin = angle + local * (pick < 0.5 ? 3.1 : -2.8);
            Vec3 right = SanaeWind.radial(camView.right(), camView.up(), spin);
            Vec3 up = view.cross(right);
            // Fades in quickly (release shards are at full strength by local 1/17) and out as
            // local nears 1.
            int alpha = (int) ((release ? 255 : 218)
                    * Math.min(1.0, local * (release ? 17 : 11))
                    * Math.pow(1.0 - local, release ? 0.53 : 0.84));
            // Every fifth shard is a bright accent, other multiples of three take the alternate
            // tint, and the rest use the cue color; index 15 counts as fifth.
            int color = index % 5 == 0 ? (scarlet ? 0xFFD5A6 : 0xDBFFE6)
                    : (index % 3 == 0 ? (scarlet ? 0xFF8A7F : 0x9EDCB1) : effect.color());
            // A glow pass replaces the normal spark and shard shapes with larger soft sparks.
            if (organizedGlow > 0.0) {
                boolean bright = index % 5 == 0;
                SanaeWind.sparkGlow(pose, out, soft, position,
                        right.scale(width * (bright ? 2.95 : 2.62)),
                        up.scale(width * (bright ? 3.35 : 1.85)), view, color,
                        (int) (alpha * organizedGlow * (bright ? 0.77 : 0.64)));
            } else if (index % 5 == 0) {
                SanaeWind.spark(pose, out, position, right.scale(width * 1.35),
                        up.scale(width * 1.62), color, alpha, view);
            } else {
                SanaeWind.shard(pose, out, position,
                        right.scale(width * (index % 3 == 0 ? 1.76 : 1.0)),
                        up.scale(width * 0.66), color, alpha, view);
            }
        }
    }

    /**
     * Vectors shorter than 1e-4 fall back to straight up, so frames and normals always have a
     * direction.
     */
    private static Vec3 unit(Vec3 vector) {
        return vector.lengthSqr() < 0.00000001 ? new Vec3(0.0, 1.0, 0.0)
                : vector.normalize();
    }

    private SanaeSkillEffects() {}

    /**
     * tick is the game tick at arrival and duration the lifetime in ticks; cracks stay fixed for
     * the cue's life.
     */
    private record Cue(SanaeEffectPayload effect, long tick, int duration,
                       List<SanaeImpactCracks.Fracture> cracks) {}
    /**
     * distance holds the squared distance to the camera, which is what the 25 × 25 test and
     * crackFade expect.
     */
    private record Seen(Cue event, double distance) {}
}
