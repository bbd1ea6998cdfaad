/*
 * Builds and submits world-space quad meshes for a kuji effect: a field sphere, crossed blade
 * cuts, shock rings with sparks, and a square seal, each scattering photon particles while it
 * dissolves. The three entry points, field, burst and sigil, turn ticks and dissolve progress into
 * eased timing factors. Each picks a layer: one of this class's shader pipelines when SanaeWind
 * reports procedural materials, otherwise SanaeWind's solid layer or a textured translucent layer.
 * It then submits lambdas that write vertices, with queue.order setting the submission order among
 * them. Precomputed static sample tables, chosen by camera distance or quality, are shared by
 * every call.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.render.entity.SanaeWind;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.syrevel.relics.skill.SanaeKujiRules;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * World-space mesh geometry for Sanae's kuji effect: the surrounding field sphere, the sword cuts,
 * the shock rings that follow selected cuts, and the seal quad, each with its dissolving photons.
 */
final class SanaeKujiGeometry {
    /**
     * Full half-size of the seal quad; sigil grows the quad from 29% of this (about 0.70) up to
     * the full 2.42.
     */
    static final double SIGIL_RADIUS = 2.42D;
    static final double BURST_EXTENT = 8.8D;

    private static final Vec3 UP = new Vec3(0.0D, 1.0D, 0.0D);
    /**
     * Dotted with a photon direction in fieldPhotons; fogTint uses the same three coefficients, so
     * each field photon leaves from the spot where the fog is fading.
     */
    private static final Vec3 FIELD_DISSOLVE_PHASE = new Vec3(9.1D, 5.7D, 7.6D);
    private static final int BLUE = 0x85B7FF;
    private static final int ICE = 0xB5E7FF;
    private static final int WHITE = 0xF1F9FF;
    private static final int LAVENDER = 0xC5C4FC;
    /**
     * Each profile fires when ticks passes its strike value and centres its ring on the cross with
     * that same index, so geometry must be longer than a strike index while that shock is live.
     * The sign of turn sets the direction the ring banks and twists; span is the arc angle the
     * ring covers.
     */
    private static final ShockProfile[] SHOCKS = {
        new ShockProfile(0, 0.28D, 0.86D, 0.85D, 5.215043804959056D, 3.14D, 0x8CD5FF),
        new ShockProfile(3, 2.48D, 1.08D, 1.10D, 5.717698629533424D, 3.72D, 0xC1E9FF),
        new ShockProfile(6, 4.63D, 0.82D, -0.88D, 4.9637163926718735D, 3.23D, 0xB5B3FF)
    };

    /**
     * Ring lifetime in ticks: life = (ticks - strike) / 11.8, so the strike-3 ring is halfway
     * through at ticks 8.9.
     */
    private static final double SHOCK_LIFE = 11.8D;
    /**
     * Flattens the blade cross-section along the facing axis; blade divides normals by the same
     * factor so they stay perpendicular to the resulting ellipse.
     */
    private static final double BLADE_DEPTH = 0.82D;
    /**
     * Sections along the blade, then corners around it; the far profile is used when burst is
     * called without highQuality.
     */
    private static final BladeProfile BLADE_NEAR = bladeProfile(24, 12);
    private static final BladeProfile BLADE_FAR = bladeProfile(10, 8);
    /**
     * field reads these four at a time as quad corners, so each array's length must be a multiple
     * of four.
     */
    private static final Vec3[] SPHERE_NEAR = VfxBurst.sphere(32, 16);
    private static final Vec3[] SPHERE_FAR = VfxBurst.sphere(18, 10);
    /**
     * Fixed directions for up to 220 field photons; particleStep thins how many are drawn.
     */
    private static final Vec3[] PHOTON_POINTS = photonPoints(220);
    private static final Identifier SIGIL_TEXTURE = SyrevelRelics.id("textures/effect/sanae_kuji_sigils.png");

    /**
     * CUT is the only layer with no define flags, which makes it the mesh layer with face culling
     * and the depth-state flag on; the other layers turn both off.
     */
    private static final RenderType CUT = layer("cut", false, false);
    private static final RenderType FOG = layer("fog", false, false, "KUJI_FIELD");
    private static final RenderType SHOCK_RING = layer("shock_ring", false, true, "KUJI_SHOCK");
    private static final RenderType SIGIL = layer("sigil", true, false, "KUJI_SIGIL");
    private static final RenderType SIGIL_GLOW = layer("sigil_glow", true, true, "KUJI_SIGIL", "KUJI_SIGIL_GLOW");

    /**
     * Draws the sphere of radius scale as fog quads, then, once progress is non-negative, submits
     * a second pass of photons that fly off the surface.
     */
    static void field(
        final SubmitNodeCollector queue,
        final PoseStack pose,
        final SoftGlow.Billboard view,
        final double scale,
        final double ticks,
        final double progress,
        final double cameraDistance,
        final int particleStep
    ) {
        // A sphere this small draws nothing, photons included.
        if (scale < 0.08D) {
            return;
        }
        final boolean procedural = SanaeWind.usesProceduralMaterials();
        // Negative progress means the dissolve has not started; dissolve reaches 1.0 at
        // DISSOLVE_TICKS and is not clamped after that.
        final double dissolve = progress < 0.0D ? 0.0D : progress / SanaeKujiRules.DISSOLVE_TICKS;
        // Smooth 0-to-1 fade-in over the first 14 ticks; ticks 7 gives 0.5.
        final double reveal = ease(ticks / 14.0D);
        // Runs from 0 with the camera 0.73 outside the surface to 1 with it 0.73 inside; on the
        // surface it is 0.5. Only the procedural shader receives it.
        final double edge = ease((scale - cameraDistance + 0.73D) / 1.46D);
        // The denser sphere is used while the camera is less than 30 units beyond the surface.
        final Vec3[] samples = cameraDistance < scale + 30.0D ? SPHERE_NEAR : SPHERE_FAR;
        // Alpha up to 190 scaled by reveal; only the procedural path uses this constant tint.
        final int brightness = SoftGlow.tint(WHITE, (int) (190.0D * reveal));
        queue.submitCustomGeometry(pose, procedural ? FOG : SanaeWind.solidLayer(), (entry, buffer) -> {
            for (int index = 0; index < samples.length; index += 4) {
                final Vec3 first = samples[index];
                final Vec3 second = samples[index + 1];
                final Vec3 third = samples[index + 2];
                final Vec3 fourth = samples[index + 3];
                // The procedural path sends dissolve and edge in the UVs and leaves per-point
                // fading to the shader; the fallback computes a fogTint on the CPU for each
                // corner.
                if (procedural) {
                    fogVertex(entry, buffer, first, scale, brightness, dissolve, edge);
                    fogVertex(entry, buffer, second, scale, brightness, dissolve, edge);
                    fogVertex(entry, buffer, third, scale, brightness, dissolve, edge);
                    fogVertex(entry, buffer, fourth, scale, brightness, dissolve, edge);
                } else {
                    SanaeWind.quad(
                        entry,
                        buffer,
                        first.scale(scale),
                        second.scale(scale),
                        third.scale(scale),
                        fourth.scale(scale),
                        fogTint(first, ticks, reveal, dissolve),
                        fogTint(second, ticks, reveal, dissolve),
                        fogTint(third, ticks, reveal, dissolve),
                        fogTint(fourth, ticks, reveal, dissolve),
                        first
                    );
                }
            }
        });
        // Photons go in a separate ordered submission on the solid layer, whichever layer the fog
        // itself used.
        if (progress >= 0.0D) {
            queue.order(1).submitCustomGeometry(
                pose,
                SanaeWind.solidLayer(),
                (entry, buffer) -> fieldPhotons(entry, buffer, view, scale, progress, particleStep)
            );
        }
    }

    /**
     * Draws two crossed blades for each cross inside its ten-tick window, then the live shock
     * rings and the sparks thrown off them.
     */
    static void burst(
        final SubmitNodeCollector queue,
        final PoseStack pose,
        final SoftGlow.Billboard view,
        final Vec3 right,
        final SanaeKujiRules.Cross[] geometry,
        final double armSize,
        final double ticks,
        final double alpha,
        final boolean highQuality,
        final int particleStep
    ) {
        // Skips every submission once the overall fade is nearly invisible.
        if (alpha < 0.005D) {
            return;
        }
        final boolean procedural = SanaeWind.usesProceduralMaterials();
        // Depth axis perpendicular to right and world up; with right = (1,0,0), normal is (0,0,1).
        final Vec3 normal = right.cross(UP);
        final BladeProfile blade = highQuality ? BLADE_NEAR : BLADE_FAR;
        queue.order(1).submitCustomGeometry(
            pose,
            procedural ? CUT : SanaeWind.solidLayer(),
            (entry, buffer) -> crosses(entry, buffer, procedural, right, normal, geometry, armSize, ticks, alpha, blade)
        );
        // Shock state is computed once outside the lambdas, so the ring pass and the star pass use
        // identical centres, radii and fades.
        final ArrayList<Shock> shocks = shocks(right, normal, geometry, armSize, ticks, alpha);
        if (shocks.isEmpty()) {
            return;
        }
        // Arc segments per ring; more segments give a smoother curve.
        final int segments = highQuality ? 40 : 24;
        // Rings and their stars are submitted at order 0, the blades at order 1.
        queue.order(0).submitCustomGeometry(
            pose,
            procedural ? SHOCK_RING : SanaeWind.solidLayer(),
            (entry, buffer) -> {
                for (final Shock shock : shocks) {
                    shockRing(entry, buffer, procedural, shock, segments);
                }
            }
        );
        queue.order(0).submitCustomGeometry(
            pose,
            SanaeWind.solidLayer(),
            (entry, buffer) -> {
                for (final Shock shock : shocks) {
                    shockStars(entry, buffer, view, shock, armSize, highQuality ? 15 : 8, particleStep);
                }
            }
        );
    }

    /**
     * Draws the seal quad, an optional additive glow copy, and seal photons once progress is
     * non-negative.
     */
    static void sigil(
        final SubmitNodeCollector queue,
        final PoseStack pose,
        final SoftGlow.Billboard view,
        final Vec3 right,
        final double ticks,
        final double progress,
        final double cameraDistance,
        final int particleStep
    ) {
        // Growth over 34 ticks; the same curve drives sealVerticalOffset, so the seal rises as it
        // grows.
        final double appear = ease(ticks / 34.0D);
        final double radius = SIGIL_RADIUS * (0.29D + 0.71D * appear);
        final double dissolve = progress < 0.0D ? 0.0D : progress / SanaeKujiRules.DISSOLVE_TICKS;
        // Ignition over 7 ticks; ease stays below 0.004 until about ticks 0.26, so nothing at all
        // is drawn before then.
        final double ignite = ease(ticks / 7.0D);
        if (ignite < 0.004D) {
            return;
        }
        final boolean procedural = SanaeWind.usesProceduralMaterials();
        if (procedural) {
            // Packs three 0-255 factors into the colour bytes for the shader: ignite in the top
            // byte, ticks/40 (clamped) in the next, clamped dissolve in the third, and zero in the
            // lowest.
            final int tint = (int) (ignite * 255.0D) << 24
                | (int) (Math.min(1.0D, ticks / 40.0D) * 255.0D) << 16
                | (int) (Math.min(1.0D, dissolve) * 255.0D) << 8;
            queue.order(1).submitCustomGeometry(pose, SIGIL, (entry, buffer) -> sealQuad(entry, buffer, right, radius, tint, true));
            // The additive glow pass is added only within 54 units of the camera and when
            // SanaeWind reports soft glow.
            if (cameraDistance < 54.0D && SanaeWind.hasSoftGlow()) {
                queue.submitCustomGeometry(
                    pose,
                    SIGIL_GLOW,
                    (entry, buffer) -> sealQuad(entry, buffer, right, radius, tint, true)
                );
            }
        } else {
            // The fallback folds everything into alpha: with ignite and appear at 1 and dissolve
            // 0.5, ease gives 0.5 and the alpha is 115.
            final int tint = SoftGlow.tint(WHITE, (int) (230.0D * ignite * appear * (1.0D - ease(dissolve))));
            queue.order(1).submitCustomGeometry(
                pose,
                EffectRenderLayers.translucent(SIGIL_TEXTURE),
                (entry, buffer) -> sealQuad(entry, buffer, right, radius, tint, false)
            );
        }
        // Seal photons are submitted at order 2, after the seal quad at order 1.
        if (progress >= 0.0D) {
            queue.order(2).submitCustomGeometry(
                pose,
                SanaeWind.solidLayer(),
                (entry, buffer) -> sealPhotons(entry, buffer, right, view, radius, progress, particleStep)
            );
        }
    }

    /**
     * Rises from -0.74 at tick 0 to 0.56 from tick 34 on, on the same curve as the seal's growth.
     */
    static double sealVerticalOffset(final double ticks) {
        return 1.3D * ease(ticks / 34.0D) - 0.74D;
    }

    /**
     * Maps a cross's right, up and depth values, each scaled by armSize, onto the camera right,
     * world up and depth axes.
     */
    private static Vec3 crossCenter(
        final SanaeKujiRules.Cross slash,
        final Vec3 right,
        final Vec3 normal,
        final double armSize
    ) {
        return right.scale(slash.right() * armSize)
            .add(0.0D, slash.up() * armSize, 0.0D)
            .add(normal.scale(slash.depth() * armSize));
    }

    /**
     * Cross i starts at tick i and lives ten ticks; each visible cross emits two perpendicular
     * blades.
     */
    private static void crosses(
        final PoseStack.Pose entry,
        final VertexConsumer buffer,
        final boolean procedural,
        final Vec3 right,
        final Vec3 normal,
        final SanaeKujiRules.Cross[] geometry,
        final double armSize,
        final double ticks,
        final double alpha,
        final BladeProfile blade
    ) {
        for (int index = 0; index < geometry.length; index++) {
            final double age = ticks - index;
            if (age < 0.0D || age >= 10.0D) {
                continue;
            }
            final SanaeKujiRules.Cross slash = geometry[index];
            final Vec3 center = crossCenter(slash, right, normal, armSize);
            // Rotates right and world up within their plane, using the cosine and sine the Cross
            // supplies, to give the cut's own axes.
            final Vec3 cutRight = right.scale(slash.cosine()).add(0.0D, slash.sine(), 0.0D);
            final Vec3 cutUp = right.scale(-slash.sine()).add(0.0D, slash.cosine(), 0.0D);
            // Reveal is 0.145 at age 0 and reaches 1 at age 0.38.
            final double reveal = ease((age + 0.12D) / 0.50D);
            // Stays 1 until age 0.4, then falls linearly to 0 at age 10.
            final double flow = 1.0D - Math.clamp((age - 0.40D) / 9.60D, 0.0D, 1.0D);
            // The blade thins as flow drops: at age 5.2, flow is 0.5 and 0.5^1.22 is about 0.43 of
            // the full chord.
            final double chord = armSize * reveal * Math.pow(flow, 1.22D);
            final double length = SanaeKujiRules.BLADE_LENGTH * armSize;
            // Starts at 28% and builds with reveal, then eases out between age 7.1 and 10.
            final double opacity = (0.28D + 0.72D * reveal) * (1.0D - ease((age - 7.1D) / 2.9D)) * alpha;
            // Skips blades too thin or faint to matter, so their vertices are never written.
            if (chord < 0.005D || opacity < 0.015D) {
                continue;
            }
            // The second blade swaps the along and aside axes and flips facing, which crosses it
            // with the first; it has a slightly narrower width and a twist offset so the two
            // patterns differ.
            blade(entry, buffer, procedural, center, cutRight, cutUp, normal, length, chord * 0.171D, opacity, index * 0.67D, blade);
            blade(entry, buffer, procedural, center, cutUp, cutRight, normal.scale(-1.0D), length, chord * 0.164D, opacity, index * 0.67D + 2.84D, blade);
        }
    }

    /**
     * Builds a Shock for each profile whose life lies strictly between 0 and 1 and whose fade is
     * visible; the list may be empty.
     */
    private static ArrayList<Shock> shocks(
        final Vec3 right,
        final Vec3 normal,
        final SanaeKujiRules.Cross[] geometry,
        final double armSize,
        final double ticks,
        final double alpha
    ) {
        final ArrayList<Shock> rings = new ArrayList<>(SHOCKS.length);
        for (final ShockProfile profile : SHOCKS) {
            final double life = (ticks - profile.strike) / SHOCK_LIFE;
            if (life <= 0.0D || life >= 1.0D) {
                continue;
            }
            // The attack is fast, reaching full at life 1/17 (about 0.7 tick), and is followed by
            // a (1 - life)^1.32 decay.
            final double fade = ease(life * 17.0D) * Math.pow(1.0D - life, 1.32D) * alpha;
            if (fade < 0.009D) {
                continue;
            }
            final double growth = 1.0D - life;
            // Ease-out cubic: at life 0.5 burst is 0.875, so a reach of 3.14 gives radius =
            // armSize * 3.04.
            final double burst = 1.0D - growth * growth * growth;
            final double radius = armSize * (0.29D + profile.reach * burst);
            // Width is capped at 49% of the radius, so the early, small ring never overlaps its
            // own centre.
            final double width = Math.min(radius * 0.49D, armSize * (0.52D - 0.10D * life));
            final SanaeKujiRules.Cross slash = geometry[profile.strike];
            final Vec3 cutRight = right.scale(slash.cosine()).add(0.0D, slash.sine(), 0.0D);
            final Vec3 cutUp = right.scale(-slash.sine()).add(0.0D, slash.cosine(), 0.0D);
            final double phase = profile.phase + life * profile.turn;
            final double plane = profile.tilt + 0.19D * Math.sin(phase * 1.5D);
            // planeRight rotates the cut's right axis toward its up axis by phase. slip lies in
            // the cut plane perpendicular to it, and planeUp tilts slip toward the depth normal by
            // the wobbling tilt angle.
            final Vec3 planeRight = cutRight.scale(Math.cos(phase)).add(cutUp.scale(Math.sin(phase)));
            final Vec3 slip = normal.cross(planeRight);
            final Vec3 planeUp = slip.scale(Math.cos(plane)).add(normal.scale(Math.sin(plane)));
            // The centre drifts along slip and swings along the depth normal as the burst grows.
            final Vec3 center = crossCenter(slash, right, normal, armSize)
                .add(slip.scale(armSize * burst * 0.32D))
                .add(normal.scale(armSize * burst * 0.55D * Math.sin(phase + profile.phase)));
            // The stored rotation advances 1.8 times faster than the plane phase, and the ring
            // normal is planeRight cross planeUp.
            rings.add(new Shock(center, planeRight, planeUp, planeRight.cross(planeUp), radius, width, profile.phase + life * profile.turn * 1.8D, life, fade, profile));
        }
        return rings;
    }

    /**
     * Sweeps u from 0 to 1 along the arc, emitting one quad per segment between the previous and
     * current cross-sections.
     */
    private static void shockRing(
        final PoseStack.Pose entry,
        final VertexConsumer buffer,
        final boolean procedural,
        final Shock shock,
        final int segments
    ) {
        final int base = shock.profile.color;
        final int alpha = (int) (255.0D * shock.fade);
        final int tint = SoftGlow.tint(base, alpha);
        ShockPoint previous = shockPoint(shock, 0.0D);
        double previousU = 0.0D;
        for (int segment = 1; segment <= segments; segment++) {
            final double u = segment / (double) segments;
            final ShockPoint current = shockPoint(shock, u);
            // Procedural quads carry U along the arc and V of -1 and 1 across the width for the
            // shader; the fallback uses SanaeWind.ribbon with CPU colour and tapered ends.
            if (procedural) {
                vertex(entry, buffer, previous.center.subtract(previous.side), previous.normal, tint, previousU, -1.0D);
                vertex(entry, buffer, current.center.subtract(current.side), current.normal, tint, u, -1.0D);
                vertex(entry, buffer, current.center.add(current.side), current.normal, tint, u, 1.0D);
                vertex(entry, buffer, previous.center.add(previous.side), previous.normal, tint, previousU, 1.0D);
            } else {
                // Streak oscillates between 0.28 and 0.82 three times around the arc and slides as
                // life advances.
                final double streak = 0.55D + 0.27D * Math.sin(u * Math.PI * 2.0D * 3.0D - shock.life * 14.0D + shock.profile.phase);
                SanaeWind.ribbon(
                    entry,
                    buffer,
                    false,
                    previous.center,
                    current.center,
                    previous.side,
                    current.side,
                    previous.normal,
                    mix(base, WHITE, streak),
                    shockEndAlpha(previousU, alpha),
                    shockEndAlpha(u, alpha),
                    previousU,
                    u
                );
            }
            // Carrying the current section forward makes adjacent quads share edges, with no gaps.
            previous = current;
            previousU = u;
        }
    }

    /**
     * Fades the first and last 13% of the arc: u = 0.065 gives half alpha, and anything from 0.13
     * to 0.87 keeps full alpha.
     */
    private static int shockEndAlpha(final double u, final int alpha) {
        return (int) (alpha * ease(u / 0.13D) * ease((1.0D - u) / 0.13D));
    }

    /**
     * Computes one cross-section of the ring at arc position u: centreline point, half-width side
     * vector and surface normal.
     */
    private static ShockPoint shockPoint(final Shock shock, final double u) {
        final Vec3 radial = shockRadial(shock, u);
        final double bend = Math.sin(Math.PI * u);
        final double turn = Math.signum(shock.profile.turn);
        // The side vector twists from radial toward the ring normal across the arc, by about
        // -1.125 to +1.125 radians plus a small wobble; the sign follows turn.
        final double embedding = turn * (2.25D * (u - 0.5D) + 0.31D * Math.sin(u * Math.PI * 2.0D + shock.rotation));
        // Width drops to 8% at the arc ends and is full in the middle, where bend = 1.
        final double width = shock.halfWidth * (0.08D + 0.92D * Math.pow(bend, 0.59D));
        final Vec3 side = radial.scale(Math.cos(embedding)).add(shock.normal.scale(Math.sin(embedding)));
        final Vec3 tangent = shock.normal.cross(radial);
        return new ShockPoint(shockCenter(shock, radial, u, bend), side.scale(width), side.cross(tangent));
    }

    /**
     * The arc is centred on rotation: u = 0 is at rotation - span/2, and u = 1 at rotation +
     * span/2.
     */
    private static Vec3 shockRadial(final Shock shock, final double u) {
        return SanaeWind.radial(shock.right, shock.up, shock.rotation + (u - 0.5D) * shock.profile.span);
    }

    private static Vec3 shockCenter(final Shock shock, final Vec3 radial, final double u, final double bend) {
        // Banks the centreline along the ring normal, lifting the middle and leaning one end up
        // and the other down, depending on the sign of turn.
        final double bank = shock.halfWidth * (0.38D * bend + 0.92D * (u - 0.5D) * Math.signum(shock.profile.turn));
        return shock.center
            .add(radial.scale(shock.radius + shock.halfWidth * 0.27D * bend))
            .add(shock.normal.scale(bank));
    }

    /**
     * Spreads up to maximum sparks along the arc; particleStep must be positive, and with step 2
     * and maximum 15 it draws indices 0, 2, …, 14, eight sparks.
     */
    private static void shockStars(
        final PoseStack.Pose entry,
        final VertexConsumer buffer,
        final SoftGlow.Billboard view,
        final Shock shock,
        final double armSize,
        final int maximum,
        final int particleStep
    ) {
        for (int i = 0; i < maximum; i += particleStep) {
            // Each spark sits in its own slot, jittered by up to 0.33 of a slot width.
            final double u = (i + 0.5D + 0.33D * Math.sin(i * 17 + shock.rotation)) / maximum;
            final Vec3 radial = shockRadial(shock, u);
            // Sparks drift outward with life at four speeds chosen by i % 4.
            final double leave = armSize * (0.07D + (0.32D + (i % 4) * 0.07D) * shock.life);
            final Vec3 position = shockCenter(shock, radial, u, Math.sin(Math.PI * u)).add(radial.scale(leave));
            final double size = armSize * (0.050D + (i % 4) * 0.024D) * (1.0D - 0.42D * shock.life);
            // Multiples of 5 come first, so i = 0 and i = 15 are lavender, while i = 3, 6 and 9
            // are ice.
            final int color = i % 5 == 0 ? LAVENDER : i % 3 == 0 ? ICE : WHITE;
            // Alpha swings between 153 and 201 before fade scales it.
            final int alpha = (int) ((177.0D + 24.0D * Math.sin(i * 7 + shock.life * 15.0D)) * shock.fade);
            SanaeWind.spark(entry, buffer, position, view.right().scale(size), view.up().scale(size * 1.4D), color, alpha, view.normal(), 0.15D);
        }
    }

    /**
     * Builds a tube from center - along*length to center + along*length, with an elliptical
     * cross-section in the aside/facing plane and a per-section radius from the profile.
     */
    private static void blade(
        final PoseStack.Pose entry,
        final VertexConsumer buffer,
        final boolean procedural,
        final Vec3 center,
        final Vec3 along,
        final Vec3 aside,
        final Vec3 facing,
        final double length,
        final double width,
        final double alpha,
        final double twist,
        final BladeProfile profile
    ) {
        final int corners = profile.circle.length;
        final int sections = profile.radii.length - 1;
        final Vec3[] edge = new Vec3[corners];
        final Vec3[] edgeNormal = new Vec3[corners];
        for (int corner = 0; corner < corners; corner++) {
            final Vec3 point = profile.circle[corner];
            final Vec3 x = aside.scale(point.x);
            final Vec3 y = facing.scale(point.y);
            // Edge points are stretched only by BLADE_DEPTH; the radius is applied later per
            // section in bladeVertex.
            edge[corner] = x.add(y.scale(BLADE_DEPTH));
            edgeNormal[corner] = x.add(y.scale(1.0D / BLADE_DEPTH)).normalize();
        }
        // The first ring always has radius 0 and zero alpha, so the blade starts at a sharp point;
        // radii[0] is never read.
        Vec3 previous = center.subtract(along.scale(length));
        double previousRadius = 0.0D;
        double previousU = 0.0D;
        int previousColor = bladeTint(0.0D, twist, 0.0D, alpha, procedural);
        for (int step = 1; step <= sections; step++) {
            final double u = step / (double) sections;
            // 2u - 1 maps u = 0.5 to the centre and u = 1 to the far tip.
            final Vec3 current = center.add(along.scale(length * (2.0D * u - 1.0D)));
            final double radius = width * profile.radii[step];
            final int currentColor = bladeTint(u, twist, profile.tipOpacity[step], alpha, procedural);
            for (int corner = 0; corner < corners; corner++) {
                final int next = (corner + 1) % corners;
                // V runs from twist to twist + 1 around the blade without wrapping, so the closing
                // quad keeps a continuous texture coordinate.
                final double aCurrent = twist + corner / (double) corners;
                final double bCurrent = twist + (corner + 1.0D) / corners;
                bladeVertex(entry, buffer, procedural, previous, edge[corner], previousRadius, edgeNormal[corner], previousColor, previousU, aCurrent);
                bladeVertex(entry, buffer, procedural, previous, edge[next], previousRadius, edgeNormal[next], previousColor, previousU, bCurrent);
                bladeVertex(entry, buffer, procedural, current, edge[next], radius, edgeNormal[next], currentColor, u, bCurrent);
                bladeVertex(entry, buffer, procedural, current, edge[corner], radius, edgeNormal[corner], currentColor, u, aCurrent);
            }
            previous = current;
            previousRadius = radius;
            previousU = u;
            previousColor = currentColor;
        }
    }

    /**
     * Offsets the section centre by edge * radius, and writes UVs for the procedural shader or a
     * fixed UV with full brightness and no overlay for the solid fallback.
     */
    private static void bladeVertex(
        final PoseStack.Pose entry,
        final VertexConsumer buffer,
        final boolean procedural,
        final Vec3 center,
        final Vec3 edge,
        final double radius,
        final Vec3 normal,
        final int color,
        final double u,
        final double v
    ) {
        final var vertex = buffer
            .addVertex(
                entry,
                (float) (center.x + edge.x * radius),
                (float) (center.y + edge.y * radius),
                (float) (center.z + edge.z * radius)
            )
            .setColor(color);
        if (procedural) {
            vertex.setUv((float) u, (float) v);
        } else {
            vertex.setUv(0.5F, 0.5F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT);
        }
        vertex.setNormal(entry, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static int bladeTint(
        final double u,
        final double twist,
        final double tipOpacity,
        final double alpha,
        final boolean procedural
    ) {
        // Procedural blades stay white and carry only alpha, leaving the colour to the shader.
        int rgb = WHITE;
        if (!procedural) {
            final double inward = 0.53D + 0.38D * Math.sin(u * 29.0D + twist);
            final double magnesium = 0.5D + 0.5D * Math.sin(u * 61.0D + twist);
            rgb = mix(BLUE, ICE, inward);
            // Whitening grows with tip opacity, so the blade's middle reads brighter than its
            // tips.
            rgb = mix(rgb, WHITE, tipOpacity * (0.15D + 0.49D * magnesium * magnesium));
        }
        // Alpha is 253 * tipOpacity * alpha, reaching zero at the tips because tipOpacity does.
        return SoftGlow.tint(rgb, (int) (253.0D * tipOpacity * alpha));
    }

    /**
     * Precomputes width and opacity curves indexed by section step; t is the distance from the
     * blade's middle, 0 at the centre and 1 at either tip.
     */
    private static BladeProfile bladeProfile(final int sections, final int corners) {
        final double[] radii = new double[sections + 1];
        final double[] tips = new double[sections + 1];
        for (int step = 0; step <= sections; step++) {
            final double t = Math.abs(2.0D * step / sections - 1.0D);
            final double s = 1.0D - t;
            final double s2 = t * t;
            final double s3 = s * s;
            // Gives 1 at the centre and 0 at both tips; at sections 24, step 6 has t = 0.5 and a
            // radius of about 0.30.
            radii[step] = s3 * s3 * (s + 4.7D * t)
                + 3.1D * s3 * s * s2
                + 0.9D * s3 * s2 * t
                + 0.04D * s * s2 * s2;
            // Gives 1 at the centre and 0 at the tips, rising steeply: t = 0.9 gives about 0.64.
            tips[step] = Math.pow(1.0D - s2, 0.27D);
        }
        return new BladeProfile(ringSamples(corners), radii, tips);
    }

    /**
     * Evenly spaced unit points on a circle in the xy plane; blade maps x to aside and y to
     * facing.
     */
    private static Vec3[] ringSamples(final int corners) {
        final Vec3[] result = new Vec3[corners];
        for (int index = 0; index < corners; index++) {
            final double angle = index * Math.PI * 2.0D / corners;
            result[index] = new Vec3(Math.cos(angle), Math.sin(angle), 0.0D);
        }
        return result;
    }

    /**
     * Square of half-size radius spanning camera right and world up around the pose origin, with
     * signed corner coordinates of ±1.
     */
    private static void sealQuad(
        final PoseStack.Pose entry,
        final VertexConsumer buffer,
        final Vec3 right,
        final double radius,
        final int tint,
        final boolean procedural
    ) {
        final Vec3 x = right.scale(radius);
        final Vec3 y = UP.scale(radius);
        final Vec3 normal = right.cross(UP);
        sealVertex(entry, buffer, x.scale(-1.0D).subtract(y), normal, tint, -1.0F, -1.0F, procedural);
        sealVertex(entry, buffer, x.subtract(y), normal, tint, 1.0F, -1.0F, procedural);
        sealVertex(entry, buffer, x.add(y), normal, tint, 1.0F, 1.0F, procedural);
        sealVertex(entry, buffer, y.subtract(x), normal, tint, -1.0F, 1.0F, procedural);
    }

    /**
     * The procedural path passes the signed corners straight through; the fallback maps them to
     * 0..1 texture coordinates, flipping V so the top edge samples v = 0.
     */
    private static void sealVertex(
        final PoseStack.Pose entry,
        final VertexConsumer buffer,
        final Vec3 point,
        final Vec3 normal,
        final int tint,
        final float signedU,
        final float signedV,
        final boolean procedural
    ) {
        if (procedural) {
            vertex(entry, buffer, point, normal, tint, signedU, signedV);
            return;
        }
        buffer.addVertex(entry, (float) point.x, (float) point.y, (float) point.z)
            .setColor(tint)
            .setUv(signedU * 0.5F + 0.5F, 0.5F - signedV * 0.5F)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(LightTexture.FULL_BRIGHT)
            .setNormal(entry, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * Each direction gets a dissolve threshold in the same form as fogTint, and its photon lives 8
     * to 14 ticks, chosen by index % 7.
     */
    private static void fieldPhotons(
        final PoseStack.Pose entry,
        final VertexConsumer buffer,
        final SoftGlow.Billboard view,
        final double radius,
        final double progress,
        final int particleStep
    ) {
        for (int index = 0; index < PHOTON_POINTS.length; index += particleStep) {
            final Vec3 direction = PHOTON_POINTS[index];
            final double threshold = 0.48D + 0.22D * direction.y
                + 0.16D * Math.sin(direction.dot(FIELD_DISSOLVE_PHASE));
            // Starts at progress = (threshold - 0.04) * DISSOLVE_TICKS; a threshold of 0.5 starts
            // at 0.46 * DISSOLVE_TICKS.
            final double local = (progress - (threshold - 0.04D) * SanaeKujiRules.DISSOLVE_TICKS) / (8 + index % 7);
            if (local < 0.0D || local >= 1.0D) {
                continue;
            }
            final double fly = ease(local);
            // Photons grow slightly with the sphere radius and shrink by up to 48% as they fly.
            final double size = (0.026D + (index % 7) * 0.009D + radius * 0.00230D) * (1.0D - 0.48D * fly);
            final Vec3 side = direction.cross(UP);
            // Moves outward by 0.40 + 0.081 * radius, swirls sideways along direction cross UP,
            // and rises 0.39 by the end.
            final Vec3 position = direction.scale(radius + (0.40D + radius * 0.081D) * fly)
                .add(side.scale(Math.sin(fly * 2.4D + index * 0.47D) * fly * 0.79D))
                .add(0.0D, 0.39D * fly, 0.0D);
            photon(entry, buffer, view, position, size, local, index);
        }
    }

    /**
     * Scatters 84 candidate photons over the seal disc, on five radius bands chosen by index % 5,
     * each living 7 to 11 ticks after its local threshold.
     */
    private static void sealPhotons(
        final PoseStack.Pose entry,
        final VertexConsumer buffer,
        final Vec3 right,
        final SoftGlow.Billboard view,
        final double radius,
        final double progress,
        final int particleStep
    ) {
        for (int index = 0; index < 84; index += particleStep) {
            final double angle = index * 2.39996323D;
            // Fractions of the seal radius; 0.943 keeps the outermost band just inside the quad's
            // edge.
            final double scattered = switch (index % 5) {
                case 0 -> 0.286D;
                case 1 -> 0.454D;
                case 2 -> 0.666D;
                case 3 -> 0.886D;
                default -> 0.943D;
            };
            final double x = Math.sin(angle) * scattered;
            final double y = Math.cos(angle) * scattered;
            final double threshold = 0.52D + 0.24D * y + 0.15D * Math.sin(11.3D * x + 7.8D * y);
            final double local = (progress - (threshold - 0.04D) * SanaeKujiRules.DISSOLVE_TICKS) / (7.0D + index % 5);
            if (local < 0.0D || local >= 1.0D) {
                continue;
            }
            // Outward travel reaches 0.25 to 0.64 units by the end, set by index % 4.
            final double fly = ease(local) * (0.25D + (index % 4) * 0.13D);
            // Photons stay in the seal's plane apart from a small offset along its normal, and
            // rise 0.18 over their life.
            final Vec3 position = right.scale(x * (radius + fly))
                .add(0.0D, y * (radius + fly) + 0.18D * local, 0.0D)
                .add(right.cross(UP).scale(0.10D * Math.sin(index * 2.13D) * fly));
            photon(entry, buffer, view, position, 0.022D + (index % 5) * 0.010D, local, index);
        }
    }

    /**
     * Alpha follows sin(π·life) damped toward the end: at life 0.5 it is about 154, and it returns
     * to 0 at both ends.
     */
    private static void photon(
        final PoseStack.Pose entry,
        final VertexConsumer buffer,
        final SoftGlow.Billboard view,
        final Vec3 position,
        final double size,
        final double life,
        final int index
    ) {
        final int alpha = (int) (216.0D * Math.sin(Math.PI * life) * (1.0D - 0.57D * life));
        final int color = index % 6 == 0 ? LAVENDER : index % 3 == 0 ? BLUE : WHITE;
        // Every fifth index is a taller spark; the others are narrower shards.
        if (index % 5 == 0) {
            SanaeWind.spark(entry, buffer, position, view.right().scale(size), view.up().scale(size * 1.72D), color, alpha, view.normal());
        } else {
            SanaeWind.shard(entry, buffer, position, view.right().scale(size * 0.66D), view.up().scale(size), color, alpha, view.normal());
        }
    }

    /**
     * Unit vector from longitude and latitude, with y as the vertical axis.
     */
    private static Vec3 globe(final double longitude, final double latitude) {
        return new Vec3(
            Math.cos(longitude) * Math.cos(latitude),
            Math.sin(latitude),
            Math.sin(longitude) * Math.cos(latitude)
        );
    }

    private static Vec3[] photonPoints(final int count) {
        final Vec3[] result = new Vec3[count];
        for (int index = 0; index < count; index++) {
            final double longitude = index * 2.39996323D;
            // Heights are evenly spaced in (-1, 1), for example index 0 of 220 gives y ≈ -0.995,
            // so points spread evenly over the sphere's area.
            final double latitude = Math.asin((index + 0.5D) * 2.0D / count - 1.0D);
            result[index] = globe(longitude, latitude);
        }
        return result;
    }

    /**
     * The sample direction doubles as the normal; dissolve and edge ride in the UVs for the
     * procedural shader.
     */
    private static void fogVertex(
        final PoseStack.Pose entry,
        final VertexConsumer buffer,
        final Vec3 direction,
        final double scale,
        final int tint,
        final double dissolve,
        final double edge
    ) {
        vertex(entry, buffer, direction.scale(scale), direction, tint, dissolve, edge);
    }

    /**
     * Animated vein pattern times a per-point fade: a threshold of 0.5 stays fully present until
     * dissolve 0.395 and is gone by 0.65.
     */
    private static int fogTint(
        final Vec3 direction,
        final double ticks,
        final double reveal,
        final double dissolve
    ) {
        final double veins = 0.5D + 0.5D * Math.sin(direction.x * 9.0D + direction.y * 5.0D
            + Math.sin(direction.z * 7.0D - ticks * 0.056D));
        final double threshold = 0.48D + 0.22D * direction.y
            + 0.16D * Math.sin(direction.x * 9.1D + direction.y * 5.7D + direction.z * 7.6D);
        final double present = 1.0D - SanaeKujiGeometry.ease((dissolve - threshold + 0.105D) / 0.255D);
        final int rgb = mix(BLUE, WHITE, veins);
        // Base alpha ranges from 17 to 87 with the veins, scaled by presence and reveal.
        return SoftGlow.tint(rgb, (int) ((17.0D + 70.0D * veins) * present * reveal));
    }

    /**
     * Writes position, UV, colour and normal, the fields of the POSITION_TEX_COLOR_NORMAL format
     * the custom pipelines declare.
     */
    private static void vertex(
        final PoseStack.Pose entry,
        final VertexConsumer buffer,
        final Vec3 position,
        final Vec3 normal,
        final int tint,
        final double dissolve,
        final double edge
    ) {
        buffer
            .addVertex(entry, (float) position.x, (float) position.y, (float) position.z)
            .setUv((float) dissolve, (float) edge)
            .setColor(tint)
            .setNormal(entry, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static int mix(final int from, final int to, final double raw) {
        return HisouElectricStyle.mix(from, to, raw);
    }

    /**
     * Clamped smoothstep: 0.25 gives 0.15625, and anything at or beyond the ends gives exactly 0
     * or 1.
     */
    private static double ease(final double raw) {
        final double t = Math.clamp(raw, 0.0D, 1.0D);
        return t * t * (3.0D - 2.0D * t);
    }

    /**
     * Builds one render type per call on the shared kuji shader; the define flags select the
     * shader variant, sigil adds and binds the sigil texture sampler, and additive switches the
     * blend.
     */
    private static RenderType layer(
        final String name,
        final boolean sigil,
        final boolean additive,
        final String... defineFlags
    ) {
        final Identifier shader = SyrevelRelics.id("core/sanae_kuji_world");
        // Only a layer with no flags writes through the depth-state flag and culls faces.
        final boolean meshLayer = defineFlags.length == 0;
        final RenderPipeline.Builder pipeline = RenderPipeline.builder()
            .withLocation(SyrevelRelics.id("pipeline/sanae_kuji_" + name))
            .withVertexShader(shader)
            .withFragmentShader(shader)
            .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
            .withUniform("Projection", UniformType.UNIFORM_BUFFER)
            .withUniform("Globals", UniformType.UNIFORM_BUFFER)
            .withVertexFormat(
                DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL,
                VertexFormat.Mode.QUADS
            )
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, meshLayer))
            .withCull(meshLayer)
            .withColorTargetState(new ColorTargetState(additive
                ? new BlendFunction(
                    SourceFactor.SRC_ALPHA,
                    DestFactor.ONE,
                    SourceFactor.ZERO,
                    DestFactor.ONE
                )
                : BlendFunction.TRANSLUCENT));
        for (final String flag : defineFlags) {
            pipeline.withShaderDefine(flag);
        }
        if (sigil) {
            pipeline.withSampler("Sampler0");
        }
        // The built pipeline is registered first, and the render setup is then created from the
        // registered pipeline.
        final RenderSetup.RenderSetupBuilder setup = RenderSetup.builder(
            SupernovaPipelineInvoker.registerCosmos(pipeline.build())
        );
        if (sigil) {
            setup.withTexture("Sampler0", SIGIL_TEXTURE);
        }
        return WorldEffectTransparency.irisLayer(SupernovaRenderTypeInvoker.createCosmos(
            "syrevel_sanae_kuji_" + name,
            setup.createRenderSetup()
        ));
    }

    /**
     * Holds only static state and helpers, so it is never instantiated.
     */
    private SanaeKujiGeometry() {
    }

    /**
     * One ring's state for the current frame: its basis vectors, radius, half-width, spin, life
     * and fade, alongside the profile it came from.
     */
    private record Shock(
        Vec3 center,
        Vec3 right,
        Vec3 up,
        Vec3 normal,
        double radius,
        double halfWidth,
        double rotation,
        double life,
        double fade,
        ShockProfile profile
    ) {
    }

    /**
     * Centreline point, half-width side vector and surface normal at one arc position.
     */
    private record ShockPoint(Vec3 center, Vec3 side, Vec3 normal) {
    }

    /**
     * Fixed per-ring constants: strike gives both the start tick and the cross index.
     */
    private record ShockProfile(
        int strike,
        double phase,
        double tilt,
        double turn,
        double span,
        double reach,
        int color
    ) {
    }

    /**
     * radii and tipOpacity are both sections + 1 long and indexed by section step; circle supplies
     * the cross-section corners.
     */
    private record BladeProfile(Vec3[] circle, double[] radii, double[] tipOpacity) {
    }
}
