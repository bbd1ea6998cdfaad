/*
 * Draws the daystar orb in two phases. While charging, it sits above its caster and grows, with
 * stardust spiralling inward. Once launched, it leaves a rising ribbon trail and shows the
 * compressing core, the corona and the guided-shot effects. After the burst time it adds a flash,
 * shock rings, flying fragments and a ground shockwave. extractRenderState copies everything
 * submit needs from the entity into State each frame, so submit and the static helpers read only
 * State and their arguments. Fragment paths come from SanaeWind.noise keyed by the entity id and a
 * per-index salt, so each fragment repeats its path every frame.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.SanaeDaystarPresentation;
import com.syrevel.relics.client.SanaeDaystarShockwave;
import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.VfxRibbon;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.entity.SanaeBulletEntity;
import com.syrevel.relics.entity.SanaeDaystarEntity;
import com.syrevel.relics.skill.SanaeDaystarRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SanaeDaystarRenderer extends EntityRenderer<SanaeDaystarEntity, SanaeDaystarRenderer.State> {

    private static final Vec3 WORLD_UP = new Vec3(0, 1, 0);
    /**
     * Squared so it can be compared with distanceToCameraSq without a square root. Orbs nearer
     * than 33 blocks get the larger fragment counts, extra shock rings and echo arcs.
     */
    private static final double LOD_DISTANCE_SQ = 33.0 * 33.0;

    public static final class State extends EntityRenderState {
        double age;
        boolean launched;
        boolean close;
        /**
         * Taken from the entity id, so every noise lookup, and with it every fragment path, stays
         * the same from frame to frame for one orb.
         */
        int seed;
        /**
         * Loop step for every fragment count: 1, 2 or 3 from the particle option, so lower
         * settings draw about a half or a third.
         */
        int detail;
        /**
         * Offset from the entity position to where the sphere is drawn. It is nonzero only while
         * charging, and only when the caster is found as a living entity.
         */
        Vec3 chargeOffset = Vec3.ZERO;
        /**
         * Guided shot now winding up; its time is the progress through the windup.
         */
        SanaeDaystarHover.Outlet preparing;
        SanaeDaystarHover.Outlet fired;
        SanaeDaystarShockwave.Terrain ground;
    }

    public SanaeDaystarRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    protected AABB getBoundingBoxForCulling(SanaeDaystarEntity entity) {
        // Before the burst, the box is the entity box grown by 12, stretched 14 blocks down once
        // launched. After the burst, it follows the wave: the radius one tick ahead plus 2, never
        // below 20, so the ring is not culled while spreading. Ages are read at partial tick 0.
        if (!entity.launched() || entity.visualAge(0f) < SanaeDaystarRules.burstAt()) {
            return entity.getBoundingBox().inflate(12.0)
                    .expandTowards(0, entity.launched() ? -14.0 : 0.0, 0);
        }
        double age = entity.visualAge(0f) - SanaeDaystarRules.burstAt();
        double waveReach = age < SanaeDaystarRules.WAVE_TICKS
                ? Math.max(20.0, SanaeDaystarRules.waveRadius(age + 1.0) + 2.0)
                : 20.0;
        return entity.getBoundingBox().inflate(waveReach);
    }

    @Override
    public void extractRenderState(SanaeDaystarEntity entity, State state, float delta) {
        super.extractRenderState(entity, state, delta);
        state.age = entity.visualAge(delta);
        state.launched = entity.launched();
        state.seed = entity.getId();
        // -1 marks no shot in windup; previews exist only after launch.
        int previewShot = state.launched
                ? SanaeDaystarRules.preparingGuided(state.age)
                : -1;
        // Windup progress is 1 minus the ticks left until the shot fires, divided by the windup
        // length. It reads 0 one full windup before guidedAt and 1 at guidedAt, and 0.5 with half
        // the windup left.
        state.preparing = previewShot < 0 ? null
                : new SanaeDaystarHover.Outlet(entity.guidedAxis(previewShot),
                        1.0 - (SanaeDaystarRules.guidedAt(previewShot) - state.age)
                                / SanaeDaystarRules.GUIDED_WINDUP_TICKS);
        var shot = state.launched ? SanaeDaystarPresentation.shot(entity, delta) : null;
        state.fired = shot == null ? null
                : new SanaeDaystarHover.Outlet(entity.guidedAxis(shot.index()), shot.age());
        state.ground = state.launched ? SanaeDaystarPresentation.terrain(entity) : null;
        // Relies on the camera distance filled in by super.extractRenderState, so it must come
        // after that call.
        state.close = state.distanceToCameraSq < LOD_DISTANCE_SQ;
        state.detail = switch (Minecraft.getInstance().options.particles().get()) {
            case ALL -> 1;
            case DECREASED -> 2;
            case MINIMAL -> 3;
        };
        // Reset every frame, so the sphere returns to the entity position once launched or when no
        // living caster is found.
        state.chargeOffset = Vec3.ZERO;
        if (!state.launched
                && entity.level().getEntity(entity.casterId()) instanceof LivingEntity caster) {
            Vec3 target = caster.getPosition(delta)
                    .add(0, caster.getBbHeight() + SanaeDaystarRules.chargeHeight(state.age), 0);
            // While charging, the sphere is drawn above the caster's head rather than at the entity position.
            state.chargeOffset = target.subtract(state.x, state.y, state.z);
        }
    }

    @Override
    public void submit(State state, PoseStack poses, SubmitNodeCollector collector,
            CameraRenderState camera) {
        // Nothing is drawn during the shadow pass reported by GoheiShaderCompat.
        if (GoheiShaderCompat.isShadowPass()) {
            return;
        }
        SoftGlow.Billboard billboard = SoftGlow.billboard(camera.orientation);
        double age = state.age;
        // Ticks since the burst once launched. It is -1 before launch, so the burst checks below
        // stay false and the corona branch runs.
        double sinceBurst = state.launched ? age - SanaeDaystarRules.burstAt() : -1;
        double visibleCharge = state.launched ? 1.0 : SanaeDaystarRules.charge(age);
        double visibleRadius = state.launched
                ? SanaeDaystarRules.RADIUS
                : SanaeDaystarRules.radius(age);
        // Ticks left until the burst once launched, going negative after it. It is infinite while
        // charging, which is the value compressionElapsed receives then.
        double chargeAge = state.launched ? -sinceBurst : Double.POSITIVE_INFINITY;
        // Launched orbs jump 60 ticks ahead in the void animation time.
        double voidAge = age + (state.launched ? 60 : 0);
        double compressionTime = SanaeDaystarCore.compressionElapsed(chargeAge);
        double compression = SanaeDaystarCore.compressionScale(compressionTime);
        // Camera position relative to the drawn sphere center, not the entity position.
        Vec3 cameraOffset = camera.pos.subtract(state.x, state.y, state.z)
                .subtract(state.chargeOffset);
        // Weight for guided-shot effects, zero while charging. The first factor's input runs 0 to
        // 1 as age goes from 24 to 32. The second's runs 1 to 0 as the ticks left to the burst
        // fall from 11 to 2.
        double guidedWindow = state.launched
                ? SanaeDaystarRules.smooth((age - 24.0) / 8.0)
                        * SanaeDaystarRules.smooth((chargeAge - 2.0) / 9.0)
                : 0.0;
        Vec3 shotTremor = SanaeDaystarHover.tremor(state.fired, guidedWindow);

        // The outer pose lifts everything to the charge point. The inner pose adds the shot tremor
        // for the storm, core, hover and corona only, and is popped before the gather, ascent and
        // burst effects.
        poses.pushPose();
        poses.translate(state.chargeOffset);
        poses.pushPose();
        poses.translate(shotTremor);

        // Storm fragments are skipped when the sphere is nearly gone or compressed away. As
        // compression time runs from 5 to 8, shellDetail's input rises, so spectacle drops from 1
        // toward 0.12 and dims them. Adding 0.29·t² to the void time speeds up their swirl.
        if (visibleRadius > 0.015 && compression > 0.01) {
            double shellDetail = SanaeDaystarRules.smooth((compressionTime - 5.0) / 3.0);
            collector.order(2).submitCustomGeometry(poses, SanaeWind.solidLayer(),
                    (pose, consumer) -> stormFragments(pose, consumer, billboard,
                            visibleRadius, voidAge + 0.29 * compressionTime * compressionTime,
                            state.seed, visibleCharge, compression,
                            1.0 - 0.88 * shellDetail, state.close, state.detail));
        }

        // Pushes the core back along the fired shot's axis, scaled by the recoil curve and the
        // guided weight.
        Vec3 guidedRecoil = state.fired == null ? Vec3.ZERO : state.fired.axis().scale(
                -0.01 * SanaeDaystarRules.guidedRecoil(state.fired.time()) * guidedWindow);
        SanaeDaystarCore.submit(collector, poses, billboard, visibleRadius, voidAge,
                compressionTime, guidedRecoil);
        // Hover geometry sits inside the tremor pose, so the tremor is taken out of the camera
        // offset to keep both relative to the same origin.
        SanaeDaystarHover.submit(collector, poses, billboard, cameraOffset.subtract(shotTremor),
                age, guidedWindow, state.preparing, state.fired, state.seed, state.close,
                state.detail);
        // Covers the whole charging phase, where sinceBurst is -1, plus launch until the burst.
        // The hole follows the compressed body, while the intake radius uses the uncompressed body
        // at time 0. Intake eases from 0 to 0.72 as charge goes from 0.10 to 1, and toward 1 by
        // age 24 once launched.
        if (sinceBurst < 0.0) {
            double holeRadius = 0.83 * SanaeDaystarCore.bodyRadius(visibleRadius, compressionTime);
            double intakeRadius = 0.83 * SanaeDaystarCore.bodyRadius(
                    visibleRadius, 0.0);
            double intake = state.launched
                    ? 0.72 + 0.28 * SanaeDaystarRules.smooth(age / 24.0)
                    : 0.72 * SanaeDaystarRules.smooth((visibleCharge - 0.10) / 0.90);
            SanaeDaystarCorona.around(collector, poses, billboard, voidAge, holeRadius,
                    intakeRadius, intake, compressionTime, state.preparing, state.fired, state.seed,
                    state.close, state.detail);
        }
        poses.popPose();
        // Charging shows inward stardust (102 near, 56 far). After launch the ascent trail draws
        // until age 36, when its tail has caught its head.
        if (!state.launched) {
            collector.order(2).submitCustomGeometry(poses, SanaeWind.solidLayer(),
                    (pose, consumer) -> gather(pose, consumer, billboard, state.seed, age,
                            visibleRadius, state.close ? 102 : 56, state.detail));
        } else if (age < 36.0) {
            SanaeWind.Pass wind = SanaeWind.pass();
            collector.submitCustomGeometry(poses, wind.layer(),
                    (pose, consumer) -> ascent(pose, consumer, wind.procedural(),
                            cameraOffset, billboard, age));
        }

        // Burst effects run only for BURST_TICKS after the burst, at the orb origin without the
        // tremor.
        if (sinceBurst >= 0.0
                && sinceBurst < SanaeDaystarRules.BURST_TICKS) {
            submitBurst(collector, poses, billboard, sinceBurst, state.seed, state.close,
                    state.detail);
            SanaeDaystarCorona.burst(collector, poses, billboard, sinceBurst, state.seed,
                    state.close, state.detail);
            SanaeDaystarShockwave.submit(collector, poses, cameraOffset, sinceBurst, state.ground);
        }
        poses.popPose();
    }

    private static void gather(PoseStack.Pose pose, VertexConsumer consumer,
            SoftGlow.Billboard billboard, int seed, double age, double radius,
            int count, int detailStep) {
        // Each particle lives once, flying 14 to 30 ticks for noise in 0..1, from a start chosen
        // so it ends by age 60. Flight noise 0.5 gives 22 ticks; start noise 0.5 then gives 0.5·38
        // = 19, so it shows for ages 19 to 41. Every third index turns the other way.
        for (int i = 0; i < count; i += detailStep) {
            double flight = 14.0 + 16.0 * SanaeWind.noise(seed, i * 7 + 1);
            double start = SanaeWind.noise(seed, i * 7 + 2) * (60.0 - flight);
            double life = (age - start) / flight;
            if (life <= 0.0 || life >= 1.0) {
                continue;
            }
            // Height on the unit sphere, from -0.94 to 0.84 for noise in 0..1, which keeps
            // inflow's square root real.
            double y = SanaeWind.noise(seed, i * 7 + 3) * 1.78 - 0.94;
            double loft = 1.7 + 2.9 * SanaeWind.noise(seed, i * 7 + 4);
            double angle = SanaeWind.noise(seed, i * 7 + 5) * Math.PI * 2.0;
            double clockwise = i % 3 == 0 ? -1.0 : 1.0;
            double turns = 1.44 + 1.23 * SanaeWind.noise(seed, i * 7 + 6);
            Vec3 head = inflow(angle, turns * clockwise, y, loft, radius, life);
            // The tail is sampled 0.09 of life earlier to give the streak its direction.
            Vec3 tail = inflow(angle, turns * clockwise, y, loft, radius, Math.max(0.0, life - 0.09));
            double size = (0.024 + 0.052 * SanaeWind.noise(seed, i * 7 + 7))
                    * (1.0 - 0.44 * life);
            // Opacity fades in over the first ninth of life and out after 0.68.
            double opacity = SanaeDaystarRules.smooth(life * 9.0) * (1.0 - SanaeDaystarRules.smooth((life - 0.68) / 0.32));
            stardust(pose, consumer, billboard, head, tail, size, color(i), (int) (235 * opacity), i);
        }
    }

    private static Vec3 inflow(double angle, double turns, double y, double loft,
            double radius, double t) {
        // Distance moves from loft to 1.01·radius and theta advances by turns·q, both following
        // t², so motion starts slowly and speeds up. At t = 0.5, q = 0.25, giving a quarter of
        // each change. ring scales the horizontal part so the direction has length 1 before
        // scaling.
        double q = t * t;
        double r = loft + (radius * 1.01 - loft) * q;
        double theta = angle + turns * q;
        double ring = Math.sqrt(1.0 - y * y);
        return new Vec3(Math.cos(theta) * ring, y, Math.sin(theta) * ring).scale(r);
    }

    private static void ascent(PoseStack.Pose pose, VertexConsumer consumer, boolean procedural,
            Vec3 cameraOffset, SoftGlow.Billboard billboard, double age) {
        // The trail covers the last 12 ticks of the rise, with the head capped at age 24. Past 24
        // the tail keeps advancing, so the trail shortens. At age 30, points run from 24 back to
        // 18.
        double alive = Math.min(age, 24.0);
        double tail = Math.max(0.0, age - 12.0);
        // Also stops in the first tick, before any trail exists.
        if (tail >= alive || alive < 1.0) {
            return;
        }
        ArrayList<Vec3> points = new ArrayList<>(13);
        for (int i = 0; i <= 12; i++) {
            double past = alive + (tail - alive) * i / 12.0;
            double spiral = SanaeDaystarRules.smooth((alive - past) / 8.0);
            // Heights are relative to riseHeight at the head, so the head point is the origin. The
            // sideways spiral is zero there and grows over the 8 ticks behind it.
            points.add(new Vec3(
                    0.23 * spiral * Math.sin(past * 0.43),
                    SanaeDaystarRules.riseHeight(past) - SanaeDaystarRules.riseHeight(alive),
                    0.19 * spiral * Math.cos(past * 0.43)));
        }
        // The first factor's input reaches 1 at age 5; the second fades as its input runs 0 to 1
        // between ages 24 and 36.
        int maxAlpha = (int) (175 * SanaeDaystarRules.smooth(alive / 5.0)
                * (1.0 - SanaeDaystarRules.smooth((age - 24.0) / 12.0)));
        VfxRibbon.forEachSpan(points, cameraOffset, billboard.right(), (head, body) -> {
            // Width and alpha taper by 1 minus each span end's progress along the ribbon.
            double headLife = 1.0 - head.progress();
            double bodyLife = 1.0 - body.progress();
            SanaeWind.ribbon(pose, consumer, procedural, head.center(), body.center(),
                    head.side().scale(0.37 * headLife), body.side().scale(0.37 * bodyLife),
                    billboard.normal(), 0xA9E9FF, (int) (maxAlpha * headLife),
                    (int) (maxAlpha * bodyLife), head.distance(), body.distance());
        });
    }

    private static void stormFragments(PoseStack.Pose pose, VertexConsumer consumer,
            SoftGlow.Billboard billboard, double radius, double age, int seed,
            double charge, double compression, double spectacle, boolean close, int detailStep) {
        // Fragments loop forever: t is the fraction through an 18 to 47 tick cycle, shifted by a
        // noise phase and wrapped with %1. Indices with i % 3 == 1 keep near the shell; the rest
        // escape outward and upward. Swirl is the per-tick spin, negated for every third index.
        int count = close ? 104 : 56;
        for (int i = 0; i < count; i += detailStep) {
            int salt = i * 7;
            double life = 18.0 + 29.0 * SanaeWind.noise(seed, salt + 1);
            double t = (age / life + SanaeWind.noise(seed, salt + 2)) % 1.0;
            boolean release = i % 3 != 1;
            double swirl = (0.048 + 0.1 * SanaeWind.noise(seed, salt + 3))
                    * (i % 3 == 0 ? -1.0 : 1.0);
            double theta = SanaeWind.noise(seed, salt + 4) * Math.PI * 2.0
                    + age * swirl + (1.0 - compression) * 1.1;
            double lift = (SanaeWind.noise(seed, salt + 5) - 0.5) * 2.3;
            double span = SanaeWind.noise(seed, salt + 6);
            double turmoil = 1.16 + 0.12 * span;
            Vec3 head = curlPoint(theta, lift, span, t, release).scale(radius * turmoil * compression);
            // The tail is the point one tick earlier. Its scale stays at or above the head's, so
            // while compressing the tail sits farther out and streaks point inward.
            Vec3 tail = curlPoint(theta - swirl, lift, span,
                    Math.max(0.0, t - 1.0 / life), release)
                    .scale(radius * turmoil * Math.min(1.0, compression + (1.0 - compression) * 0.26));
            // Size shrinks with t and with compression, down to half. Span 0.5, t 0 and
            // compression 1 give radius·0.0165.
            double size = radius * (0.009 + 0.03 * span * span) * (1.0 - 0.46 * t)
                    * (0.5 + 0.5 * compression);
            // Fades in over the first ninth of the cycle and out after 0.58, is dimmer at low
            // charge (0.52 at zero), flickers with angle, and vanishes as compression nears 0.
            double opacity = SanaeDaystarRules.smooth(t * 9.0)
                    * (1.0 - SanaeDaystarRules.smooth((t - 0.58) / 0.42)) * (0.52 + charge * 0.48);
            opacity *= (0.67 + 0.33 * Math.sin(theta * 2.0 + i))
                    * SanaeDaystarRules.smooth(compression * 1.9) * spectacle;
            stardust(pose, consumer, billboard, head, tail, size, color(i),
                    (int) ((release ? 218 : 172) * opacity), i);
        }
    }

    /**
     * Point on a curling path around the sphere, a pure function of the fragment's
     * angle, latitude, offset and life; escaping fragments drift outward and upward.
     */
    private static Vec3 curlPoint(double theta, double lift, double drift, double t, boolean release) {
        double wave = theta * 2.7 + drift * 8.0;
        // Escaping fragments gain up to 0.77 radius with t². Drift 0.5 at t = 1 with sin(wave) = 0
        // gives 0.97 + 0.165 + 0.77 = 1.905, against 1.265 for one that stays.
        double radius = 0.97 + 0.33 * drift + 0.09 * Math.sin(wave) + (release ? 0.77 * t * t : 0.13 * t);
        double latitude = lift + 0.17 * Math.sin(wave) + (release ? 0.32 * t : 0.0);
        return latitude(theta, latitude).scale(radius);
    }

    private static void submitBurst(SubmitNodeCollector collector, PoseStack poses,
            SoftGlow.Billboard billboard, double age, int seed, boolean close, int detailStep) {
        // Two submissions. The glow layer gets a white core, a wider halo and, only when the
        // advanced glow exists, soft rings. The solid pass at order 3 draws the rings again, a
        // cross flare for 10 ticks, and fragments (218 near, 92 far).
        boolean advanced = SanaeWind.hasSoftGlow();
        collector.order(2).submitCustomGeometry(poses, SanaeWind.glowLayer(advanced),
                (pose, consumer) -> {
                    double expand = 1.0 - Math.exp(-age * 0.71);
                    // The core radius eases from 2.08 toward 4.51 and fades as e^(−0.58·age). At
                    // age 5 it is about 4.44 at opacity 14; the halo fades more slowly.
                    double radius = 2.08 + 2.43 * expand;
                    int opacity = (int) (255 * Math.exp(-age * 0.58));
                    SanaeWind.sparkGlow(pose, consumer, advanced, Vec3.ZERO, billboard.right().scale(radius * 0.7),
                            billboard.up().scale(radius * 0.62), billboard.normal(), 0xFFFFFF, opacity);
                    SanaeWind.sparkGlow(pose, consumer, advanced, Vec3.ZERO, billboard.right().scale(radius * 1.35),
                            billboard.up().scale(radius * 0.86), billboard.normal(), 0xA9E9FF,
                            (int) (190 * Math.exp(-age * 0.28)));
                    if (advanced) {
                        shockRings(pose, consumer, age, seed, close, true);
                    }
                });
        collector.order(3).submitCustomGeometry(poses, SanaeWind.solidLayer(),
                (pose, consumer) -> {
                    shockRings(pose, consumer, age, seed, close, false);

                    if (age < 10.0) {
                        double angle = SanaeWind.noise(seed, 303) * Math.PI * 2.0 + age * 0.051;
                        // Flare axes are the billboard axes turned by a seed angle that drifts
                        // slowly with age. The second, dimmer arm is turned a further 0.57.
                        Vec3 right = SanaeWind.radial(billboard.right(), billboard.up(), angle);
                        Vec3 up = billboard.normal().cross(right);
                        double radius = 2.35 + 4.7 * (1.0 - Math.exp(-age * 0.92));
                        int opacity = (int) (255 * (1.0 - SanaeDaystarRules.smooth(age / 7.0)));
                        SanaeWind.spark(pose, consumer, Vec3.ZERO, right.scale(radius), up.scale(radius * 0.76),
                                0xFFFFFF, opacity, billboard.normal(), 0.064);
                        Vec3 diagonal = SanaeWind.radial(right, up, 0.57);
                        SanaeWind.spark(pose, consumer, Vec3.ZERO, diagonal.scale(radius * 1.17),
                                billboard.normal().cross(diagonal).scale(radius * 0.51), 0xE5F7FF,
                                opacity * 3 / 5, billboard.normal(), 0.046);
                    }
                    burstFragments(pose, consumer, billboard, age, seed, close ? 218 : 92, detailStep);
                });
    }

    private static void burstFragments(PoseStack.Pose pose, VertexConsumer consumer,
            SoftGlow.Billboard billboard, double age, int seed, int count, int detailStep) {
        // Each fragment leaves the orb radius along a fixed direction, dropping by 2.35·life².
        // Shape above 0.84 makes a spinning spark with a longer delay and exponent 1.7. The rest
        // are streaks with exponent 3.1, which front-loads travel. Salts start at 791, apart from
        // the other effects' draws.
        for (int i = 0; i < count; i += detailStep) {
            int salt = i * 8 + 791;
            double shape = SanaeWind.noise(seed, salt + 5);
            boolean large = shape > 0.84;
            double delay = SanaeWind.noise(seed, salt) * (large ? 4.9 : 2.1);
            // Life spans 11 to 21.1 ticks after the delay; fragments outside 0..1 are skipped.
            double life = (age - delay) / (11.0 + SanaeWind.noise(seed, salt + 1) * 10.1);
            if (life <= 0.0 || life >= 1.0) {
                continue;
            }
            double cap = 0.94;
            // Golden-angle steps spread directions around the vertical axis, plus a little noise.
            double angle = i * 2.399963 + SanaeWind.noise(seed, salt + 2) * 0.54;
            double y = cap - 1.88 * SanaeWind.noise(seed, salt + 3);
            double ring = Math.sqrt(1.0 - y * y);
            Vec3 outward = new Vec3(Math.cos(angle) * ring, y, Math.sin(angle) * ring);
            double travel = 4.3 + (large ? 9.8 : 11.4) * SanaeWind.noise(seed, salt + 4);
            double exponent = large ? 1.7 : 3.1;
            // Travel 10 with exponent 3.1 at life 0.5 reaches RADIUS + 10·(1 − 0.5^3.1), about
            // RADIUS + 8.8.
            double radius = SanaeDaystarRules.RADIUS
                    + travel * (1.0 - Math.pow(1.0 - life, exponent));
            Vec3 center = outward.scale(radius).add(0, -2.35 * life * life, 0);
            int tint = color((int) (i + 4.0 * SanaeWind.noise(seed, salt + 6)));
            // Fades in over the first fifteenth of life and out across all of it.
            int alpha = (int) (250 * SanaeDaystarRules.smooth(life * 15.0)
                    * (1.0 - SanaeDaystarRules.smooth(life)));
            if (large) {
                double spin = SanaeWind.noise(seed, salt + 7) * Math.PI * 2.0 + 1.9 * life;
                double length = (0.18 + 0.30 * SanaeWind.noise(seed, salt + 6))
                        * (0.6 + 0.4 * Math.sin(Math.PI * life));
                Vec3 axis = SanaeWind.radial(billboard.right(), billboard.up(), spin);
                SanaeWind.spark(pose, consumer, center, axis.scale(length),
                        billboard.normal().cross(axis).scale(length * 0.69), tint, alpha,
                        billboard.normal(), 0.100);
            } else {
                double size = (0.039 + 0.16 * shape) * (1.0 - 0.51 * life);
                // The tail is one unit inward along the outward direction, so the streak points
                // away from the center.
                stardust(pose, consumer, billboard, center, center.subtract(outward), size, tint, alpha, i);
            }
        }
    }

    private static void shockRings(PoseStack.Pose pose, VertexConsumer consumer, double age, int seed,
            boolean close, boolean advancedGlow) {
        // The front ring starts at once, lasts 8.6 ticks, lies flat and grows from 2.15 to 18.35.
        // Later layers start 1.15 + 1.16·layer ticks in, last 16 + 1.4·layer, tilt more per layer
        // and grow from 0.73 by 14.85 − 1.62·layer, reaching 12.34 for layer 2. Growth is a cubic
        // ease-out.
        int rings = close ? 5 : 3;
        for (int layer = 0; layer < rings; layer++) {
            boolean front = layer == 0;
            double delay = 1.15 + 1.16 * layer;
            double duration = front ? 8.6 : 16.0 + 1.4 * layer;
            double life = front ? age / duration : (age - delay) / duration;
            if (life < 0.0 || life >= 1.0) {
                continue;
            }
            double angle = SanaeWind.noise(seed, layer + 403) * Math.PI * 2.0;
            Vec3 right = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            Vec3 up = front ? right.cross(WORLD_UP)
                    : SanaeWind.radial(WORLD_UP, right.cross(WORLD_UP), 0.38 + 0.52 * layer);
            Vec3 normal = right.cross(up);
            double sweep = 1.0 - Math.pow(1.0 - life, front ? 3.0 : 3.0);
            double radius = front ? 2.15
                    + 16.2 * sweep
                    : 0.73 + (14.85 - 1.62 * layer) * sweep;
            double fade = Math.pow(1.0 - life, 1.35);
            double width = (front ? 0.54 : 0.34 - 0.03 * layer) * (0.48 + 0.69 * fade);
            // The soft-glow pass uses far lower alpha (115 or 73) than the solid pass (237 −
            // 15·layer), and both passes draw the rings when the glow exists.
            int alpha = (int) ((advancedGlow ? (front ? 115 : 73) : 237 - 15 * layer) * fade);
            int seams = front ? 3 : 4;
            for (int seam = 0; seam < seams; seam++) {
                double slot = Math.PI * 2.0 / seams;
                double start = angle + seam * slot + age * (layer % 2 == 0 ? 0.041 : -0.038);
                // Each arc covers 88% (front) or 78% of its slot plus up to 10% from noise,
                // leaving gaps; even and odd layers turn opposite ways.
                double arc = slot * ((front ? 0.88 : 0.78)
                        + 0.10 * SanaeWind.noise(seed, layer * 11 + seam + 552));
                int frontTint = front ? 0xE5F7FF : color(layer + 1);
                SanaeWind.glowArc(pose, consumer, advancedGlow, Vec3.ZERO, right, up, normal,
                        radius, advancedGlow ? width * 1.64 : width, start, arc,
                        frontTint, alpha, close ? 14 : 8);
                // Echo arcs and diamond sparks appear just outside each arc, only in the solid
                // pass, near the camera and for the first three layers.
                if (!advancedGlow && close && layer < 3) {
                    double echoAngle = start + arc * 0.36;
                    double echoRadius = radius + (0.24 + 0.43 * life);
                    int echoAlpha = (int) (174 * fade * SanaeDaystarRules.smooth(life / 0.18));
                    SanaeWind.glowArc(pose, consumer, false, Vec3.ZERO, right, up, normal,
                            echoRadius, width * 0.46, echoAngle, arc * 0.44,
                            layer == 0 ? 0xA9E9FF : 0xE5F7FF, echoAlpha, 8);
                    Vec3 diamond = SanaeWind.radial(right, up, echoAngle + arc * 0.42);
                    double light = (0.26 + 0.30 * SanaeWind.noise(seed, layer * 13 + seam + 580)) * fade;
                    if (echoAlpha > 0) {
                        SanaeWind.spark(pose, consumer, diamond.scale(echoRadius), diamond.scale(light),
                                normal.cross(diamond).scale(light * 1.7), 0xFFFFFF,
                                echoAlpha, normal, 0.092);
                    }
                }
            }
        }
    }

    public static void flash(SubmitNodeCollector collector, PoseStack poses, SoftGlow.Billboard billboard,
            Vec3 direction, double progress, double radius, int seed, int color, double detail) {
        // Draws a glow pushed 0.08 along direction and a solid burst of rays. Size eases from
        // 0.12·radius to radius as 1 − (1 − progress)², and opacity fades from 138. Radius 0.5 at
        // detail 1 gives ceil(6.5) = 7 rays, each tilted forward along direction, at doubled
        // opacity capped at 255.
        SanaeBulletEntity.Frame frame = SanaeBulletEntity.Frame.along(direction);
        boolean advanced = SanaeWind.hasSoftGlow();
        double size = radius * (0.12 + 0.88 * (1.0 - (1.0 - progress) * (1.0 - progress)));
        int opacity = (int) (138 * (1.0 - SanaeDaystarRules.smooth(progress)));
        collector.submitCustomGeometry(poses, SanaeWind.glowLayer(advanced),
                (pose, consumer) -> SanaeWind.sparkGlow(pose, consumer, advanced, direction.scale(0.08),
                        billboard.right().scale(size), billboard.up().scale(size), billboard.normal(), color, opacity));
        collector.order(1).submitCustomGeometry(poses, SanaeWind.solidLayer(),
                (pose, consumer) -> {
                    int rays = (int) Math.ceil(13 * radius * detail);
                    for (int i = 0; i < rays; i++) {
                        double angle = i * 2.399963 + SanaeWind.noise(seed, i) * 0.51;
                        Vec3 outward = SanaeWind.radial(frame.right(), frame.up(), angle)
                                .add(direction.scale(0.24 + 0.61 * SanaeWind.noise(seed, i + 16)));
                        Vec3 tip = outward.scale(size * (0.62 + SanaeWind.noise(seed, i + 33)));
                        stardust(pose, consumer, billboard, tip, tip.subtract(outward),
                                0.026 + 0.050 * SanaeWind.noise(seed, i + 50),
                                color(i), Math.min(255, opacity * 2), i);
                    }
                });
    }

    private static void stardust(PoseStack.Pose pose, VertexConsumer consumer,
            SoftGlow.Billboard billboard, Vec3 head, Vec3 tail, double radius, int color, int alpha, int kind) {
        // Zero or negative alpha draws nothing.
        if (alpha <= 0) {
            return;
        }
        Vec3 motion = head.subtract(tail);
        // Motion from tail to head is flattened into the view plane to give the trail axis.
        Vec3 trail = motion.subtract(billboard.normal().scale(motion.dot(billboard.normal()))).normalize();
        // Motion along the view axis leaves no in-plane direction, so billboard up is used.
        if (trail.lengthSqr() < 1.0E-8) {
            trail = billboard.up();
        }
        Vec3 side = billboard.normal().cross(trail);
        // Every fifth kind becomes a spark. The rest are kites whose back point reaches 2.9 to 5.9
        // radii behind the head, by kind % 4.
        if (kind % 5 == 0) {
            SanaeWind.spark(pose, consumer, head, trail.scale(radius * 1.9), side.scale(radius),
                    color, alpha, billboard.normal(), 0.160);
            return;
        }
        int c = SoftGlow.tint(color, alpha);
        SanaeWind.quad(pose, consumer, head.subtract(side.scale(radius)),
                head.add(trail.scale(radius * 1.6)), head.add(side.scale(radius)),
                head.subtract(trail.scale(radius * (2.9 + kind % 4))), c, c, c, color, billboard.normal());
    }

    private static Vec3 latitude(double angle, double y) {
        // Unit vector at longitude angle and latitude y, both in radians.
        return new Vec3(Math.cos(angle) * Math.cos(y), Math.sin(y), Math.sin(angle) * Math.cos(y));
    }

    private static int color(int kind) {
        // Cycles four tints by kind modulo 4, so neighboring indices differ.
        return switch (kind % 4) {
            case 0 -> 0xA9E9FF;
            case 1 -> 0xC8D8FF;
            case 2 -> 0xE5F7FF;
            default -> 0xFFFFFF;
        };
    }
}
