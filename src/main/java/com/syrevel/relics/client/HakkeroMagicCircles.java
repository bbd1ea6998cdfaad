/*
 * Draws the seal circles and beam collars that surround a beam, picking a path by age. draw emits
 * every stroke directly while age is above 3 and below 50, submitCached draws the settled shapes
 * from static cached meshes from age 50 on, and drawGlow adds soft glow rings from age 3 onward
 * with no upper limit. All three build the same right/up basis from forward and share the
 * placement helpers, so a collar or seal sits in the same spot on every path. Geometry is built
 * from formingStroke calls, which draw a layered quad and sometimes condensation fragments.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.entity.CachedEffectMesh;
import com.syrevel.relics.client.render.entity.SigilCondensation;
import com.syrevel.relics.skill.HakkeroCastRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class HakkeroMagicCircles {
    /**
     * Collar indices below this count are mouth collars near the barrel; the three indices from
     * here up to TOTAL_COLLARS are beam collars further along the beam.
     */
    private static final int MOUTH_COLLARS = 4;
    private static final int TOTAL_COLLARS = MOUTH_COLLARS + 3;
    private static final double BASE_SEAL_SCALE = 0.72D;
    private static final double LARGE_SEAL = 1.55D;
    private static final double SMALL_SEAL = 0.95D;
    private static final double COLLAR_HALF_WIDTH = 0.32D;

    private enum Shape { LARGE_SEAL, SMALL_SEAL, MOUTH_COLLAR, BEAM_COLLAR }
    /**
     * The radius is stored as a float, so radii that round to the same float share one mesh;
     * detail 1 selects the finer step counts when the mesh is captured.
     */
    private record MeshKey(float radius, Shape shape, int detail) {}
    private static final Map<MeshKey, CachedEffectMesh> MESHES = new HashMap<>();

    /**
     * Smoothstep: t is clamped to 0..1, then 3t²−2t³ is returned, so t=0.25 gives 0.15625 and
     * t=0.5 gives 0.5.
     */
    private static double ease(double t) { t = Math.clamp(t, 0, 1); return t * t * (3 - 2 * t); }
    /**
     * Grows with the square root of the beam radius and equals BASE_SEAL_SCALE at radius 0.9;
     * radius 3.6 gives 0.72·2 = 1.44.
     */
    private static double sealScale(double beamRadius) { return BASE_SEAL_SCALE * Math.sqrt(beamRadius / 0.9D); }

    /**
     * Mouth collars sit at 0.4, 0.9, 1.4 and 1.9 along forward. The first beam collar sits at
     * least 3 out, pushed further if its own half width needs room, and the rest follow 3 apart.
     * For beamRadius 2 the beam collar radius is 3, its scale is about 1.395 and its half width
     * about 0.447, so max(3, 2.697) gives collars at 3, 6 and 9.
     */
    private static double collarDistance(double beamRadius, int collarIndex) {
        if (collarIndex < MOUTH_COLLARS) return 0.4D + 0.5D * collarIndex;
        double halfWidth = COLLAR_HALF_WIDTH * collarScale(beamRadius * 1.5D, false);
        return Math.max(3.0D, 2.25D + halfWidth) + 3.0D * (collarIndex - MOUTH_COLLARS);
    }

    private static double collarRadius(double beamRadius, int collarIndex) {
        // Mouth collars follow the beam taper at their own distance, with a 0.08 margin; beam
        // collars use a fixed 1.5 × beamRadius.
        return collarIndex < MOUTH_COLLARS
                ? 1.16D * beamRadius * HakkeroEffects.beamTaper(collarDistance(beamRadius, collarIndex)) + 0.08D
                : 1.50D * beamRadius;
    }

    /**
     * Divides the radius by 2.15. For a mouth collar above 0.55, the excess e becomes
     * 0.16·e/(e+0.36), so the scale tends toward 0.71; scale 0.91 gives e=0.36 and a result of
     * 0.63.
     */
    private static double collarScale(double radius, boolean mouthCollar) {
        double scale = radius / 2.15D;
        // Mouth collars grow only softly past 0.55 so they stay close to the barrel.
        return mouthCollar && scale > 0.55D ? 0.55D + 0.16D * ((scale - 0.55D) / (scale - 0.55D + 0.36D)) : scale;
    }

    /**
     * Mouth collar i eases in over firing ticks i to i+4, and beam collar k over ticks 2k to 2k+5.
     * The result is 0 until its start tick, and the draw paths skip a collar at 0.
     */
    private static double collarAppearance(double firing, int collarIndex) {
        return ease(collarIndex < MOUTH_COLLARS
                ? (firing - collarIndex) / 4.0D
                : (firing - 2.0D * (collarIndex - MOUTH_COLLARS)) / 5.0D);
    }

    /**
     * Neighbouring collars turn in opposite directions by index parity. Mouth collars turn 0.022
     * rad per firing tick from a phase of i·π/8; beam collar k turns 0.018+0.004k rad per tick
     * from a phase of kπ/6.
     */
    private static double collarSpin(double firing, int collarIndex) {
        if (collarIndex < MOUTH_COLLARS) {
            return (collarIndex % 2 == 0 ? 1 : -1) * firing * 0.022D
                    + collarIndex * Math.PI / (MOUTH_COLLARS * 2.0D);
        }
        int beamCollar = collarIndex - MOUTH_COLLARS;
        return (beamCollar % 2 == 0 ? 1 : -1) * firing * (0.018D + 0.004D * beamCollar)
                + beamCollar * Math.PI / 6.0D;
    }

    /**
     * Shifts the age used for hue by 11 per mouth index or 17 per beam index, so neighbouring
     * collars do not share colours.
     */
    private static double collarAge(double age, int collarIndex) {
        return age + (collarIndex < MOUTH_COLLARS
                ? collarIndex * 11.0D
                : (collarIndex - MOUTH_COLLARS) * 17.0D);
    }

    /**
     * Uses full geometry detail, a lod of 1.0.
     */
    public static void draw(
            PoseStack.Pose pose, VertexConsumer out, Vec3 forward, double age, double beamRadius, boolean large,
            Vec3 planeCenter) {
        draw(pose, out, forward, age, beamRadius, large, planeCenter, 1.0D);
    }

    public static void draw(
            PoseStack.Pose pose, VertexConsumer out, Vec3 forward, double age, double beamRadius, boolean large,
            Vec3 planeCenter, double geometryLod) {
        // The window ends at 50, where submitCached begins, so one age never draws both the stroke
        // path and the cached path.
        if (age <= 3) return;
        if (age >= 50) return;
        // Fragment stride is 3/lod rounded, kept at 3 or more. lod is floored at 0.2, so the
        // stride ranges from 3 to 15; for example lod 0.5 gives 6.
        int fragmentStride = Math.max(3, (int) Math.round(3.0D / Math.max(0.2D, geometryLod)));
        Vec3 right = forward.cross(new Vec3(0, 1, 0));
        // forward × world-up vanishes when forward is near vertical, so the X axis is used as a
        // fallback.
        if (right.lengthSqr() < 0.001D) right = new Vec3(1, 0, 0);
        right = right.normalize();
        Vec3 up = right.cross(forward).normalize();
        double scale = sealScale(beamRadius);
        // Both seals grow and become solid over their easing windows, which end at age 40, well
        // before the cached path takes over at 50.
        double largeGrowth = ease((age - 3) / 37.0);
        double small = ease((age - 5) / 35.0);
        if (large) seal(pose, out, planeCenter, right, up,
                LARGE_SEAL * largeGrowth * scale, (age - 3) * 0.025, age, largeGrowth, false, fragmentStride);
        // The small seal is drawn only with the large one. It moves 0.55·small ahead along forward
        // and spins the other way, at a faster rate.
        if (large && small > 0)
            seal(pose, out, planeCenter.add(forward.scale(0.55 * small)), right, up,
                    SMALL_SEAL * small * scale, -(age - 5) * 0.04, age, small, true, fragmentStride);
        // Counts ticks since the visual charge finished; collars only appear once this reaches
        // their start tick.
        double firing = age - HakkeroCastRules.VISUAL_CHARGE_TICKS;
        for (int index = 0; index < TOTAL_COLLARS; index++) {
            double appearance = collarAppearance(firing, index);
            if (appearance <= 0)
                continue;
            // The collar centre is an offset along forward from the pose origin. The appearance
            // value is passed as the condensation seed, so a collar solidifies as it eases in.
            flowingRing(
                    pose, out, forward.scale(collarDistance(beamRadius, index)), right, up,
                    collarRadius(beamRadius, index), index < MOUTH_COLLARS, collarSpin(firing, index),
                    collarAge(age, index), appearance, fragmentStride, 96);
        }
    }

    // Once formation has finished, the settled circles are drawn from cached meshes.
    public static void submitCached(
            PoseStack pose, SubmitNodeCollector queue, Vec3 forward, double age, double beamRadius,
            boolean large, Vec3 planeCenter, double geometryLod, double intensity) {
        if (age < 50 || intensity <= 0.001)
            return;
        Vec3 right = forward.cross(new Vec3(0, 1, 0));
        if (right.lengthSqr() < 0.001D) right = new Vec3(1, 0, 0);
        right = right.normalize();
        Vec3 up = right.cross(forward).normalize();
        // Completes the basis; mesh uses it as the image of the cached mesh's local Z axis.
        Vec3 normal = right.cross(up);
        double scale = sealScale(beamRadius);
        // Detail 1 selects the 128-step seal and 96-step collar meshes; 0 halves those step
        // counts.
        int detail = geometryLod > 0.65 ? 1 : 0;
        if (large) {
            // The seals keep the same spin formulas as draw, so there is no jump at age 50. Hue
            // drifts at 0.004 per tick and size is fixed at full growth.
            mesh(
                    pose, queue, planeCenter, right, up, normal, LARGE_SEAL * scale, Shape.LARGE_SEAL,
                    detail, (age - 3) * 0.025, age * 0.004D, intensity);
            mesh(
                    pose, queue, planeCenter.add(forward.scale(0.55)), right, up, normal,
                    SMALL_SEAL * scale, Shape.SMALL_SEAL, detail,
                    -(age - 5) * 0.04D, age * 0.004D, intensity);
        }
        double firing = age - HakkeroCastRules.VISUAL_CHARGE_TICKS;
        // Every collar is submitted here without an appearance check; the collar's own age offset,
        // scaled by 0.002, is its hue shift.
        for (int index = 0; index < TOTAL_COLLARS; index++) {
            Shape shape = index < MOUTH_COLLARS ? Shape.MOUTH_COLLAR : Shape.BEAM_COLLAR;
            mesh(
                    pose, queue, forward.scale(collarDistance(beamRadius, index)), right, up, normal,
                    collarRadius(beamRadius, index), shape, detail,
                    collarSpin(firing, index), collarAge(age, index) * 0.002D, intensity);
        }
    }

    /**
     * Has no upper age bound, so the glow follows both the stroke path and the cached path. The
     * seals' glow fades in with the same easing as their growth, and lod above 0.65 gives 48 ring
     * segments instead of 32.
     */
    static void drawGlow(
            PoseStack.Pose pose, VertexConsumer out, Vec3 forward, double age, double beamRadius,
            boolean large, Vec3 planeCenter, double geometryLod, double intensity) {
        if (age <= 3 || intensity <= 0.001)
            return;
        Vec3 right = forward.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 0.001D ? new Vec3(1, 0, 0) : right.normalize();
        Vec3 up = right.cross(forward).normalize();
        double scale = sealScale(beamRadius);
        double firing = age - HakkeroCastRules.VISUAL_CHARGE_TICKS;
        int segments = geometryLod > 0.65D ? 48 : 32;
        if (large) {
            double largeAlpha = ease((age - 3) / 37.0);
            double smallAlpha = ease((age - 5) / 35.0);
            sealGlow(pose, out, planeCenter, right, up, LARGE_SEAL * largeAlpha * scale,
                    intensity * largeAlpha, 1.0D, age * 0.004D, segments);
            // The small seal's glow is narrower (width 0.7) and its hue is offset by 0.23 from the
            // large seal's.
            sealGlow(
                    pose, out, planeCenter.add(forward.scale(0.55 * smallAlpha)), right, up,
                    SMALL_SEAL * smallAlpha * scale, intensity * smallAlpha, 0.7D,
                    age * 0.004D + 0.23D, segments);
        }
        for (int index = 0; index < TOTAL_COLLARS; index++) {
            double appearance = collarAppearance(firing, index);
            if (appearance <= 0)
                continue;
            double forwardOffset = collarDistance(beamRadius, index);
            double radius = collarRadius(beamRadius, index);
            double hueSeed = collarAge(age, index) * 0.002D;
            double collarScale = collarScale(radius, index < MOUTH_COLLARS);
            // Past scale 1 the collar band is wide, so two half-strength glows sit at its front
            // and back edges instead of one centred glow. For beamRadius 2 the beam collars have
            // scale about 1.395, putting the edges about ±0.447 from the centre.
            if (collarScale > 1.0D) {
                double halfWidth = COLLAR_HALF_WIDTH * collarScale;
                sealGlow(
                        pose, out, forward.scale(forwardOffset - halfWidth), right, up, radius,
                        intensity * appearance * 0.5D, 0.6D, hueSeed, segments);
                sealGlow(
                        pose, out, forward.scale(forwardOffset + halfWidth), right, up, radius,
                        intensity * appearance * 0.5D, 0.6D, hueSeed, segments);
            } else {
                sealGlow(
                        pose, out, forward.scale(forwardOffset), right, up, radius,
                        intensity * appearance, 0.78D, hueSeed, segments);
            }
        }
    }

    /**
     * Band width is radius·0.19·width with a floor of 0.026; alpha becomes 91·alpha, truncated.
     */
    private static void sealGlow(
            PoseStack.Pose pose, VertexConsumer out, Vec3 center, Vec3 right, Vec3 up, double radius,
            double alpha, double width, double hue, int segments) {
        SoftGlow.ring(
                pose, out, center, right, up, radius, Math.max(0.026D, radius * 0.19D * width),
                color(hue), (int) (91.0D * alpha), segments);
    }

    /**
     * A mesh is captured once per key, lying flat in the XY plane at the origin. Its radius is
     * baked in, with spin 0, age 0, seed 1 and fragment stride 3. Each call then moves it to
     * center, orients it with the basis, turns it about local Z, and passes intensity and hue to
     * cached.draw.
     */
    private static void mesh(
            PoseStack pose, SubmitNodeCollector queue, Vec3 center, Vec3 right, Vec3 up, Vec3 normal,
            double radius, Shape shape, int detail, double turn, double hue, double intensity) {
        MeshKey key = new MeshKey((float) radius, shape, detail);
        CachedEffectMesh cached = MESHES.computeIfAbsent(key, meshKey -> CachedEffectMesh.capture(out -> {
            PoseStack.Pose origin = new PoseStack().last();
            Vec3 x = new Vec3(1, 0, 0);
            Vec3 y = new Vec3(0, 1, 0);
            switch (meshKey.shape) {
                case LARGE_SEAL, SMALL_SEAL -> seal(
                        origin, out, Vec3.ZERO, x, y, meshKey.radius, 0.0D, 0.0D, 1.0D,
                        meshKey.shape == Shape.SMALL_SEAL, 3, meshKey.detail == 1 ? 128 : 64);
                case MOUTH_COLLAR, BEAM_COLLAR -> flowingRing(
                        origin, out, Vec3.ZERO, x, y,
                        meshKey.radius, meshKey.shape == Shape.MOUTH_COLLAR, 0.0D, 0.0D, 1.0D,
                        3, meshKey.detail == 1 ? 96 : 48);
            }
        }, true));
        pose.pushPose();
        pose.translate(center);
        // In JOML m00..m02 set the first column, so local X maps to right, Y to up and Z to
        // normal; the rest stays identity.
        pose.mulPose(new Matrix4f()
                .m00((float) right.x)
                .m01((float) right.y)
                .m02((float) right.z)
                .m10((float) up.x)
                .m11((float) up.y)
                .m12((float) up.z)
                .m20((float) normal.x)
                .m21((float) normal.y)
                .m22((float) normal.z));
        pose.mulPose(Axis.ZP.rotation((float) turn));
        queue.submitCustomGeometry(pose, HakkeroFlowPalette.veil(),
                (entry, buffer) -> cached.draw(entry, HakkeroEffects.castLight(buffer, 1.0F), intensity, hue, true));
        pose.popPose();
    }

    /**
     * Point at angle a and distance d around c, in the plane spanned by x and y.
     */
    private static Vec3 at(Vec3 c, Vec3 x, Vec3 y, double a, double d) {
        return c.add(x.scale(Math.cos(a) * d)).add(y.scale(Math.sin(a) * d));
    }

    /**
     * Keeps only the fractional part of hue, so any value wraps to 0..1, with saturation 0.3 and
     * full brightness. The alpha byte is masked off so callers can OR in their own.
     */
    private static int color(double hue) {
        return Color.HSBtoRGB((float) (hue - Math.floor(hue)), 0.30F, 1.0F) & 0xFFFFFF;
    }

    /**
     * Builds a band of steps quads between back and front circles, inner apart from the centre
     * along the ring normal. Each face is drawn in both windings, so it shows from either side, at
     * 48·solid alpha. Strokes run along both edges, then 24 runes are added.
     */
    private static void flowingRing(
            PoseStack.Pose p, VertexConsumer b, Vec3 forwardCenter, Vec3 x, Vec3 y, double r,
            boolean doubled, double spin, double age, double seed, int fragmentStride, int steps) {
        Vec3 n = x.cross(y);
        double widthScale = collarScale(r, doubled);
        double inner = COLLAR_HALF_WIDTH * widthScale;
        double rim = 0.012 * Math.max(1.0, widthScale);
        Vec3 front = forwardCenter.add(n.scale(inner));
        Vec3 back = forwardCenter.subtract(n.scale(inner));
        for (int i = 0; i < steps; i++) {
            double a = spin + i * Math.PI * 2 / steps;
            double b1 = spin + (i + 1) * Math.PI * 2 / steps;
            int c = color((double) i / steps + age * 0.002);
            Vec3[] face = {
                    at(back, x, y, a, r), at(back, x, y, b1, r),
                    at(front, x, y, b1, r), at(front, x, y, a, r)
            };
            Vec3 outward = x.scale(Math.cos((a + b1) / 2.0)).add(y.scale(Math.sin((a + b1) / 2.0)));
            double faceSolid = SigilCondensation.solid(seed, (double) i / steps);
            if (faceSolid > 0.001) {
                for (int j = 0; j < 4; j++) vertex(p, b, face[j], c, (int)(48.0 * faceSolid), outward);
                for (int j = 3; j >= 0; j--) vertex(p, b, face[j], c, (int)(48.0 * faceSolid), outward.scale(-1));
            }
            // The back edge uses seed index i and the front edge i+96, keeping their fragment
            // selection apart.
            formingStroke(p, b, face[0], face[1], n, rim, c, seed, age, i / 96.0, i, r, fragmentStride);
            formingStroke(p, b, face[3], face[2], n, rim, c, seed, age, i / 96.0,
                    i + 96, r, fragmentStride);
        }
        // Runes sit every 15°. Each has three shared lines plus one or two more chosen by i % 3,
        // with (s, t) offsets given as arc length around the ring and distance along the normal.
        for (int i = 0; i < 24; i++) {
            double a = spin + i * Math.PI / 12;
            int color = color(i / 24.0 + age * 0.002);
            runeLine(p, b, forwardCenter, x, y, n, r, widthScale, a, 0, -0.22, 0, 0.22, color, seed, age, i, 0, fragmentStride);
            runeLine(p, b, forwardCenter, x, y, n, r, widthScale, a, 0, 0.17, 0.12, 0.04, color, seed, age, i, 1, fragmentStride);
            runeLine(p, b, forwardCenter, x, y, n, r, widthScale, a, 0.12, 0.04, 0, -0.06, color, seed, age, i, 2, fragmentStride);
            if (i % 3 == 0) {
                runeLine(p, b, forwardCenter, x, y, n, r, widthScale, a, 0, -0.06, -0.12, 0.04, color, seed, age, i, 3, fragmentStride);
                runeLine(p, b, forwardCenter, x, y, n, r, widthScale, a, -0.12, 0.04, 0, 0.17, color, seed, age, i, 4, fragmentStride);
            } else if (i % 3 == 1) {
                runeLine(p, b, forwardCenter, x, y, n, r, widthScale, a, -0.12, -0.12, 0.12, -0.12, color, seed, age, i, 3, fragmentStride);
            } else {
                runeLine(p, b, forwardCenter, x, y, n, r, widthScale, a, 0, -0.06, -0.12, -0.20, color, seed, age, i, 3, fragmentStride);
            }
        }
    }

    /**
     * The arc offset becomes an angle by dividing by r. Lines sit just outside the band, and the
     * radial stroke normal keeps each stroke's width along the band surface. Seed indices start at
     * 192 + 5·rune + line.
     */
    private static void runeLine(
            PoseStack.Pose p, VertexConsumer b, Vec3 forwardCenter, Vec3 x, Vec3 y, Vec3 n,
            double r, double widthScale, double angle, double s0, double t0, double s1, double t1,
            int c, double seed, double age, int runeIndex, int lineIndex, int fragmentStride) {
        s0 *= widthScale;
        t0 *= widthScale;
        s1 *= widthScale;
        t1 *= widthScale;
        double runeRadius = r + 0.008 * Math.max(1.0D, widthScale);
        Vec3 a = at(forwardCenter.add(n.scale(t0)), x, y, angle + s0 / r, runeRadius);
        Vec3 c1 = at(forwardCenter.add(n.scale(t1)), x, y, angle + s1 / r, runeRadius);
        Vec3 outward = x.scale(Math.cos(angle)).add(y.scale(Math.sin(angle)));
        formingStroke(p, b, a, c1, outward, 0.010D * widthScale, c, seed, age, runeIndex / 24.0,
                192 + runeIndex * 5 + lineIndex, r, fragmentStride);
    }

    /**
     * Uses 128 steps per circle.
     */
    private static void seal(
            PoseStack.Pose p, VertexConsumer b, Vec3 c, Vec3 x, Vec3 y, double r, double spin,
            double age, double seed, boolean small, int fragmentStride) {
        seal(p, b, c, x, y, r, spin, age, seed, small, fragmentStride, 128);
    }

    /**
     * Draws three concentric circles at 1.0, 0.91 and 0.66 of r, and eight chords at 0.65r joining
     * angles 90° apart. It also draws three layers of tangent ticks and a ring of radial dots.
     * Seed index ranges keep these groups apart: circles take 0..3n−1, chords 384+, ticks 400+ and
     * dots 450+.
     */
    private static void seal(
            PoseStack.Pose p, VertexConsumer b, Vec3 c, Vec3 x, Vec3 y, double r, double spin,
            double age, double seed, boolean small, int fragmentStride, int circleSteps) {
        int n = circleSteps;
        Vec3 normal = x.cross(y);
        // Stroke widths grow with r once r exceeds the seal's base size. A large seal at
        // beamRadius 3.6 has r = 1.55·1.44 = 2.232 against a base of 1.116, giving widthScale 2.
        double widthScale = Math.max(1.0D, r / ((small ? SMALL_SEAL : LARGE_SEAL) * BASE_SEAL_SCALE));
        int index = 0;
        for (double radius : new double[] { 1.0, 0.91, 0.66 }) {
            for (int i = 0; i < n; i++) {
                double a = spin + i * Math.PI * 2 / n;
                double bb = spin + (i + 1) * Math.PI * 2 / n;
                formingStroke(p, b, at(c, x, y, a, r * radius), at(c, x, y, bb, r * radius),
                        normal, 0.009D * widthScale, color((double) i / n + age * 0.004), seed, age,
                        (double) i / n, index * n + i, r, fragmentStride);
            }
            index++;
        }
        for (int i = 0; i < 8; i++) {
            double a = spin + i * Math.PI / 4;
            int col = color(i / 8.0 + age * 0.004);
            formingStroke(p, b, at(c, x, y, a, r * 0.65), at(c, x, y, a + Math.PI / 2, r * 0.65),
                    normal, 0.009D * widthScale, col, seed, age, i / 8.0, 384 + i, r, fragmentStride);
            for (int layer = 0; layer < 3; layer++) {
                double radius = r * (0.73 + layer * 0.047);
                double half = r * 0.064;
                Vec3 center = at(c, x, y, a, radius);
                Vec3 t = x.scale(-Math.sin(a)).add(y.scale(Math.cos(a)));
                // When bit layer of i is set, the tick is split around its centre, leaving a gap
                // of 0.52·half; for example i=5 (binary 101) breaks layers 0 and 2.
                boolean broken = ((i >> layer) & 1) != 0;
                if (broken) {
                    formingStroke(p, b, center.subtract(t.scale(half)), center.subtract(t.scale(half * 0.26)),
                            normal, 0.012D * widthScale, col, seed, age, i / 8.0, 400 + i * 6 + layer * 2, r, fragmentStride);
                    formingStroke(p, b, center.add(t.scale(half * 0.26)), center.add(t.scale(half)),
                            normal, 0.012D * widthScale, col, seed, age, i / 8.0, 401 + i * 6 + layer * 2, r, fragmentStride);
                } else {
                    formingStroke(p, b, center.subtract(t.scale(half)), center.add(t.scale(half)),
                            normal, 0.012D * widthScale, col, seed, age, i / 8.0, 400 + i * 6 + layer * 2, r, fragmentStride);
                }
            }
        }
        // Every third dot is a longer tick, reaching 1.07r instead of 1.035r.
        int dots = small ? 24 : 48;
        for (int i = 0; i < dots; i++) {
            double a = spin + i * Math.PI * 2 / dots;
            formingStroke(p, b, at(c, x, y, a, r * 1.01), at(c, x, y, a, r * (i % 3 == 0 ? 1.07 : 1.035)),
                    normal, 0.006D * widthScale, color((double) i / dots + age * 0.004), seed, age,
                    (double) i / dots, 450 + i, r, fragmentStride);
        }
    }

    /**
     * The stroke is drawn only when SigilCondensation.solid exceeds 0.001. Fragments spawn only
     * for seed indices divisible by fragmentStride, so a larger stride thins them.
     */
    private static void formingStroke(
            PoseStack.Pose p, VertexConsumer b, Vec3 a, Vec3 z, Vec3 normal, double width, int col,
            double seed, double time, double tailFraction, int seedIndex, double spatialScale,
            int fragmentStride) {
        double solid = SigilCondensation.solid(seed, tailFraction);
        if (solid > 0.001)
            stroke(p, b, a, z, normal, width, col, solid);
        if (seedIndex % fragmentStride == 0)
            SigilCondensation.fragments(
                    p, b, a, z, normal, spatialScale, seed, tailFraction, time, seedIndex, 1.0D);
    }

    /**
     * Width is first scaled by 1.25, then three passes are drawn: a faint halo at 3.5w (alpha 35),
     * a core at w (alpha 220) and a near-white line at 0.35w (alpha 250). Each alpha is scaled by
     * the last argument, which formingStroke passes as solid, and every quad is drawn in both
     * windings.
     */
    private static void stroke(PoseStack.Pose p, VertexConsumer b, Vec3 a, Vec3 z, Vec3 n, double w, int c, double seed) {
        w *= 1.25D;
        Vec3 side = z.subtract(a).cross(n).normalize();
        for (int pass = 0; pass < 3; pass++) {
            Vec3 offset = side.scale(w * (pass == 0 ? 3.5 : pass == 1 ? 1.0 : 0.35));
            int alpha = (int) ((pass == 0 ? 35 : pass == 1 ? 220 : 250) * seed);
            int col = pass == 2 ? 0xF8FFFF : c;
            Vec3[] quad = { a.subtract(offset), z.subtract(offset), z.add(offset), a.add(offset) };
            for (int j = 0; j < 4; j++) vertex(p, b, quad[j], col, alpha, n);
            for (int j = 3; j >= 0; j--) vertex(p, b, quad[j], col, alpha, n.scale(-1));
        }
    }

    /**
     * Alpha is shifted into the top byte, so a should stay within 0..255 and c should have no
     * alpha bits, as color ensures.
     */
    private static void vertex(PoseStack.Pose p, VertexConsumer b, Vec3 v, int c, int a, Vec3 n) {
        b.addVertex(p, (float) v.x, (float) v.y, (float) v.z).setColor((a << 24) | c).setUv(0.5f, 0.5f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(p, (float) n.x, (float) n.y, (float) n.z);
    }
}
