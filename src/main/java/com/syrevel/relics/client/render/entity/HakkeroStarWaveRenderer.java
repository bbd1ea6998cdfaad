/*
 * Draws an expanding wave of five-pointed stars, one per live arm of a star pattern, moving
 * outward along that arm's direction. extractRenderState copies mode, row, the live-arm bitmask,
 * age and directions. submit looks up the pattern by mode and queues every star core in one
 * translucent layer. For glow it adds either soft-glow halos at order 1 or, when camera-space
 * hands are used, a larger budgeted star per arm. The culling box is widened to the pattern's
 * range, so stars that have flown out are still drawn.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.entity.HakkeroStarWaveEntity;
import com.syrevel.relics.skill.HakkeroStarRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class HakkeroStarWaveRenderer extends EntityRenderer<HakkeroStarWaveEntity, HakkeroStarWaveRenderer.State> {
    public static final class State extends EntityRenderState {
        int mode;
        int row;
        int mask;
        double age;
        List<Vec3> directions = List.of();
    }

    /**
     * Each star's color is chosen by arm plus row / 3, wrapping over these six entries.
     */
    private static final int[] COLORS = {
            0x82CEFF, 0xFF95CC, 0xFFE989, 0xA4F4B2, 0xC09BFF, 0x83F1EC
    };
    private static final float CORE_BRIGHTNESS = 0.76F;
    private static final float HALO_STRENGTH = 0.34F;
    private static final double HALO_SCALE = 1.72;
    /**
     * White is scaled to 76% brightness, and its alpha byte is cleared so vertex can OR in its own
     * alpha.
     */
    private static final int WHITE_CORE = ARGB.scaleRGB(0xffffffff, CORE_BRIGHTNESS) & 0x00ffffff;
    private static final double[] STAR_X = new double[10];
    private static final double[] STAR_Y = new double[10];

    static {
        // The ten points alternate between outer radius 1 and inner radius 0.24, 36 degrees apart,
        // starting straight up. For example, i = 1 sits at 126 degrees with radius 0.24.
        for (int i = 0; i < STAR_X.length; i++) {
            double angle = Math.PI / 2.0 + i * Math.PI / 5.0;
            double radius = i % 2 == 0 ? 1.0 : 0.24;
            STAR_X[i] = Math.cos(angle) * radius;
            STAR_Y[i] = Math.sin(angle) * radius;
        }
    }

    public HakkeroStarWaveRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(HakkeroStarWaveEntity entity, State state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.mode = entity.mode();
        state.row = entity.row();
        state.mask = entity.mask();
        state.age = entity.age(tickDelta);
        state.directions = entity.directions();
    }

    @Override
    protected AABB getBoundingBoxForCulling(HakkeroStarWaveEntity entity) {
        HakkeroStarRules.Pattern pattern = HakkeroStarRules.pattern(entity.mode());
        // An unknown mode inflates the box by 1; a known pattern inflates it by its range plus 1.
        return entity.getBoundingBox().inflate(pattern == null ? 1.0 : pattern.range() + 1.0);
    }

    @Override
    public void submit(State state, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState camera) {
        HakkeroStarRules.Pattern pattern = HakkeroStarRules.pattern(state.mode);
        // Nothing is drawn for an unknown mode, when no arms are live, after the pattern expires,
        // or during a shadow pass.
        if (pattern == null || state.mask == 0 || HakkeroStarRules.expired(pattern, state.age)
                || GoheiShaderCompat.isShadowPass()) return;
        double opacity = HakkeroStarRules.opacity(pattern, state.age);
        // Rotating unit X and Y by the camera orientation gives the world-space right and up
        // vectors used to billboard every star.
        Quaternionf inverse = new Quaternionf(camera.orientation);
        Vector3f rightFloat = inverse.transform(new Vector3f(1.0F, 0.0F, 0.0F));
        Vector3f upFloat = inverse.transform(new Vector3f(0.0F, 1.0F, 0.0F));
        Vec3 cameraRight = new Vec3(rightFloat.x, rightFloat.y, rightFloat.z);
        Vec3 cameraUp = new Vec3(upFloat.x, upFloat.y, upFloat.z);
        int arms = pattern.arms();
        int mask = state.mask;
        int row = state.row;
        double age = state.age;
        double distance = HakkeroStarRules.distance(pattern, age);
        double size = pattern.visualRadius();
        List<Vec3> directions = state.directions;
        // The camera is expressed relative to the entity, because star centers are entity-relative
        // offsets.
        Vec3 localCamera = camera.pos.subtract(state.x, state.y, state.z);
        boolean renderGlow = !GoheiShaderCompat.usesCameraSpaceHands();
        // A star grows from 35% of visualRadius at age 0 to full size at age 2.6; for example, age
        // 1 gives 0.6.
        double starSize = size * Math.min(1.0, 0.35 + age / 4.0);
        int liveStars = Integer.bitCount(mask);
        double haloGlow = HakkeroStarRules.glowShare(pattern, distance,
                size * HALO_SCALE, liveStars);
        double shaderPackHalo = opacity * HALO_STRENGTH * haloGlow;
        int shaderPackHaloAlpha = (int) (32.0 * opacity * HALO_STRENGTH);
        // The budget is the per-star alpha × glow share × live stars. For example, at opacity 1
        // the alpha is (int) 10.88 = 10, and a share of 0.5 over 3 stars gives a budget of 15.
        int shaderPackHaloBudget = (int) Math.round(shaderPackHaloAlpha * haloGlow * liveStars);

        queue.submitCustomGeometry(matrices, EffectRenderLayers.translucent(CelestialSigil.WHITE), (pose, vertices) -> {
            for (int arm = 0; arm < arms; arm++) {
                // Bit n of mask marks arm n as live, and that arm's direction is
                // directions.get(n).
                if ((mask & (1 << arm)) == 0) continue;
                Vec3 center = directions.get(arm).scale(distance);
                double cameraDistanceSq = localCamera.distanceToSqr(center);
                // Stars more than 96 blocks from the camera are skipped.
                if (cameraDistanceSq > 96.0 * 96.0) continue;
                // roll spins each star slowly with age and offsets it by arm and row, so
                // neighboring stars are not aligned.
                double roll = age * 0.055 + arm * 0.73 + row * 0.21;
                // This rotates the camera's right and up vectors by roll within the view plane.
                Vec3 starRight = cameraRight.scale(Math.cos(roll)).add(cameraUp.scale(Math.sin(roll)));
                Vec3 starUp = cameraUp.scale(Math.cos(roll)).subtract(cameraRight.scale(Math.sin(roll)));
                int color = COLORS[Math.floorMod(arm + row / 3, COLORS.length)];
                if (!renderGlow && shaderPackHaloBudget > 0 && cameraDistanceSq < 32.0 * 32.0) {
                    // Split the halo budget across the live stars so the shares add up exactly
                    int previous = Integer.bitCount(mask & ((1 << arm) - 1));
                    // The shares are cumulative integer cuts, so they always sum to the budget.
                    // For example, a budget of 10 over 3 stars gives 3, 3 and 4. This path is used
                    // only within 32 blocks of the camera.
                    int glowAlpha = (previous + 1) * shaderPackHaloBudget / liveStars
                            - previous * shaderPackHaloBudget / liveStars;
                    if (glowAlpha > 0) {
                        // The glow star is 1.45 times larger and single-colored, and it is queued
                        // before the core in the same layer.
                        star(pose, vertices, center, starRight, starUp,
                                starSize * 1.45, color, color, glowAlpha);
                    }
                }
                int edgeColor = ARGB.scaleRGB(color, CORE_BRIGHTNESS) & 0x00ffffff;
                // The core blends from a white center to a dimmed arm color at its points, with
                // alpha 245 × opacity.
                star(pose, vertices, center, starRight, starUp, starSize, WHITE_CORE, edgeColor,
                        (int) (245.0 * opacity));
            }
        });
        // Halos are queued only when the camera's distance from the entity is within 48 of the
        // wave radius.
        if (renderGlow && Math.abs(localCamera.length() - distance) < 48.0) {
            Vec3 glowRight = cameraRight.scale(starSize * HALO_SCALE);
            Vec3 glowUp = cameraUp.scale(starSize * HALO_SCALE);
            queue.order(1).submitCustomGeometry(matrices, SoftGlow.layer(), (pose, vertices) -> {
                for (int arm = 0; arm < arms; arm++) {
                    if ((mask & (1 << arm)) == 0) continue;
                    Vec3 center = directions.get(arm).scale(distance);
                    // visibility is 1 up to 28 blocks away and falls linearly to 0 at 48; for
                    // example, 38 blocks gives 0.5.
                    double visibility = 1.0 - Math.clamp((localCamera.distanceTo(center) - 28.0) / 20.0,
                            0.0, 1.0);
                    if (visibility <= 0.0) continue;
                    int color = COLORS[Math.floorMod(arm + row / 3, COLORS.length)];
                    SoftGlow.halo(pose, vertices, center, glowRight, glowUp, color,
                            (int) Math.round(155.0 * shaderPackHalo * visibility));
                }
            });
        }
    }

    private static void star(PoseStack.Pose pose, VertexConsumer vertices, Vec3 center,
                             Vec3 right, Vec3 up, double radius, int color, int edgeColor,
                             int alpha) {
        // Each of the ten segments emits a quad whose first and fourth vertices are both the
        // center, so it draws as a triangle from the center to two adjacent outline points.
        for (int point = 0; point < STAR_X.length; point++) {
            int next = (point + 1) % STAR_X.length;
            vertex(pose, vertices, center, color, alpha);
            vertex(pose, vertices, center.add(right.scale(STAR_X[point] * radius))
                    .add(up.scale(STAR_Y[point] * radius)), edgeColor, alpha);
            vertex(pose, vertices, center.add(right.scale(STAR_X[next] * radius))
                    .add(up.scale(STAR_Y[next] * radius)), edgeColor, alpha);
            vertex(pose, vertices, center, color, alpha);
        }
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer vertices, Vec3 point, int color,
                               int alpha) {
        // A fixed UV at the texture's center samples one texel, and the light value is full
        // brightness, so the vertex color alone sets each star's look.
        vertices.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                .setColor((alpha << 24) | color)
                .setUv(0.5F, 0.5F)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }
}
