/*
 * Draws one Daystar meteor each frame: a comet head with orbiting fragments and, behind it, a
 * tapering trace ribbon plus wake fragments spaced along the recorded path. submit collects
 * fragment lights from addHeadFragments and addWake, then queues a solid pass (order 1) with the
 * trace, head quads and lights. When soft glow is available, it also queues an additive pass
 * (order 2) with a head halo, a wider additive trace and halos for the brighter lights. The
 * failing flag hides the head while the tail finishes, and fade thins the tail until it is
 * dropped.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.HisouElectricStyle;
import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.VfxRibbon;
import com.syrevel.relics.entity.SanaeBulletEntity;
import com.syrevel.relics.skill.SanaeDaystarRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.phys.Vec3;

/**
 * The traveling body of a cast Daystar meteor: a comet head with orbiting
 * fragments, and behind it a fading trace with detaching wake fragments.
 */
final class SanaeDaystarMeteor {
    /**
     * Distance between wake spawn slots measured along the traveled distance; each slot index maps
     * to one fragment whose noise seeds stay fixed as the meteor moves.
     */
    private static final double SPACING = 0.72D;
    /** Beyond this squared camera distance, fine detail is reduced. */
    private static final int DETAIL_DISTANCE_SQUARED = 34 * 34;

    static void submit(SubmitNodeCollector queue, PoseStack pose, SoftGlow.Billboard view,
                       List<Vec3> path, int seed, double ticks, double traveled,
                       Vec3 direction, double radius, int color, Vec3 cameraEye,
                       boolean failing, double fade) {
        // Detail level is chosen from the squared length of cameraEye: past 34 units the wake
        // keeps every third slot, and only close meteors of radius 0.34 or more get the high tier
        // (five head fragments, every slot, light halos).
        boolean distant = cameraEye.lengthSqr() > DETAIL_DISTANCE_SQUARED;
        boolean high = !distant && radius >= 0.34D;
        SanaeBulletEntity.Frame axis = SanaeBulletEntity.Frame.along(direction);
        List<CelestialSwordTransferEffect.Light> lights = new ArrayList<>();
        // The tail needs at least two path points to form a span, and it disappears once fade
        // reaches 1.
        boolean persistentTail = path.size() >= 2 && fade < 1.0D;
        // While fading, the head is hidden but the tail may still finish.
        if (!failing) addHeadFragments(lights, axis, direction, radius, ticks, seed, high);
        // The stride thins the wake slots: 3 when distant, 1 at high detail, 2 otherwise.
        if (persistentTail) addWake(lights, path, axis, radius, color, seed, ticks, traveled,
                fade, distant ? 3 : high ? 1 : 2);
        // A failing meteor whose tail has also gone has nothing left to draw, so neither pass is
        // queued.
        if (failing && !persistentTail) return;
        double tailOpacity = 1.0D - SanaeDaystarRules.smooth(fade);

        // Inside the solid pass, the trace goes first, then the head, then the fragment lights.
        queue.order(1).submitCustomGeometry(pose, SanaeWind.solidLayer(), (entry, out) -> {
            if (persistentTail) trace(entry, out, view, path, cameraEye, radius, color, tailOpacity, false);
            if (!failing) meteorHead(entry, out, axis, direction, radius, color);
            for (CelestialSwordTransferEffect.Light light : lights)
                CelestialSwordTransferEffect.drawLight(entry, out, view, light, !high);
        });
        if (SanaeWind.hasSoftGlow()) {
            // Glow strength ramps with distance traveled, from a floor of 0.24 toward full as the
            // smoothed fraction of 5.5 grows, so a freshly cast meteor starts dim.
            double approach = 0.24D + 0.76D * SanaeDaystarRules.smooth(traveled / 5.5D);
            queue.order(2).submitCustomGeometry(pose, SanaeWind.glowLayer(true), (entry, out) -> {
                if (!failing) {
                    // Removing the component of direction along the view normal leaves the flight
                    // direction as seen on screen; when the meteor flies almost straight at the
                    // camera, this vector nearly vanishes and view.up() is used instead.
                    Vec3 viewRight = direction.subtract(view.normal().scale(direction.dot(view.normal())));
                    Vec3 viewUp = viewRight.lengthSqr() > 1.0E-5D
                            ? viewRight.normalize() : view.up();
                    // The halo is centred one radius behind the head, 2.38 radii long along the
                    // on-screen flight direction and 0.94 radii across it; its alpha is 224 (146
                    // when distant) times approach.
                    SoftGlow.halo(entry, out, direction.scale(-radius),
                            viewUp.scale(radius * 2.38D), view.normal().cross(viewUp)
                                    .scale(radius * 0.94D), color,
                            (int) ((distant ? 146.0D : 224.0D) * approach));
                }
                if (persistentTail && !distant) trace(entry, out, view, path, cameraEye, radius,
                        color, tailOpacity * approach, true);
                for (CelestialSwordTransferEffect.Light light : lights) {
                    // Because && binds tighter than ||, kind-2 cores always get a halo, while
                    // kind-1 lights get one only at high detail and with alpha above 145.
                    if (light.kind() == 2 || high && light.kind() == 1 && light.alpha() > 145)
                        CelestialSwordTransferEffect.lightHalo(entry, out, view, light);
                }
            });
        }
    }

    /**
     * The head spans from 0.69 radii ahead of the origin to 3.3 radii behind it, with its widest
     * point 0.26 radii back. One quad is spread along axis.right() (0.43 radii each way) and the
     * other along axis.up() (0.35 radii), so the silhouette reads from most angles.
     */
    private static void meteorHead(PoseStack.Pose pose, VertexConsumer out,
                                   SanaeBulletEntity.Frame axis, Vec3 direction,
                                   double radius, int color) {
        Vec3 front = direction.scale(radius * 0.69D);
        Vec3 back = direction.scale(-radius * 3.3D);
        Vec3 viewWaist = direction.scale(-radius * 0.26D);
        // Vertex colours run from a nearly transparent glaze (alpha 38) at the rear point, through
        // sky blue at the waist, to near-opaque white (251) at the front.
        int white = SoftGlow.tint(0xFFFFFF, 251);
        int glaze = SoftGlow.tint(HisouElectricStyle.mix(color, 0xC8D8FF, 0.38D), 38);
        int skyBlue = SoftGlow.tint(HisouElectricStyle.mix(color, 0xE5F7FF, 0.85D), 231);

        Vec3 horizontal = axis.right().scale(radius * 0.43D);
        Vec3 vertical = axis.up().scale(radius * 0.35D);
        // Two crossed quads form the pinched comet silhouette with a long rear point.
        SanaeWind.quad(pose, out, back, viewWaist.subtract(horizontal), front,
                viewWaist.add(horizontal), glaze, skyBlue, white, skyBlue, axis.up());
        SanaeWind.quad(pose, out, back, viewWaist.subtract(vertical), front,
                viewWaist.add(vertical), glaze, skyBlue, white, skyBlue, axis.right());
    }

    /**
     * Adds the orbiting head sparks: five at high detail, two otherwise. The head parameter is the
     * flight direction, used to push each spark backwards.
     */
    private static void addHeadFragments(List<CelestialSwordTransferEffect.Light> lights,
                                         SanaeBulletEntity.Frame axis, Vec3 head,
                                         double radius, double ticks, int seed, boolean high) {
        int count = high ? 5 : 2;
        for (int index = 0; index < count; index++) {
            // Each spark circles the axis at its own rate (0.16 radians per tick plus 0.035 per
            // index), starting from a seeded angle.
            double phase = ticks * (0.16D + 0.035D * index)
                    + SanaeWind.noise(seed, 889 + index) * Math.PI * 2.0D;
            double outward = radius * (0.44D + 0.24D * SanaeWind.noise(seed, 111 + index));
            // Later sparks start further behind the head (0.39 radii plus 0.28 per index) and
            // trail longer streaks (1.5 plus 0.4 radii per index).
            Vec3 start = SanaeWind.radial(axis.right(), axis.up(), phase).scale(outward)
                    .subtract(head.scale(radius * (0.39D + 0.28D * index)));
            Vec3 end = start.subtract(head.scale(radius * (1.5D + 0.4D * index)));
            double width = radius * (0.12D + 0.11D * SanaeWind.noise(seed, 221 + index));
            int fragmentColor = HisouElectricStyle.mix(
                    (index % 3 == 0) ? 0xC8D8FF : 0xA9E9FF, 0xE5F7FF,
                    SanaeWind.noise(seed, 149 + index));
            // Alpha pulses between 124 and 240 with the orbit phase, and index & 1 alternates the
            // light kind between 0 and 1.
            lights.add(new CelestialSwordTransferEffect.Light(start, end, width, phase,
                    fragmentColor, (int) (182.0D + 58.0D * Math.sin(phase * 1.7D)),
                    index & 1));
        }
    }

    /**
     * Draws the trace ribbon over the path spans. The solid version is 0.35 radii wide and the
     * additive glow version 0.82. The fade argument here is the tail opacity passed in by submit.
     */
    private static void trace(PoseStack.Pose pose, VertexConsumer out,
                              SoftGlow.Billboard view, List<Vec3> path, Vec3 cameraEye,
                              double radius, int color, double fade, boolean additive) {
        int hot = HisouElectricStyle.mix(color, 0xE5F7FF, 0.68D);
        Vec3 normal = view.normal();
        VfxRibbon.forEachSpan(path, cameraEye, view.right(), (a, b) -> {
            double ta = a.progress();
            double tb = b.progress();
            int startColor = traceTint(hot, ta, fade, additive);
            int endColor = traceTint(hot, tb, fade, additive);
            // The span is skipped when both end colours have a zero alpha byte.
            if ((startColor | endColor) >>> 24 == 0) return;
            double width = radius * (additive ? 0.82D : 0.35D);
            // Width shrinks with the square of age: at progress 0.5 the taper is 1 - 0.91 * 0.25 =
            // 0.7725, and at the tail end it is 0.09.
            double taper = 1.0D - 0.91D * ta * ta;
            double endTaper = 1.0D - 0.91D * tb * tb;
            SanaeWind.glowRibbon(pose, out, additive, a.center(), b.center(),
                    a.side().scale(width * taper), b.side().scale(width * endTaper),
                    normal, startColor, endColor);
        });
    }

    /**
     * Older parts of the trace shift from the hot colour toward 0xC8D8FF, and the opacity factor
     * loses up to a further 23% at age 1. Peak alpha is 186 for the additive pass and 177 for the
     * solid one, scaled by the fade argument.
     */
    private static int traceTint(int hot, double ageFraction, double fade, boolean additive) {
        double soot = 1.0D - SanaeDaystarRules.smooth(ageFraction);
        int heated = HisouElectricStyle.mix(hot, 0xC8D8FF, ageFraction);
        double opacity = soot * (1.0D - 0.23D * ageFraction);
        double alpha = (additive ? 186.0D : 177.0D) * fade * opacity;
        return SoftGlow.tint(heated, (int) alpha);
    }

    /** Scatters fading fragments along the wake; rare large pieces are brighter cores. */
    private static void addWake(List<CelestialSwordTransferEffect.Light> lights, List<Vec3> path,
            SanaeBulletEntity.Frame axis, double radius, int color, int seed,
            double ticks, double traveled, double fade, int stride) {
        // The wake is measured over the whole polyline from its first point; a path shorter than
        // 0.12 gets no fragments.
        double length = 0.0D;
        for (int i = 1; i < path.size(); i++) length += path.get(i - 1).distanceTo(path.get(i));
        if (length < 0.12D) return;
        // This is the newest slot the head has reached, rounded down to a multiple of stride so
        // the same slots survive from frame to frame. Example: traveled 5.0 with stride 2 gives
        // floor(5.2 / 0.72) = 7, which rounds down to 6, so slots 6, 4, 2 and 0 are visited.
        int firstSpawn = (int) Math.floor((traveled + 0.2D) / SPACING);
        firstSpawn -= Math.floorMod(firstSpawn, stride);
        int segment = 1;
        Vec3 a = path.getFirst();
        Vec3 b = path.get(1);
        double segmentStart = 0.0D;
        double segmentLength = a.distanceTo(b);
        // Slots are walked from newest to oldest, so distance behind the head mostly grows. This
        // lets the segment cursor only move forward, and the loop can stop at the first slot past
        // the path's end.
        for (int spawn = firstSpawn; spawn >= 0; spawn -= stride) {
            int cell = spawn * 7;
            double distance = traveled - spawn * SPACING
                    + (SanaeWind.noise(seed, cell) - 0.5D) * 0.36D;
            if (distance < 0.08D) continue;
            if (distance >= length) break;
            // The cursor advances while the fragment lies past the current segment, but never
            // beyond the last point. Any overshoot is clamped to the segment end when the point is
            // interpolated.
            while (distance > segmentStart + segmentLength && segment + 1 < path.size()) {
                segmentStart += segmentLength;
                a = b;
                b = path.get(++segment);
                segmentLength = a.distanceTo(b);
            }
            // The tangent points from the later path point back toward the earlier one, which is
            // the head side.
            Vec3 tangent = a.subtract(b).normalize();
            double localProgress = (distance - segmentStart)
                    / Math.max(1.0E-4D, segmentLength);
            Vec3 point = a.lerp(b, Math.clamp(localProgress, 0.0D, 1.0D));
            double age = distance / length;
            // Each fragment orbits the path from a seeded angle. Even slots turn at 0.054 radians
            // per tick and odd slots turn the other way at 0.073.
            double orbit = SanaeWind.noise(seed, cell + 1) * Math.PI * 2.0D
                    + ticks * ((spawn & 1) == 0 ? 0.054D : -0.073D);
            double lift = (0.24D + 0.76D * SanaeWind.noise(seed, cell + 2))
                    * (0.09D + 1.58D * Math.pow(age, 1.17D));
            Vec3 side = SanaeWind.radial(axis.right(), axis.up(), orbit)
                    .scale(lift * (radius + 0.82D) * (1.0D + 0.42D * fade));
            Vec3 center = point.add(side);
            double species = SanaeWind.noise(seed, cell + 3);
            // The species noise chooses the look: above 0.94 a large bright core (kind 2, size
            // times 1.34), below 0.47 kind 0 with a lower alpha cap (197 instead of 239),
            // otherwise kind 1.
            int kind = species > 0.94D ? 2 : species < 0.47D ? 0 : 1;
            double baseSize = (0.035D + 0.16D * radius
                    * SanaeWind.noise(seed, cell + 4)) * (1.0D - 0.5D * age);
            baseSize *= kind == 2 ? 1.34D : 1.0D;
            double detach = 0.58D + 0.42D * SanaeWind.noise(seed, cell + 6);
            double growth = SanaeDaystarRules.smooth(distance / 0.75D);
            // Each fragment has a seeded detach age. Its life falls off over a 0.36-wide window of
            // age that starts 0.31 before that point, while growth fades new fragments in over
            // their first 0.75 of distance.
            double decay = 1.0D - SanaeDaystarRules.smooth((age - detach + 0.31D) / 0.36D);
            double atmosphere = 1.0D - SanaeDaystarRules.smooth(fade);
            double life = growth * decay * atmosphere;
            int maxAlpha = kind == 0 ? 197 : 239;
            int alpha = (int) (maxAlpha * life
                    * (0.85D + 0.15D * Math.sin(ticks * 0.48D + orbit)));
            if (alpha < 6) continue;
            double tailLength = (0.13D + 0.54D
                    * SanaeWind.noise(seed, cell + 5)) * (1.0D - 0.59D * age);
            // The streak runs away from the head along the path and slightly back toward the axis
            // (12% of the sideways offset).
            Vec3 end = center.subtract(tangent.scale(tailLength)).subtract(side.scale(0.12D));
            // The same cell + 6 noise sets both the detach age and the whitening toward 0xE5F7FF
            // (weight 0.3 to 0.99).
            int fragmentColor = HisouElectricStyle.mix(
                    species < 0.4D ? 0xC8D8FF : color, 0xE5F7FF,
                    0.3D + 0.69D * SanaeWind.noise(seed, cell + 6));
            lights.add(new CelestialSwordTransferEffect.Light(center, end, baseSize,
                    orbit, fragmentColor, alpha, kind));
        }
    }

    private SanaeDaystarMeteor() {}
}
