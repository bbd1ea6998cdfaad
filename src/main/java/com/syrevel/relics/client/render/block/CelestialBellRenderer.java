/*
 * Draws a ringing bell block with the stock bell model and a custom texture. Each frame,
 * extractRenderState turns the block entity's ring time into ticks since the ring and keeps the
 * swing direction only inside a 50-tick window. submit then poses one shared model from that state
 * and queues it for drawing.
 */
package com.syrevel.relics.client.render.block;

import com.syrevel.relics.block.CelestialBellBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.object.bell.BellModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class CelestialBellRenderer implements BlockEntityRenderer<CelestialBellBlockEntity, CelestialBellRenderer.State> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("syrevel-relics", "textures/block/sky_bell_cloud.png");
    /**
     * Built once per renderer from the bell body layer and reused for every bell it draws.
     */
    private final BellModel model = new BellModel(BellModel.createBodyLayer().bakeRoot());

    public static final class State extends BlockEntityRenderState {
        /**
         * Ticks since the last ring, and the swing direction, or null when the bell is not
         * swinging.
         */
        float elapsed; Direction direction;
    }

    @Override public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(CelestialBellBlockEntity bell, State state, float delta, Vec3 camera, ModelFeatureRenderer.CrumblingOverlay overlay) {
        BlockEntityRenderer.super.extractRenderState(bell, state, delta, camera, overlay);
        // Example: game time 1010, ringTime 1000, delta 0.5 gives 10.5. With no level, 100 is
        // used, which falls outside the swing window.
        state.elapsed = bell.getLevel() == null ? 100.0F : bell.getLevel().getGameTime() - bell.ringTime + delta;
        // Any elapsed value that is negative or 50 and above drops the direction, so for example
        // 50.0 or 100 gives null.
        state.direction = state.elapsed >= 0.0F && state.elapsed < 50.0F ? bell.direction : null;
    }

    @Override
    public void submit(State state, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState camera) {
        BellModel.State pose = new BellModel.State(state.elapsed, state.direction);
        // Cutout rendering with an opaque white tint, no hurt overlay, and the crumbling progress
        // copied into the state.
        queue.submitModel(model, pose, matrices, RenderTypes.entityCutout(TEXTURE), state.lightCoords,
            OverlayTexture.NO_OVERLAY, 0xFFFFFFFF, null, 0, state.breakProgress);
    }
}
