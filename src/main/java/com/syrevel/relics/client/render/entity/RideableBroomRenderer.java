/*
 * Renders the rideable broom entity as its item model, laid flat at hover height and turned to the
 * entity's yaw. extractRenderState captures the yaw and a bob offset for an unridden broom. When
 * the item render state implements the BroomLantern or BroomAura access interfaces, it also passes
 * them snapshots. submit applies the transforms and draws the item.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.BroomAura;
import com.syrevel.relics.client.BroomLantern;
import com.syrevel.relics.client.BroomPlayerAnimation;
import com.syrevel.relics.entity.RideableBroomEntity;
import com.syrevel.relics.item.ModItems;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;

public final class RideableBroomRenderer
        extends EntityRenderer<RideableBroomEntity, RideableBroomRenderer.State> {
    private final ItemModelResolver resolver;

    public static final class State extends EntityRenderState {
        public final ItemStackRenderState item = new ItemStackRenderState();
        /**
         * pitch is always reset to 0 during extraction.
         */
        float yaw, pitch, bob;
    }

    public RideableBroomRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.resolver = context.getItemModelResolver();
        shadowRadius = 0.6f;
    }

    @Override
    public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(RideableBroomEntity entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.yaw = entity.getYRot(partialTicks);
        state.pitch = 0f;
        resolver.updateForNonLiving(state.item, entity.broom(),
                ItemDisplayContext.NONE, entity);
        LivingEntity rider = entity.getFirstPassenger() instanceof LivingEntity living ? living : null;
        double animationTick = entity.level().getGameTime() + partialTicks;
        // An unridden broom bobs between 0 and 0.07 over an 80-tick cycle. The entity id shifts
        // the phase so brooms do not bob in step; with a rider the bob is 0.
        state.bob = rider == null
                ? (float) (0.035 * (1 + Math.sin(animationTick * Math.PI / 40 + entity.getId() * 0.7))) : 0f;
        if (state.item instanceof BroomLantern.Access access) {
            // Only LANTERN_BROOM gets a lantern snapshot; passing null clears it for any other
            // broom.
            access.broom$lantern(entity.broom().is(ModItems.LANTERN_BROOM)
                    ? new BroomLantern.Snapshot(rider, ItemDisplayContext.NONE, entity.getId(),
                    System.identityHashCode(entity.level()), 0, animationTick, entity) : null);
        }
        if (state.item instanceof BroomAura.Access access) {
            // The aura snapshot is set only when there is a rider and is cleared otherwise.
            access.broom$aura(rider == null ? null : new BroomAura.Snapshot(rider,
                    ItemDisplayContext.NONE, BroomPlayerAnimation.glowStages(rider), true, 0,
                    animationTick, entity.broom().hasFoil()));
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        // The bob is added on top of the fixed hover height.
        pose.translate(0, RideableBroomEntity.HOVER_HEIGHT + state.bob, 0);
        pose.mulPose(Axis.YP.rotationDegrees(-state.yaw));
        // Lay the broom item flat along its heading.
        pose.mulPose(Axis.XP.rotationDegrees(state.pitch + 90));
        float scale = RideableBroomEntity.MODEL_SCALE;
        pose.scale(scale, scale, scale);
        // Applied after scaling, so MODEL_PIVOT is measured in model units.
        pose.translate(0, -RideableBroomEntity.MODEL_PIVOT, 0);
        state.item.submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY,
                state.outlineColor);
        // Popping before super.submit hands the base renderer the pose without the broom
        // transforms.
        pose.popPose();
        super.submit(state, pose, collector, camera);
    }
}
