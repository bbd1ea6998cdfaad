/*
 * Renders one impact cue as a set of layered effects: a stellar core drawn by SanaeStellarImpact,
 * shard fragments, an axial light burst for the first scarlet pierce, ground pressure waves with
 * cracks and flares, drifting mist, and a short flash halo. submit derives a palette, sizes and
 * timings from the payload kind and scale, then queues several custom-geometry batches whose
 * lambdas emit the vertices. Fragments and ground pressure are emitted twice, once into a solid
 * layer with zero glow and once into a glow layer scaled by finalAdditiveGlow. When
 * firstScarletMainPass is set, fragments are skipped and only the pierce burst, the flash and the
 * stellar core remain. All timing is measured in ticks of age, and every random choice is derived
 * from the cue seed.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.entity.SanaeStellarImpact;
import com.syrevel.relics.client.render.entity.SanaeWind;
import com.syrevel.relics.entity.SanaeBulletEntity;
import com.syrevel.relics.network.SanaeEffectPayload;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder; the private constructor prevents instances.
 */
final class SanaeImpactEffects {
    /**
     * Plain 24-bit RGB with no alpha byte; alpha is added later through SoftGlow.tint or by the
     * caller's alpha arguments.
     */
    private static final int MINT = 0x86edb8, PEARL = 0xdcffed,
            ORCHID = 0xbaa5ff, AMBER = 0xffd29b, SCARLET = 0xff5574,
            CORAL = 0xff9c80;
    /**
     * GOLDEN_ANGLE is the golden angle in radians, so stepping an index by it never lines up
     * consecutive items; IMPACT_SCALE turns stellarSize's per-kind base into world units.
     */
    private static final double GOLDEN_ANGLE = 2.39996323, IMPACT_SCALE = 3.25;
    /**
     * One burst profile shared by every fragments call, so changing it alters shard timing for all
     * impact kinds at once.
     */
    private static final VfxBurst IMPACT_FRAGMENTS =
            new VfxBurst(8.5, 12.5, 2.6, 4);

    private SanaeImpactEffects() {}

    /** 衝撃表示の見かけの直径。衛星衝撃の大きさと指定スケールの大きい方から求める。 */
    static double visibleDiameter(SanaeEffectPayload cue) { return 6.8 * Math.max(stellarSize(cue), cue.scale()) + .50; }
    /** 緋色の初撃（命中・貫通）だけが星雲を持つ。 */
    static boolean hasScarletNebula(SanaeEffectPayload.Kind k) { return k == SanaeEffectPayload.Kind.SCARLET_FIRST_IMPACT || k == SanaeEffectPayload.Kind.SCARLET_FIRST_PIERCE; }

    private static double stellarSize(SanaeEffectPayload cue) {
        // The clamp keeps extreme payload scales from shrinking or inflating the core; scale 3
        // acts as 2, so the default kind yields (.43 + .24) * 3.25 = 2.1775.
        double k = Math.clamp(cue.scale(), .60, 2.0);
        double size = switch (cue.kind()) {
            case SCARLET_FIRST_IMPACT, SCARLET_FIRST_PIERCE -> 1.65 + .13 * k;
            case SCARLET_IMPACT -> 1.32 + .13 * k;
            case FALL_IMPACT, FALL_GROUND_IMPACT -> .53 + .12 * k;
            default -> .43 + .12 * k;
        };
        return IMPACT_SCALE * size;
    }

    static void submit(SubmitNodeCollector queue, PoseStack pose, SanaeEffectPayload cue,
            Vec3 normal, SanaeBulletEntity.Frame plane, SoftGlow.Billboard view,
            double ticks, double detail, boolean scopedAdditiveGlow,
            double finalAdditiveGlow, List<SanaeImpactCracks.Fracture> cracks,
            boolean firstScarletMainPass) {
        var k = cue.kind();
        boolean ground = k == SanaeEffectPayload.Kind.FALL_GROUND_IMPACT;
        boolean fall = ground || k == SanaeEffectPayload.Kind.FALL_IMPACT;
        boolean firstPierce = k == SanaeEffectPayload.Kind.SCARLET_FIRST_PIERCE;
        boolean firstScarlet = hasScarletNebula(k);
        // Crimson covers all three scarlet kinds; since fall kinds are never crimson, the violet
        // slot falls back to AMBER for both scarlet and fall cues.
        boolean crimson = firstScarlet || k == SanaeEffectPayload.Kind.SCARLET_IMPACT;
        double size = cue.scale(), age = ticks;
        // The effect sits slightly in front of the hit surface along the normal; ground impacts
        // sit closer so the pressure rings hug the floor.
        var center = normal.scale(ground ? .035 : .09);
        // fragments recomputes this same spin from the seed, so shards and the stellar core share
        // one orientation per cue.
        double spin = SanaeWind.noise(cue.seed(), 0) * Math.PI * 2;
        int warm = crimson ? CORAL : PEARL, red = crimson ? SCARLET : MINT,
                violet = !crimson && !fall ? ORCHID : AMBER;
        double impactSize = stellarSize(cue), firstFade =
                firstScarlet ? SanaeStellarImpact.firstScarletFade(age) : 1;
        // A fully faded first scarlet impact queues nothing at all, not even the stellar core.
        if (firstFade <= 0) return;
        // wave caps the ground ring radius at the core size, and fade is the flash lifetime in
        // ticks, longest for first scarlet hits.
        double fragmentSize = firstScarlet ? impactSize * 1.14 : impactSize,
                wave = Math.min(size * 1.5, impactSize),
                fade = firstScarlet ? 7.0 : crimson ? 5.6 : fall ? 5.0 : 4.4;
        boolean additive = SanaeWind.hasSoftGlow();
        // The core is queued on every call, including the first scarlet main pass; the later
        // batches add what that pass omits.
        SanaeStellarImpact.submit(queue, pose, center, plane, normal, view, impactSize, age, spin,
                crimson, firstScarlet, scopedAdditiveGlow, finalAdditiveGlow,
                warm, red, violet, firstScarletMainPass, cue.seed(), detail);
        // Shard count scales with detail and is rounded up; for example, detail .5 on a first
        // scarlet hit gives ceil(22.5) = 23 shards.
        int shards = (int)Math.ceil(detail * (firstScarlet ? 45 : crimson ? 34 : fall ? 30 : 25));

        // Read as !firstScarletMainPass || (firstPierce && age < 7.5): on the main pass this batch
        // exists only while the pierce burst is alive, and axialBurst also returns on its own once
        // age reaches 7.5.
        if (!firstScarletMainPass || firstPierce && age < 7.5)
            queue.order(1).submitCustomGeometry(pose, SanaeWind.solidLayer(), (entry, out) -> {
                if (firstPierce) axialBurst(entry, out, normal, plane, spin,
                        fragmentSize * .82, age, scopedAdditiveGlow);
                if (!firstScarletMainPass) fragments(entry, out, cue.seed(), center, plane, normal,
                        view, shards, fragmentSize, age, warm, red, violet, additive, 0, firstFade);
            });

        // Ground hits get solid pressure arcs with zero glow, the crack lines, and, when the
        // scoped glow is enabled, the outward flares.
        if (ground) {
            SanaeWind.Pass groundPass = SanaeWind.pass();
            queue.submitCustomGeometry(pose, groundPass.layer(), (entry, out) -> {
                pressure(entry, out, groundPass.procedural(), center, plane, normal, cue.seed(), spin, wave, age, scopedAdditiveGlow, 0);
                SanaeImpactCracks.draw(entry, out, groundPass.procedural(), cracks, size, age);
                if (scopedAdditiveGlow) outwardFlares(entry, out, groundPass.procedural(), cue.seed(), center, plane, normal,
                        wave, age, red, violet);
            });
        }
        // Mist is skipped for repeat scarlet hits and limited to ages 2 to 24; dust also gates
        // each cloud on its own delay.
        if (k != SanaeEffectPayload.Kind.SCARLET_IMPACT
            && scopedAdditiveGlow && age > 2 && age < 24) {
            // At least one cloud is drawn even at very low detail.
            int cloudCount = Math.max(1, (int)Math.ceil(detail * (ground || firstScarlet ? 5 : 3)));
            var dustLayer = SanaeWind.impactMistLayer();
            queue.submitCustomGeometry(pose, dustLayer, (entry, out) -> dust(entry, out, view, cue.seed(), center,
                    plane, normal, size * (firstScarlet ? 1.78 : 1.55), age, cloudCount,
                    crimson ? 0xb46776 : ground ? 0xa9d8bb : 0x9ccfbc, ground, firstFade));
        }
        // The flash needs soft glow support and ends once age reaches the per-kind fade time.
        boolean flash = age < fade && additive;
        if (finalAdditiveGlow > .01 && (!firstScarletMainPass || flash)) queue.submitCustomGeometry(pose, SanaeWind.glowLayer(additive), (entry, out) -> {
            if (!firstScarletMainPass) {
                // Second emission of the same shards; a non-zero glow switches fragments to its
                // sparkGlow branch instead of solid quads.
                fragments(entry, out, cue.seed(), center, plane, normal, view, shards, fragmentSize, age, warm, red, violet, additive, finalAdditiveGlow, firstFade);
            }
            if (ground) pressure(entry, out, additive, center, plane, normal, cue.seed(), spin, wave, age, scopedAdditiveGlow, finalAdditiveGlow);
            if (flash) {
                // The radius grows from 70% to 100% of its target over about three ticks through
                // the eased push curve.
                double flashR = impactSize * (crimson ? .58 : .43) * (.7 + .3 * push(age / 3.0));
                // For a fall hit at age 1 with fade 5, flashStrength is .64, so alpha is (int)(101
                // * .64) = 64 when finalAdditiveGlow is 1.
                int alpha = (int)((firstScarlet ? 138 : crimson ? 115 : fall ? 101 : 86) * flashStrength(age, fade) * finalAdditiveGlow);
                view.halo(entry, out, center, flashR, flashR, red, alpha);
            }
        });
    }

    // 法線の前後へ伸びる回転パネルの光条。
    private static void axialBurst(PoseStack.Pose pose, VertexConsumer out, Vec3 normal,
            SanaeBulletEntity.Frame plane, double spin, double size, double age, boolean additiveGlow) {
        // r is the lifetime fraction; the burst lasts 7.5 ticks.
        double r = age / 7.5;
        if (r >= 1) return;
        double distance = .18 + .82 * push(age / 3.2), width = size * (.21 + .27 * distance);
        // Alpha ramps to full by about .39 ticks and then falls with the square of the remaining
        // lifetime.
        int alpha = (int)(222 * Math.min(1, .65 + age * .9) * (1 - r) * (1 - r));
        // Each side draws segments panels spaced evenly around the normal, five with glow and four
        // without.
        int segments = additiveGlow ? 5 : 4;

        for (int side = -1; side <= 1; side += 2) {
            Vec3 sign = normal.scale(side);
            // The backward side reaches 1.50 times the size and the forward side 1.16 times, so
            // the two ends are not symmetric.
            double length = size * distance * (side < 0 ? 1.50 : 1.16);
            // 前後で逆向きに回転させる。
            double phase = spin + side * (.31 + r * .73);
            for (int segment = 0; segment < segments; segment++) {
                double angle = phase + segment * Math.PI * 2 / segments;
                var ring = SanaeWind.radial(plane.right(), plane.up(), angle - .29);
                var next = SanaeWind.radial(plane.right(), plane.up(), angle + .29);
                var heading = SanaeWind.radial(plane.right(), plane.up(), angle);
                Vec3 baseA = sign.scale(.045).add(ring.scale(size * .102)),
                        baseB = sign.scale(.045).add(next.scale(size * .102)),
                        bodyA = sign.scale(length * .49).add(next.scale(width)),
                        bodyB = sign.scale(length * .49).add(ring.scale(width)),
                        point = sign.scale(length).add(heading.scale(width * 1.16));
                // Segments 0 and 3 get amber tips; the rest are scarlet.
                int tip = segment % 3 == 0 ? AMBER : SCARLET;
                int core = SoftGlow.tint(tip, (int)(alpha * .44)),
                        edge = SoftGlow.tint(CORAL, alpha), clear = SoftGlow.tint(tip, 0);
                // Each panel is two quads: a base-to-body strip at 44% core alpha shading to coral
                // edges, then a body-to-point strip fading to fully clear at the tip.
                SanaeWind.quad(pose, out, baseA, baseB, bodyA, bodyB, core, core,
                        edge, edge, heading);
                SanaeWind.quad(pose, out, bodyB, bodyA, point, point, edge, edge,
                        clear, clear, heading);
            }
        }
    }

    // 黄金角で互い違いに配置する。色の周期は添字で固定し、座標乱数とは独立している。
    private static void fragments(PoseStack.Pose pose, VertexConsumer out, int seed, Vec3 r,
            SanaeBulletEntity.Frame plane, Vec3 normal, SoftGlow.Billboard view, int count,
            double size, double age, int warm, int red, int violet, boolean vibrantGlow,
            double additiveGlow, double firstFade) {
        double spin = SanaeWind.noise(seed, 0) * Math.PI * 2;
        var zAxis = view.normal();
        IMPACT_FRAGMENTS.forEachAlive(seed, count, age, (i, grain, motion, r0) -> {
            double angle = spin + i * GOLDEN_ANGLE + (motion - .5) * .62;
            double speed = push(r0);
            // Every sixth index is drawn as a spark and leaves through the early return, so it
            // never also draws a streak.
            boolean spark = i % 6 == 0;
            double range = size * ((spark ? .48 : .16) + grain * .38
                + speed * (1.2 + .6 * motion));
            double curve = speed * (.74 + .78 * grain);
            var radius = SanaeWind.radial(plane.right(), plane.up(), angle + curve);
            var tangent = normal.cross(radius);
            var pos = r.add(radius.scale(range)).add(normal.scale(size
                * ((motion - .24) * .50 * speed + .24 * Math.sin(r0 * Math.PI))));
            // Index 0 and other sparks take warm, multiples of 5 take warm, other multiples of 3
            // take violet, and the rest take red; for example 1 is red, 3 violet, 5 warm.
            int color = i % 5 == 0 || spark ? warm : i % 3 == 0 ? violet : red;

            if (spark) {
                // Spark brightness and length peak at mid-life (r0 = .5) and fall to zero at both
                // ends.
                double burst = Math.pow(Math.sin(Math.PI * r0), .49);
                double length = size * (.121 + .159 * grain) * (.57 + .43 * burst);
                var heading = SanaeWind.radial(view.right(), view.up(),
                        angle + r0 * (grain - .4) * 1.3);
                var side = zAxis.cross(heading);
                double star = 1.49;
                int a = (int)(255 * burst * firstFade);
                // The glow branch draws a larger star (2.6 by 2.02 against 1.49 by 1 in the solid
                // branch) at 75% of the scaled alpha.
                if (additiveGlow > 0) SanaeWind.sparkGlow(pose, out, vibrantGlow,
                        pos, heading.scale(length * 2.6),
                        side.scale(length * 2.02), zAxis, color, (int)(a * additiveGlow * .75));
                else SanaeWind.spark(pose, out, pos,
                        heading.scale(length * star), side.scale(length), color, a, zAxis);
                return;
            }
            double stretch = (.030 + .047 * grain) * Math.sqrt(size) * (1 - r0 * .68);
            int a = (int)(255 * Math.pow(1 - r0, 1.12) * firstFade);
            var point = radius.scale(.65).add(tangent.scale(1.18));
            // Removing the view-axis component keeps streaks flat to the camera; if the direction
            // lies along the view axis, the normalized result is zero and the next line falls back
            // to view right.
            point = point.subtract(zAxis.scale(point.dot(zAxis))).normalize();
            if (point.lengthSqr() < 1e-8) point = view.right();
            var crossAxis = zAxis.cross(point).scale(stretch * .74);
            // The tail trails behind the shard by 3.6 to 6.7 stretch lengths.
            Vec3 composedTail = pos.subtract(point.scale(stretch * (3.6 + grain * 3.1)));
            if (additiveGlow > 0) {
                Vec3 center = pos.lerp(composedTail, .32);
                SanaeWind.sparkGlow(pose, out, vibrantGlow,
                        center, point.scale(stretch * 4.45),
                        crossAxis.scale(2.75), zAxis, color,
                        (int)(a * additiveGlow * .67));
            } else {
                // Masking to the low 24 bits gives the tail vertex zero alpha, so the streak fades
                // out toward its end.
                int body = SoftGlow.tint(color, a), soft = color & 0xffffff;
                SanaeWind.quad(pose, out, pos.subtract(crossAxis),
                        pos.add(point.scale(stretch * 1.45)), pos.add(crossAxis),
                        composedTail, body, body, body, soft, zAxis);
            }
        });
    }

    // 着地面に広がる圧力波の円弧。近距離では二重波と外向きの裂け目を足す。
    private static void pressure(PoseStack.Pose pose, VertexConsumer out, boolean vibrantGlow,
            Vec3 r, SanaeBulletEntity.Frame plane, Vec3 normal, int seed, double spin,
            double size, double age, boolean scopedAdditiveGlow, double additiveGlow) {
        // With scoped glow there is a second, delayed ring and finer segmentation (11 arcs instead
        // of 7).
        int waves = scopedAdditiveGlow ? 2 : 1, segmentsPerWave = scopedAdditiveGlow ? 11 : 7;
        for (int wave = 0; wave < waves; wave++) {
            // Wave 0 spans 15 ticks from age 0; wave 1 starts 2.4 ticks later and lasts 18.
            double r0 = (age - wave * 2.4) / (15 + wave * 3);
            if (r0 < 0 || r0 >= 1) continue;
            // For wave 0 at age 6, r0 is .4, the ramp is 1 and .6^1.38 ≈ .494, giving alpha ≈ 126
            // at distance size * (.16 + .784 * 1.29).
            int alpha = (int)((wave == 0 ? 255 : 211) * Math.min(1, .65 + r0 * 6)
                    * Math.pow(1 - r0, 1.38));
            double distance = size * (.16 + push(r0) * (wave == 0 ? 1.29 : .96));
            for (int segment = 0; segment < segmentsPerWave; segment++) {
                double arcSeed = SanaeWind.noise(seed, 70 + segment * 7 + wave);
                double angle = spin + Math.PI * 2 / segmentsPerWave
                        * (segment + arcSeed * .16) + wave * .27;
                double width = size * (.059 + .078 * arcSeed)
                        * Math.pow(1 - r0, .75);
                // The first ring uses mint with a pearl arc every fourth segment; the second ring
                // is amber.
                int color = wave == 0 ? segment % 4 == 0 ? PEARL : MINT : AMBER;
                // The second ring is lifted slightly along the normal so it does not overlap the
                // first.
                var center = r.add(normal.scale(wave * .025));
                // Each arc covers 50% to 81% of its angular slot, which leaves seeded gaps between
                // arcs.
                double arcRadius = distance * (.94 + .11 * arcSeed),
                        span = (.50 + arcSeed * .31) * Math.PI * 2 / segmentsPerWave;
                if (additiveGlow > 0) SanaeWind.glowArc(pose, out, vibrantGlow,
                        center, plane.right(), plane.up(), normal, arcRadius,
                        width * 2.0, angle, span, color,
                        (int)(alpha * additiveGlow * .72), 4);
                else {
                    SanaeWind.arc(pose, out, vibrantGlow, center, plane.right(), plane.up(),
                            normal, arcRadius, width, angle, span, color, alpha, 4);
                    // Solid first-wave even segments also get a pearl ribbon from just inside the
                    // arc to beyond it, tapering to zero width and alpha.
                    if (scopedAdditiveGlow && wave == 0 && segment % 2 == 0) {
                        var radial = SanaeWind.radial(plane.right(), plane.up(), angle + .21);
                        Vec3 splitA = center.add(radial.scale(distance - width * .45));
                        Vec3 splitTip = center.add(radial.scale(distance
                                + width * (1.6 + arcSeed * 1.9)));
                        SanaeWind.ribbon(pose, out, vibrantGlow, splitA, splitTip,
                                radial.cross(normal).scale(width * .57), Vec3.ZERO,
                                normal, PEARL, alpha, 0, angle, angle + 1);
                    }
                }
            }
        }
    }

    // 径方向だけでなく法線側へも膨らませ、中心破片・床面リボンと分ける。位相を
    // 黄金角で回して少数の束が同じ方向を向くのを避け、各束はわずかに湾曲させる。
    private static void outwardFlares(PoseStack.Pose pose, VertexConsumer out, boolean vibrantGlow,
            int seed, Vec3 r, SanaeBulletEntity.Frame plane, Vec3 normal, double size,
            double age, int red, int violet) {
        // Six flares; indices 0 and 3 take violet, the others red.
        for (int i = 0; i < 6; i++) {
            double flareSeed = SanaeWind.noise(seed, i + 211);
            // Each flare has a seeded start delay of up to 2.4 ticks and lasts 7 to 12 ticks.
            double r0 = (age - flareSeed * 2.4) / (7 + flareSeed * 5);
            if (r0 < 0 || r0 >= 1) continue;
            var ray = SanaeWind.radial(plane.right(), plane.up(), i * GOLDEN_ANGLE + flareSeed);
            double reach = push(r0);
            var base = r.add(ray.scale(size * (.06 + .49 * reach)));
            var midpoint = base.add(ray.scale(size * (.07 + .26 * reach)))
                    .add(normal.scale(size * .17 * reach));
            var nextPoint = midpoint
                    .add(ray.scale(size * (.13 + .31 * reach) * flareSeed))
                    .add(normal.scale(size * (.14 + .42 * flareSeed) * reach));
            var tangent = ray.cross(normal).scale(size * (.02 + .035 * flareSeed)
                    * (1 - r0));
            int color = i % 3 == 0 ? violet : red;
            int opaque = (int)(194 * (1 - r0) * (1 - r0));
            // The inner ribbon fades in toward the midpoint and the outer one fades out toward the
            // tip, so the joint is fully opaque while the width tapers from the midpoint to
            // nothing.
            SanaeWind.ribbon(pose, out, vibrantGlow, base, midpoint, tangent.scale(.35),
                    tangent, normal, color, 0, opaque, i, i + .5);
            SanaeWind.ribbon(pose, out, vibrantGlow, midpoint, nextPoint, tangent,
                    Vec3.ZERO, normal, color, opaque, 0, i + .5, i + 1);
        }
    }

    // 視点に正対した霧の板を時間差で広げる。
    private static void dust(PoseStack.Pose pose, VertexConsumer out, SoftGlow.Billboard view, int seed,  Vec3 r,
            SanaeBulletEntity.Frame plane, Vec3 normal, double size, double age, int count,
            int rgb, boolean under, double firstFade) {
        // Clouds are emitted from the highest index down, so cloud 0 is written last.
        for (int i = count - 1; i >= 0; i--) {
            // Cloud i starts about 2 + .85i ticks in, plus a seeded delay of up to 1.45, and lasts
            // 12 to 17 ticks.
            double dustSeed = SanaeWind.noise(seed, 161 + i * 3), r0 = (age - 2 - i
                    * .85 - dustSeed * 1.45) / (12 + dustSeed * 5);
            if (r0 <= 0 || r0 >= 1) continue;
            double angle = i * GOLDEN_ANGLE + SanaeWind.noise(seed, 165 + i * 3) * Math.TAU;
            var radial = SanaeWind.radial(plane.right(), plane.up(), angle);
            Vec3 center = r.add(radial.scale(size * (.15 + dustSeed * .88) * push(r0)))
                    .add(normal.scale(size * (.05 + r0 * (under ? .14 : .31))));
            double width = size * (.14 + .18 * dustSeed + r0 * .25);
            // The quad is oriented to the view and turns slightly as it ages; ry is .56 of rx, so
            // each cloud is wider than it is tall.
            Vec3 rx = SanaeWind.radial(view.right(), view.up(),
                    angle + .23 * r0).scale(width * 1.38), ry = view.normal().cross(rx).scale(.56);
            // Peak alpha is at most 73, and it reaches zero at both ends of the cloud's life.
            int color = SoftGlow.tint(rgb, (int)(73
                * Math.min(1, r0 * 6) * (1 - r0) * (1 - r0) * firstFade));
            cloudVertex(pose, out, center.subtract(rx).subtract(ry), color, 0, 1, view.normal());
            cloudVertex(pose, out, center.add(rx).subtract(ry), color, 1, 1, view.normal());
            cloudVertex(pose, out, center.add(rx).add(ry), color, 1, 0, view.normal());
            cloudVertex(pose, out, center.subtract(rx).add(ry), color, 0, 0, view.normal());
        }
    }

    private static void cloudVertex(PoseStack.Pose pose, VertexConsumer out, Vec3 pos, int color,
            float u, float v, Vec3 z) {
        // 0xf000f0 is full block and sky light, so mist ignores world lighting.
        out.addVertex(pose, (float)pos.x, (float)pos.y, (float)pos.z).setColor(color)
            .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xf000f0)
            .setNormal(pose, (float)z.x, (float)z.y, (float)z.z);
    }

    // 持続時間に対する残り割合の二乗で減衰し、立ち上がりだけ短く補間する。
    private static double flashStrength(double age, double fade) {
        // The result is only used while age is below fade; for example, age 1 and fade 5 give .8²
        // * 1 = .64.
        double r = 1 - age / fade;
        return r * r * Math.min(1, .45 + age * 1.8);
    }

    /**
     * Cubic ease-out on a clamped fraction: push(.5) = 1 - .5³ = .875, and inputs outside 0 to 1
     * give 0 or 1.
     */
    private static double push(double r) { double rest = 1 - Math.clamp(r, 0, 1); return 1 - rest * rest * rest; }
}
