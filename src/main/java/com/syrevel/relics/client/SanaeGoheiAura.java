/*
 * Draws an aura of orbiting stars and drifting motes around each alive, non-spectator,
 * non-invisible player holding the gohei in either hand. A handler at the end of level extraction
 * snapshots those players into the shared frame list. A later submit-collection handler reads that
 * list, culls each wearer by distance and frustum, and queues two custom-geometry callbacks per
 * wearer. The star callback either emits plain quads for the star pipeline or, without procedural
 * materials, builds star outlines on the mote layer. The mote callback places billboards on
 * repeating paths fixed by index, time and phase.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.render.entity.SanaeWind;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.entity.SanaeBulletEntity;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.syrevel.relics.skill.SanaeFaith;
import com.syrevel.relics.skill.SanaeFaithRules;
import com.syrevel.relics.skill.SanaeStarOrbit;
import com.syrevel.relics.skill.SanaeStarRecovery;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Aura around players holding the Sanae gohei: a ring of orbiting stars and drifting motes,
 * collected each frame during extraction and submitted as custom geometry. The aura fades out
 * with distance and is skipped in shadow passes and panoramic captures.
 */
public final class SanaeGoheiAura {
    private SanaeGoheiAura() {}

    // Beyond this distance from the camera a wearer's aura is not drawn.
    private static final double MAX_DISTANCE = 36.0;
    // Full brightness — the motes are emissive; they glow regardless of the surrounding light.
    private static final int FULL_BRIGHT = 0xF000F0;

    /**
     * Motes take these tints by index modulo 3, so mote 4 gets the second colour.
     */
    private static final int[] MOTE_COLORS = {0xf7fff8, 0x64e8a1, 0xb8c5c1};
    /**
     * Both layers are built once at class load and differ only by pipeline name and the
     * SANAE_STAR_PROJECTILE define.
     */
    private static final RenderType STARS = starLayer(false);
    private static final RenderType STAR_PROJECTILES = starLayer(true);

    /**
     * Snapshot of one wearer for one frame: time is in seconds, and motes is already raised by the
     * faith tier.
     */
    private record Wearer(Vec3 center, double height, double time, double phase, int motes,
            int tier, SanaeStarRecovery recovery) { }

    /**
     * Written only by the extraction handler and read by the submit handler, which must run after
     * it in the same frame; it is swapped for an immutable copy, never mutated.
     */
    private static List<Wearer> frame = List.of();

    public static void initialize() {
        LevelRenderEvents.END_EXTRACTION.register(context -> {
            var client = Minecraft.getInstance();
            // Reset first, so that when there is no level the previous frame's wearers are not
            // drawn again.
            frame = List.of();
            if (client.level == null) return;
            var delta = client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            // Ticks plus partial tick divided by 20 gives seconds; tick 100 with delta 0.5 gives
            // 5.025.
            var time = ((double) client.level.getGameTime() + delta) / 20.0;
            // The base mote budget follows the particle setting, and the switch covers every
            // value, so it needs no default.
            var motes = switch (client.options.particles().get()) {
                case ALL -> 70;
                case DECREASED -> 42;
                case MINIMAL -> 16;
            };
            var visible = new ArrayList<Wearer>();
            for (var player : client.level.players()) {
                if (player.isAlive() && !player.isSpectator() && !player.isInvisible()
                        && (player.getMainHandItem().is(ModItems.SANAE_GOHEI)
                                || player.getOffhandItem().is(ModItems.SANAE_GOHEI))) {
                    var scale = (double) player.getBbHeight();
                    var phase = SanaeStarOrbit.phase(player);
                    // The center sits at 0.6 of the bounding-box height above the interpolated
                    // feet position.
                    var center = player.getPosition(delta).add(0, scale * 0.6, 0);
                    var tier = SanaeFaithRules.tiers(SanaeFaith.tenths(player));
                    // Tier adds motes in sixteenths using integer division; 70 base motes at tier
                    // 8 give 70 + 560 / 16 = 105.
                    visible.add(new Wearer(center, scale, time, phase,
                            motes + motes * tier / 16, tier, SanaeFaith.starRecovery(player)));
                }
            }
            frame = List.copyOf(visible);
        });
        LevelRenderEvents.COLLECT_SUBMITS.register(context -> {
            // Nothing is drawn in a shadow pass, in a panoramic capture, or when no wearer was
            // found.
            if (frame.isEmpty() || GoheiShaderCompat.isShadowPass()) return;
            var camera = context.levelState().cameraRenderState;
            if (camera.isPanoramicMode) return;
            var mote = SanaeWind.solidLayer();
            var shader = SanaeWind.usesProceduralMaterials();
            var billboard = SoftGlow.billboard(camera.orientation);
            for (var wearer : frame) {
                var offset = wearer.center().subtract(camera.pos);
                var distance = offset.length();
                // The culling box is 7 blocks wide and at least 4.2 tall; a 1.8-tall player gives
                // 1.8 * 1.27 + 1.7 = 3.986, so 4.2 is used.
                var reach = Math.max(4.2, wearer.height() * 1.27 + 1.7);
                // Wearers at 36 blocks or more are skipped; the frustum test applies only when a
                // cull frustum exists.
                if (distance >= MAX_DISTANCE || camera.cullFrustum != null &&
                        !camera.cullFrustum.isVisible(AABB.ofSize(
                                wearer.center(), 3.5 * 2, reach, 3.5 * 2)))
                    continue;
                // Opacity holds at 1 up to 24 blocks and eases to 0 at 36; at 30 blocks ease(0.5)
                // = 0.5 gives opacity 0.5.
                var opacity = 1.0 - ease((distance - 24.0) / 12.0);
                // Mote detail falls from 1 at 10 blocks to 0.25 at 30; drawMotes multiplies the
                // mote count by it.
                var lod = 1.0 - 0.75 * ease((distance - 10.0) / 20.0);
                var pose = new PoseStack();
                pose.translate(offset);
                var queue = context.submitNodeCollector();
                // Stars use the dedicated star layer only with procedural materials; otherwise
                // they share the mote layer and drawStars builds outline geometry.
                queue.submitCustomGeometry(pose, shader ? STARS : mote,
                        (stack, out) -> drawStars(stack, out, wearer, offset,
                                billboard, opacity, shader));
                queue.submitCustomGeometry(pose, mote,
                        (stack, out) -> drawMotes(stack, out, wearer, offset,
                                billboard, opacity, lod));
            }
        });
    }

    /** Builds the translucent star material registered as a Cosmos layer; projectiles get their own define. */
    private static RenderType starLayer(boolean projectile) {
        var id = projectile ? "sanae_star_projectile" : "sanae_star";
        // Depth is tested with less-or-equal but not written, blending is translucent and culling
        // is off, so quads show from both sides.
        var builder = RenderPipeline.builder()
                .withLocation(SyrevelRelics.id("pipeline/" + id))
                .withVertexShader(Identifier.withDefaultNamespace("core/position_tex_color"))
                .withFragmentShader(SyrevelRelics.id("core/sanae_star"))
                .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
                .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
                .withUniform("Projection", UniformType.UNIFORM_BUFFER)
                .withUniform("Globals", UniformType.UNIFORM_BUFFER)
                .withCull(false)
                .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT));
        if (projectile) builder.withShaderDefine("SANAE_STAR_PROJECTILE");
        return WorldEffectTransparency.irisLayer(
                SupernovaRenderTypeInvoker.createCosmos("syrevel_" + id,
                        RenderSetup.builder(SupernovaPipelineInvoker
                                .registerCosmos(builder.build())).createRenderSetup()));
    }

    private static void drawStars(PoseStack.Pose pose, VertexConsumer out, Wearer wearer,
            Vec3 offset, SoftGlow.Billboard view, double opacity, boolean shader) {
        var age = wearer.time();
        // Star count depends on tier; each star's visibility comes from the recovery state at the
        // current tick (seconds times 20).
        for (var index = 0; index < SanaeStarOrbit.count(wearer.tier()); index++) {
            var visible = wearer.recovery().visibility(index, age * 20.0);
            if (visible <= 0.002) continue;
            var alpha = (int) Math.clamp(opacity * visible * 255.0, 0, 255);
            var star = SanaeStarOrbit.sample(index, wearer.height(), age, wearer.phase());
            var origin = star.offset();
            // The sampled radius is divided by 0.86 because the outline path scales its axes back
            // by 0.86.
            var modelSize = star.radius() / 0.86;
            var guard = modelSize + 0.29;
            var distance = origin.add(offset).length();
            // A star is skipped when the camera is closer to its center than its size plus 0.29,
            // so the eye never sits inside it.
            if (distance < guard) continue;
            // Do not shrink to a needle when the eye comes close to the orbiter; from 2.4 blocks
            // out the full size applies.
            var eye = Math.clamp((distance - 0.9) / 1.5, 0.58, 1.0);
            // Low visibility also shrinks the star, down to 58% of its size as visibility nears
            // zero.
            var size = modelSize * eye * (0.58 + 0.42 * visible);
            var roll = star.roll();
            var cosine = Math.cos(roll);
            var sine = Math.sin(roll);
            // Rotates the billboard axes by the star's roll within the view plane, then scales
            // them to the half size.
            var right = view.right().scale(cosine).add(view.up().scale(sine)).scale(size);
            var up = view.up().scale(cosine).subtract(view.right().scale(sine)).scale(size);
            var color = SoftGlow.tint(star.color(), alpha);
            if (shader) {
                starQuad(pose, out, origin, right, up, color);
                continue;
            }
            var geometry = new SanaeBulletEntity.Frame(right.scale(0.86), up.scale(0.86));
            // Each of the five segments joins outline tip i to tip i + 1 and then runs inward to
            // 62% of both tips.
            for (var i = 0; i < 5; i++) {
                var first = geometry.tip(i);
                var second = geometry.tip(i + 1);
                SanaeWind.quad(pose, out, origin.add(first), origin.add(second),
                        origin.add(second.scale(0.62)), origin.add(first.scale(0.62)),
                        color, color, color, color, view.normal());
            }
        }
    }

    /**
     * Lets other renderers draw stars with the projectile variant of the star pipeline.
     */
    public static RenderType projectileMaterial() {
        return STAR_PROJECTILES;
    }

    /** Emits one camera-facing star quad with UVs spanning 0 to 1. */
    public static void starQuad(PoseStack.Pose pose, VertexConsumer out, Vec3 origin,
            Vec3 right, Vec3 up, int color) {
        // Corners run from (-right, -up) anticlockwise, and each takes the UV of its corner.
        starVertex(pose, out, origin.subtract(right).subtract(up), 0, 0, color);
        starVertex(pose, out, origin.add(right).subtract(up), 1, 0, color);
        starVertex(pose, out, origin.add(right).add(up), 1, 1, color);
        starVertex(pose, out, origin.subtract(right).add(up), 0, 1, color);
    }

    private static void starVertex(PoseStack.Pose pose, VertexConsumer out, Vec3 position,
            float u, float v, int color) {
        out.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setUv(u, v).setColor(color);
    }

    private static void drawMotes(PoseStack.Pose pose, VertexConsumer out, Wearer wearer,
            Vec3 offset, SoftGlow.Billboard view, double opacity, double lod) {
        var normal = view.normal();
        for (var i = 0; i < wearer.motes(); i++) {
            // Density is 1 below motes * lod, fractional at the boundary and then 0, which ends
            // the loop; with 70 motes at lod 0.5, mote 34 is full and 35 stops the loop.
            var density = Math.clamp(wearer.motes() * lod - i, 0.0, 1.0);
            if (density <= 0.0) break;
            // Each mote has its own speed by index modulo 7 and a golden-ratio offset; cycle is
            // the fractional part, in [0, 1).
            var tick = wearer.time() * (0.38 + (i % 7) * 0.031) + i * 0.61803398875 + wearer.phase();
            var cycle = tick - Math.floor(tick);
            // Fades in over the first 19% of the cycle and out from 53% to the end.
            var fade = ease(cycle / 0.19) * (1.0 - ease((cycle - 0.53) / 0.47));
            // Successive motes are spaced by the golden angle; the ring turns slowly with time,
            // and each mote drifts up to 1.12 radians over its cycle.
            var angle = i * 2.39996323 + wearer.phase() - wearer.time() * 0.39 + cycle * 1.12;
            // Radius spans 0.57 to 1.37 and height spans -0.48 to 0.574 times the wearer's height.
            var radius = 0.57 + (i % 11) * 0.047 + 0.33 * cycle;
            var height = wearer.height() * (-0.48 + (i % 13) * 0.067 + 0.25 * cycle);
            var position = new Vec3(Math.cos(angle) * radius, height, Math.sin(angle) * radius);
            // Fade out motes that come very close to the camera.
            var eyeDistance = position.add(offset).length();
            // Motes vanish within 0.32 blocks of the eye and reach full strength at 0.70.
            var eye = ease((eyeDistance - 0.32) / 0.38);
            var alpha = (int) (225 * opacity * fade * density * eye);
            if (alpha < 2) continue;
            var color = SoftGlow.tint(MOTE_COLORS[i % MOTE_COLORS.length], alpha);
            // Size shrinks with fade and, nearer than 2.1 blocks, with eye distance, down to a
            // floor of 28%.
            var size = (0.013 + (i * 7 % 9) * 0.003) * (0.74 + 0.26 * fade)
                    * Math.clamp(eyeDistance / 2.1, 0.28, 1.0);
            var across = view.right().scale(size);
            // Every fourth mote is stretched 1.5 times vertically; the quad runs bottom, right,
            // top, left as a diamond.
            var along = view.up().scale(size * (i % 4 == 0 ? 1.5 : 1.0));
            quad(pose, out, position.subtract(along), position.add(across),
                    position.add(along), position.subtract(across), normal, color);
        }
    }

    /**
     * Smoothstep clamped to [0, 1]: inputs at or below 0 give 0, at or above 1 give 1, and 0.5
     * gives 0.5.
     */
    private static double ease(double value) {
        var v = Math.clamp(value, 0.0, 1.0);
        return v * v * (3.0 - 2.0 * v);
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer out, Vec3 a, Vec3 b,
            Vec3 c, Vec3 d, Vec3 normal, int color) {
        vertex(pose, out, a, normal, color);
        vertex(pose, out, b, normal, color);
        vertex(pose, out, c, normal, color);
        vertex(pose, out, d, normal, color);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 point,
            Vec3 normal, int color) {
        // Motes sample the texture center at full brightness.
        vertex(pose, out, point, normal, color, 0.5f, 0.5f, FULL_BRIGHT);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 point,
            Vec3 normal, int color, float u, float v, int light) {
        out.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                .setColor(color).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }
}
