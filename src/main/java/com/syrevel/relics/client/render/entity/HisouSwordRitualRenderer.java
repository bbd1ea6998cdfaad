/*
 * Renders the sword ritual entity through its phases. extractRenderState copies the phase, the
 * phase age and the flash age (each with partial ticks) and resolves the sword's item model.
 * submit then draws the flash when it is active and within 24 blocks, and poses the sword. Before
 * FALL it is a rotating golden sword that bursts into shards during REFORGE. From FALL on it is
 * turned point-down at its tip height, with an optional scarlet outline. Culling bounds are
 * widened to cover these effects.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.entity.HisouSwordRitualEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HisouSwordRitualRenderer
        extends EntityRenderer<HisouSwordRitualEntity, HisouSwordRitualRenderer.State> {
    private final ItemModelResolver resolver;
    /**
     * Loaded on the first frame that reaches the pre-fall branch, then reused.
     */
    private HisouGoldenSwordShards goldenSword;
    /**
     * Built once, from the item render state of the first frame that needs an outline.
     */
    private HisouRitualSwordOutline scarletOutline;

    public static final class State extends EntityRenderState {
        final ItemStackRenderState item = new ItemStackRenderState();
        int phase;
        float phaseAge;
        float flashAge;
        /**
         * Updated only while a flash is active, so outside that window it keeps its last value.
         */
        Vec3 flashCenter = Vec3.ZERO;
    }

    public HisouSwordRitualRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.resolver = context.getItemModelResolver();
        shadowRadius = 0f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    protected net.minecraft.world.phys.AABB getBoundingBoxForCulling(HisouSwordRitualEntity entity) {
        var bounds = super.getBoundingBoxForCulling(entity);
        // The shard explosion during REFORGE reaches beyond the entity box.
        if (entity.phase() == HisouSwordRitualEntity.REFORGE) {
            return bounds.inflate(2.3);
        }
        float age = entity.flashAge(0f);
        // A flash counts as active for ages in [0, FLASH_TICKS); negative ages mean there is none.
        if (age >= 0f && age < HisouSwordRitualEntity.FLASH_TICKS) {
            // Include a nearby flash so it is not culled with the entity.
            var center = entity.flashCenter();
            // The 24-block limit matches the flashNearby test in submit.
            if (center.distanceToSqr(entity.position()) < 24.0 * 24.0) {
                // minmax joins the entity box with a cube of CULL_RADIUS around the flash.
                bounds = bounds.minmax(new net.minecraft.world.phys.AABB(center, center)
                        .inflate(HisouRitualFlash.CULL_RADIUS));
            }
        }
        return bounds;
    }

    @Override
    public void extractRenderState(HisouSwordRitualEntity entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        resolver.updateForNonLiving(state.item, entity.sword(), ItemDisplayContext.NONE, entity);
        state.phase = entity.phase();
        // Adds partial ticks so phase-based animation runs smoothly between ticks.
        state.phaseAge = entity.phaseAge() + partialTicks;
        state.flashAge = entity.flashAge(partialTicks);
        if (state.flashAge >= 0f && state.flashAge < HisouSwordRitualEntity.FLASH_TICKS) {
            state.flashCenter = entity.flashCenter();
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector queue, CameraRenderState camera) {
        // In a shadow pass the flash and outlines are skipped, but the sword item can still be
        // drawn.
        boolean depthOnly = GoheiShaderCompat.isShadowPass();
        var billboard = SoftGlow.billboard(camera.orientation);
        // The flash centre is made relative to the entity, because the pose stack starts at the
        // entity's position.
        var flashOffset = state.flashCenter.subtract(state.x, state.y, state.z);
        boolean flashNearby = state.flashAge >= 0f && state.flashAge < HisouSwordRitualEntity.FLASH_TICKS
                && flashOffset.lengthSqr() < 24.0 * 24.0;
        if (flashNearby && !depthOnly) {
            HisouRitualFlash.submit(pose, queue, billboard, flashOffset, state.flashAge);
        }
        pose.pushPose();
        boolean sword = true;
        if (state.phase >= HisouSwordRitualEntity.FALL) {
            // Once PLANTED, the tip sinks by 0.2 times soften(phaseAge / 5).
            double lift = state.phase == HisouSwordRitualEntity.PLANTED
                    ? 0.2 * HisouGoldenSwordShards.soften(state.phaseAge / 5.0f) : 0.0;
            double tip = HisouSwordRitualEntity.HISOU_TIP - lift;
            // Early in phase 3 the sword stays no higher than the flash centre.
            if (flashNearby && state.phaseAge < 3.0f && state.phase == HisouSwordRitualEntity.FALL) {
                tip = Math.min(tip, flashOffset.y);
            }
            pose.translate(0, tip, 0);
            // During FALL the yaw starts 20 degrees further round and eases back to 30 as
            // soften(phaseAge / 7) grows.
            double idle = state.phase == HisouSwordRitualEntity.FALL
                    ? (1.0 - HisouGoldenSwordShards.soften(state.phaseAge / 7.0f)) : 0.0;
            pose.mulPose(Axis.YP.rotationDegrees(30.0f + (float) (20.0 * idle)));
            // Turning 180 degrees about Z points the sword downward.
            pose.mulPose(Axis.ZP.rotationDegrees(180.0f));
            // The outline shows for the whole of FALL. After that it shows only while the flash is
            // under 60 ticks old and the phase is younger than LANDING_OUTLINE_TICKS.
            if (!depthOnly && !state.item.isEmpty() && (state.phase == HisouSwordRitualEntity.FALL
                    || (state.flashAge >= 0f && state.flashAge < 60.0f
                    && state.phaseAge < HisouSwordRitualEntity.LANDING_OUTLINE_TICKS))) {
                if (scarletOutline == null) {
                    scarletOutline = new HisouRitualSwordOutline(state.item);
                }
                // gold stays 1 throughout FALL and then fades out over the landing outline window.
                double gold = state.phase == HisouSwordRitualEntity.FALL
                        ? 1.0 : 1.0 - HisouGoldenSwordShards.soften(state.phaseAge / HisouSwordRitualEntity.LANDING_OUTLINE_TICKS);
                scarletOutline.submit(pose, queue, gold);
            }
        } else {
            if (goldenSword == null) {
                goldenSword = HisouGoldenSwordShards.load();
            }
            double phase = HisouSwordRitualEntity.elapsed(state.phase, state.phaseAge);
            double egress = HisouGoldenSwordShards.soften(phase / HisouSwordRitualEntity.APPROACH_TICKS);
            // As egress goes from 0 to 1, the yaw swings from -52 to +23 degrees.
            pose.mulPose(Axis.YP.rotationDegrees((float) (-52.0 + 75.0 * egress)));
            pose.mulPose(Axis.ZP.rotationDegrees(-135.0f));
            pose.scale(1.35f, 1.35f, 1.35f);
            // The shards take over from 1 tick into REFORGE.
            boolean explosion = state.phase == HisouSwordRitualEntity.REFORGE && state.phaseAge >= 1.0f;
            if (explosion) {
                // When goldenSword.submit returns true, the plain item is not drawn this frame.
                sword = !goldenSword.submit(pose, queue, billboard, state.phaseAge, state.lightCoords,
                        depthOnly);
            }
            if (!depthOnly) {
                // The outline circle fades as the explosion progresses and stays full otherwise.
                double circle = explosion ? 1.0 - HisouGoldenSwordShards.soften(state.phaseAge / 7.0f) : 1.0;
                goldenSword.outline(pose, queue, phase, circle);
            }
        }
        if (sword) {
            state.item.submit(pose, queue, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        }
        pose.popPose();
        // Called after popPose, so the base renderer gets the pose without the sword transforms.
        super.submit(state, pose, queue, camera);
    }
}
