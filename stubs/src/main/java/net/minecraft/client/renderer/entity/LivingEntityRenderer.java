// Stand-in for Minecraft's LivingEntityRenderer: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Poses the model from the state, submits it with the chosen render type, then its layers. */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    protected final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        float headRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        state.bodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        state.yRot = Mth.wrapDegrees(headRot - state.bodyRot);
        state.xRot = entity.getXRot(partialTick);
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTick : 0.0F;
        state.hasRedOverlay = entity.hurtTime > 0 || entity.deathTime > 0;
        state.scale = entity.getScale();
        state.isInWater = entity.isInWater();
        state.pose = entity.getPose();
        // Unlike the game, which sets this only when the entity is invisible and also invisible to
        // the local player, this stub just copies isInvisible, so an invisible entity is never
        // drawn translucent here.
        state.isInvisibleToPlayer = state.isInvisible;
    }

    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.scale(state.scale, state.scale, state.scale);
        setupRotations(state, poseStack, state.bodyRot, state.scale);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        scale(state, poseStack);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        model.setupAnim(state);
        boolean visible = isBodyVisible(state);
        boolean translucent = !visible && !state.isInvisibleToPlayer;
        RenderType renderType = getRenderType(state, visible, translucent, state.appearsGlowing());
        if (renderType != null) {
            // The overlay is always NO_OVERLAY in this stub, so hasRedOverlay has no effect; the
            // game passes an overlay built from the hurt or death state and the white-flash
            // progress.
            collector.submitModel(model, state, poseStack, renderType, state.lightCoords, OverlayTexture.NO_OVERLAY,
                    translucent ? 0x26FFFFFF : getModelTint(state), null, state.outlineColor, null);
        }
        if (!state.isInvisible) {
            for (RenderLayer<S, M> layer : layers) {
                layer.submit(poseStack, collector, state.lightCoords, state, state.yRot, state.xRot);
            }
        }
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    public abstract Identifier getTextureLocation(S state);

    /** Faces the body yaw and, while dying, tips over sideways. */
    protected void setupRotations(S state, PoseStack poseStack, float bodyRot, float scale) {
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
        if (state.deathTime > 0.0F) {
            float fall = (float) Math.sqrt(Math.min((state.deathTime - 1.0F) / 20.0F * 1.6F, 1.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(Math.max(fall, 0.0F) * getFlipDegrees()));
        }
    }

    protected float getFlipDegrees() {
        return 90.0F;
    }

    protected void scale(S state, PoseStack poseStack) {
    }

    protected boolean isBodyVisible(S state) {
        return !state.isInvisible;
    }

    /** The model's own type when visible, a translucent one when seen through invisibility, else none. */
    protected RenderType getRenderType(S state, boolean visible, boolean translucent, boolean glowing) {
        Identifier texture = getTextureLocation(state);
        if (translucent) return RenderTypes.entityTranslucent(texture);
        if (visible) return model.renderType(texture);
        // The glowing flag is ignored in this stub; the game returns an outline render type for a
        // glowing entity whose body is hidden, where this gives null.
        return null;
    }

    protected int getModelTint(S state) {
        return -1;
    }
}
