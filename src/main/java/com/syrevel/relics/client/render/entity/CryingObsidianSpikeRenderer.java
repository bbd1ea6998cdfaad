/*
 * Draws a crying obsidian spike entity as a model cluster that rises with its emergence, with an
 * optional purple soft-glow halo when the camera is near. extractRenderState copies the entity's
 * render phase and a per-entity yaw into State. submit turns that phase into emergence and skips
 * everything while emergence is not positive. Otherwise it queues the halo at order 1 and the
 * model at order 0.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.model.CryingObsidianSpikeClusterModel;
import com.syrevel.relics.entity.CryingObsidianSpikeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

public final class CryingObsidianSpikeRenderer
        extends EntityRenderer<CryingObsidianSpikeEntity, CryingObsidianSpikeRenderer.State> {
    public static final class State extends EntityRenderState {
        float phase;
        float yaw;
    }

    private final CryingObsidianSpikeClusterModel model =
            new CryingObsidianSpikeClusterModel(CryingObsidianSpikeClusterModel.getTexturedModelData().bakeRoot());

    public CryingObsidianSpikeRenderer(EntityRendererProvider.Context context) { super(context); }
    @Override public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(CryingObsidianSpikeEntity entity, State state, float delta) {
        super.extractRenderState(entity, state, delta);
        state.phase = entity.renderPhase(delta);
        // The id term gives each spike its own fixed yaw offset, computed as (id × 137.508) mod
        // 360 and then added to the entity's yaw; for example, id 2 adds 275.016 degrees.
        state.yaw = entity.getYRot() + entity.getId() * 137.508F % 360F;
    }

    @Override
    public void submit(State state, PoseStack ms, SubmitNodeCollector queue, CameraRenderState camera) {
        float emergence = CryingObsidianSpikeEntity.emergence(state.phase);
        // The early return also skips super.submit, so nothing of the entity is queued before it
        // emerges.
        if (emergence <= 0F) return;
        // 1936 is 44 squared, so the halo only appears within 44 blocks of the camera.
        if (SoftGlow.enabled() && camera.pos.distanceToSqr(state.x, state.y, state.z) < 1936.0) {
            SoftGlow.Billboard billboard = SoftGlow.billboard(camera.orientation);
            // The halo center sits 0.18 toward the viewer and climbs from 0.16 to 0.88 above the
            // base as emergence goes from 0 to 1; at emergence 1 the sizes are 1.04 and 1.34 and
            // the alpha is 72.
            Vec3 center = billboard.normal().scale(0.18).add(0.0, 0.16 + emergence * 0.72, 0.0);
            queue.order(1).submitCustomGeometry(ms, SoftGlow.layer(), (pose, layer) ->
                    billboard.halo(pose, layer, center, 0.64 + emergence * 0.40,
                            0.62 + emergence * 0.72, 0xa14ad9, (int) (72.0F * emergence)));
        }
        ms.pushPose();
        ms.mulPose(Axis.YP.rotationDegrees(-state.yaw));
        // The negative Y scale flips the model vertically, and the 0.8 factor shrinks it on every
        // axis.
        ms.scale(0.80F, -0.80F, 0.80F);
        queue.order(0).submitModel(model, state.phase, ms,
                model.renderType(SyrevelRelics.id("textures/entity/crying_obsidian_spike.png")),
                state.lightCoords, OverlayTexture.NO_OVERLAY, -1, null, state.outlineColor, null);
        ms.popPose();
        super.submit(state, ms, queue, camera);
    }
}
