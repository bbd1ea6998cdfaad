/*
 * Draws the player-centred full-burst layer: three stream arms circling a sphere, then, for a
 * preparing outlet, gathering filaments, a central spark and a soft halo, and, for a fired outlet,
 * two discharge arcs. submit queues all solid strokes in one custom-geometry callback at order 4,
 * and the halo in a separate glow-layer callback only when soft glow is available. Stroke
 * brightness goes through visibility, based on the camera position. tremor separately returns a
 * small recoil offset driven by the fired outlet's time.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.HisouElectricStyle;
import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.entity.SanaeBulletEntity;
import com.syrevel.relics.skill.SanaeDaystarRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.phys.Vec3;

/**
 * Full-burst presentation around the player: streams circling a shell, strands gathering
 * at a preparing outlet and a discharge flare at a fired one.
 */
final class SanaeDaystarHover {
    private static final double STREAM_RADIUS = 3.84;

    /**
     * axis is the outlet direction and time its progress; center places it at GUIDED_ORIGIN_RADIUS
     * along the axis.
     */
    record Outlet(Vec3 axis, double time) {
        Vec3 center() { return axis.scale(SanaeDaystarRules.GUIDED_ORIGIN_RADIUS); }
    }

    static Vec3 tremor(Outlet fired, double alpha) {
        // There is no offset without a fired outlet or with no alpha.
        if (fired == null || alpha <= 0.0) return Vec3.ZERO;
        double recoil = 0.18 * alpha * SanaeDaystarRules.guidedRecoil(fired.time());
        double wave = fired.time() * 4.5;
        // right is the axis turned a quarter turn about the vertical, a horizontal sideways
        // direction.
        Vec3 right = new Vec3(-fired.axis().z, 0.0, fired.axis().x).normalize();
        // The offset swings along the axis by cosine, sideways by sine and vertically at 1.23
        // times the frequency, all scaled by the recoil.
        return fired.axis().scale(-0.13 * Math.cos(wave) * recoil)
                .add(right.scale(0.076 * Math.sin(wave) * recoil))
                .add(0.0, 0.044 * Math.sin(wave * 1.23) * recoil, 0.0);
    }

    static void submit(SubmitNodeCollector queue, PoseStack pose, SoftGlow.Billboard view,
                       Vec3 camera, double age, double alpha, Outlet preparing, Outlet fired,
                       int seed, boolean performance, int stride) {
        if (alpha <= 0.005) return;
        // One callback draws streams, gathering and discharge in that order, so they share a
        // single solid-layer submission.
        queue.order(4).submitCustomGeometry(pose, SanaeWind.solidLayer(), (last, vertices) -> {
            streams(last, vertices, view, camera, age, alpha, seed, performance, stride);
            if (preparing != null)
                gather(last, vertices, view, camera, preparing, alpha, seed, performance, stride);
            if (fired != null) discharge(last, vertices, fired, alpha, performance);
        });
        if (preparing != null && SanaeWind.hasSoftGlow()) {
            Vec3 center = preparing.center();
            double growth = SanaeDaystarRules.smooth(preparing.time());
            // The halo's brightness peaks at 91 times alpha and is scaled by the smoothed outlet
            // time and by how much the outlet faces the camera.
            int intensity = (int) (91 * alpha * growth
                    * visibility(center, camera));
            // The halo radius grows from 0.24 by 0.38 times the growth.
            double radius = 0.24 + growth * 0.38;
            queue.order(4).submitCustomGeometry(pose, SanaeWind.glowLayer(true),
                    (last, vertices) -> view.halo(last, vertices, center, radius, radius,
                            0xA9E9FF, intensity));
        }
    }

    private static void streams(PoseStack.Pose last, VertexConsumer vertices,
                                SoftGlow.Billboard view, Vec3 camera, double age,
                                double alpha, int seed, boolean performance, int stride) {
        int segments = performance ? 8 : 5;
        for (int arm = 0; arm < 3; arm += 1) {
            // Arm 1 turns opposite to the other two, and each later arm turns a little faster.
            double speed = (0.064 + arm * 0.026) * (arm == 1 ? -1 : 1);
            double phase = age * speed + SanaeWind.noise(seed, 962 + arm) * Math.PI * 2.0;
            for (int step = 0; step < segments; step += stride) {
                int salt = 1100 + arm * 37 + step;
                // The 0.35 offset keeps strand off 0, e.g. with 5 segments the steps sit at 0.07,
                // 0.27, 0.47, 0.67 and 0.87 of the arm.
                double strand = (step + 0.35) / segments;
                // copySign makes later strands trail behind the direction of motion whichever way
                // the arm turns.
                double angle = phase - Math.copySign(strand * 1.17, speed)
                        + SanaeWind.noise(seed, salt) * 0.105;
                double radius = 3.94 + 0.57 * SanaeWind.noise(seed, salt + 1);
                Vec3 point = surface(angle, arm).scale(radius);
                // before is a short step back along the motion, so each stroke points the way its
                // arm moves.
                Vec3 before = surface(angle - Math.copySign(0.041 + 0.078 * SanaeWind.noise(seed, salt + 2), speed),
                        arm).scale(radius);
                double glimmer = 0.76 + 0.24 * Math.sin(age * 0.33
                        + SanaeWind.noise(seed, salt + 3) * Math.PI * 2.0);
                // sin(π·strand) dims both ends of each arm, e.g. 0.22 at strand 0.07.
                int fade = (int) (200 * alpha * visibility(point, camera) * glimmer
                        * Math.sin(Math.PI * strand));
                double width = 0.034 + 0.054 * SanaeWind.noise(seed, salt + 4);
                int color = HisouElectricStyle.mix(0xA9E9FF, 0xE5F7FF,
                        SanaeWind.noise(seed, salt + 5));
                SanaeWind.stroke(last, vertices, false, before, point,
                        view.normal(), width, color, fade, 0.0);
            }
        }
    }

    private static Vec3 surface(double angle, int arm) {
        // Arms 0, 1 and 2 centre on latitudes -0.46, 0 and 0.46 radians and wobble by 0.37 around
        // the orbit; the result has unit length.
        double latitude = (arm - 1) * 0.46 + 0.37 * Math.sin(angle + arm * 1.55);
        double span = Math.cos(latitude);
        return new Vec3(span * Math.cos(angle), Math.sin(latitude), span * Math.sin(angle));
    }

    private static void gather(PoseStack.Pose last, VertexConsumer vertices,
                               SoftGlow.Billboard view, Vec3 camera, Outlet outlet,
                               double alpha, int seed, boolean performance, int stride) {
        double progress = SanaeDaystarRules.smooth(outlet.time());
        Vec3 center = outlet.center();
        SanaeBulletEntity.Frame frame = SanaeBulletEntity.Frame.along(outlet.axis());
        int filaments = performance ? 12 : 7;
        for (int filament = 0; filament < filaments; filament += stride) {
            // Filaments are spread by the golden-angle step and turn together as the outlet time
            // grows.
            double angle = filament * 2.399963 + progress * 1.7;
            // The distance shrinks with 1 - progress, so filaments close in on the centre line.
            double distance = (1.0 - progress) * (0.68 + 0.61 * SanaeWind.noise(seed, filament + 581));
            Vec3 side = SanaeWind.radial(frame.right(), frame.up(), angle);
            // The gathering point slides forward along the axis from 0.48 behind the outlet
            // centre.
            Vec3 origin = center.subtract(outlet.axis().scale(0.48 * (1.0 - progress)));
            Vec3 head = origin.add(side.scale(distance));
            Vec3 tail = origin.add(side.scale(distance + 0.15 + 0.11 * progress))
                    .subtract(outlet.axis().scale(0.17));
            // The fade follows a sine from 0.13π to 0.89π of progress, so filaments are dim at the
            // start and thin out as the gathering ends.
            int fade = (int) (217 * alpha * visibility(head, camera)
                    * Math.sin(Math.PI * (0.13 + 0.76 * progress)));
            SanaeWind.stroke(last, vertices, false, tail, head, view.normal(), 0.065,
                    filament % 3 == 0 ? 0xE5F7FF : 0xA9E9FF, fade, 0.0);
        }
        double spark = 0.105 + 0.25 * progress;
        SanaeWind.spark(last, vertices, center, view.right().scale(spark),
                view.up().scale(spark * 0.71), 0xE5F7FF,
                (int) (236 * alpha * progress * visibility(center, camera)),
                view.normal(), 0.16);
    }

    private static void discharge(PoseStack.Pose last, VertexConsumer vertices, Outlet outlet,
                                  double alpha, boolean performance) {
        double recovery = SanaeDaystarRules.guidedRecoil(outlet.time());
        // The flare stops once the recoil has run out.
        if (recovery <= 0.0) return;
        // The ring widens from 0.18 toward 0.72 as recovery falls.
        double radius = 0.18 + 0.54 * (1.0 - recovery);
        SanaeBulletEntity.Frame frame = SanaeBulletEntity.Frame.along(outlet.axis());
        // The two wings are half a turn apart and turn slowly with time.
        for (int wing = 0; wing < 2; wing += 1) {
            SanaeWind.glowArc(last, vertices, false, outlet.center(), frame.right(), frame.up(),
                    outlet.axis(), radius, 0.077 * (0.4 + recovery),
                    outlet.time() * 0.24 + wing * Math.PI, 1.77,
                    wing == 0 ? 0xE5F7FF : 0xA9E9FF,
                    (int) (200 * alpha * recovery), performance ? 8 : 5);
        }
    }

    // Dimmer on the far side of the sphere as seen from the camera.
    private static double visibility(Vec3 point, Vec3 camera) {
        // facing is the cosine between the point's outward direction and the direction to the
        // camera.
        double facing = point.normalize().dot(camera.subtract(point).normalize());
        return 0.32 + 0.68 * SanaeDaystarRules.smooth((facing + 0.18) / 1.02);
    }

    /**
     * Only static members exist, so instances are blocked.
     */
    private SanaeDaystarHover() {
    }
}
