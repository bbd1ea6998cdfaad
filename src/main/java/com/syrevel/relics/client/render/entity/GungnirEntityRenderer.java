/*
 * Renders a thrown trident entity using the Gungnir model and texture. extractRenderState copies
 * the interpolated yaw, pitch and foil flag into the trident render state. submit orients and
 * scales the pose, then submits the model once per render type returned by FoilLayers.forItem. It
 * passes each list index as the queue order, and restores the pose before delegating to
 * super.submit.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.model.GungnirEntityModel;
import com.syrevel.relics.client.model.ModModelLayers;
import com.syrevel.relics.client.render.item.FoilLayers;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.ThrownTridentRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;

public class GungnirEntityRenderer extends EntityRenderer<ThrownTrident, ThrownTridentRenderState> {

    private static final Identifier TEXTURE = SyrevelRelics.id("textures/entity/gungnir.png");
    private final GungnirEntityModel model;

    public GungnirEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new GungnirEntityModel(context.bakeLayer(ModModelLayers.GUNGNIR));
    }

    @Override
    public void submit(ThrownTridentRenderState state, PoseStack ms, SubmitNodeCollector queue, CameraRenderState cam) {
        ms.pushPose();
        // The two rotations apply the entity's yaw and pitch, each offset by 90 degrees, to the
        // model's frame.
        ms.mulPose(Axis.YP.rotationDegrees(state.yRot - 90.0F));
        ms.mulPose(Axis.ZP.rotationDegrees(state.xRot + 90.0F));
        // The spear is stretched more along its length, the model's Y (1.7), than across (1.445).
        ms.scale(1.445F, 1.7F, 1.445F);

        RenderType baseLayer = this.model.renderType(TEXTURE);
        // The list starts from the textured base type and depends on the foil flag, so its length
        // can vary from frame to frame.
        List<RenderType> layers = FoilLayers.forItem(baseLayer, false, state.isFoil);
        for (int i = 0; i < layers.size(); i++) {
            // Each layer's index becomes its submit order, so later entries in the list are
            // ordered after earlier ones.
            queue.order(i).submitModel(
                    this.model, Unit.INSTANCE, ms, layers.get(i),
                    state.lightCoords, OverlayTexture.NO_OVERLAY,
                    -1, null, state.outlineColor, null
            );
        }

        // The pose is popped first so that super.submit works in the entity's unrotated, unscaled
        // pose.
        ms.popPose();

        super.submit(state, ms, queue, cam);
    }

    @Override
    public ThrownTridentRenderState createRenderState() {
        return new ThrownTridentRenderState();
    }

    @Override
    public void extractRenderState(ThrownTrident entity, ThrownTridentRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        // The angles are interpolated by tickDelta, which keeps the spear's motion smooth between
        // ticks.
        state.yRot = entity.getYRot(tickDelta);
        state.xRot = entity.getXRot(tickDelta);
        state.isFoil = entity.isFoil();
    }
}
