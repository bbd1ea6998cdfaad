/*
 * Renders the storm orb as a vanilla end crystal at 1.4× scale, using a glass-only and a core-only
 * copy of the model so the core can be tinted separately. extractRenderState copies the orb's age
 * with partial tick and its thunder flag into the state, and submit reads them. With SoftGlow
 * enabled a camera-facing halo is queued in a later submit order, then both models draw under one
 * scaled pose. Thunder switches the halo and core to gold tints.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.entity.CelestialStormOrbEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.crystal.EndCrystalModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EndCrystalRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class CelestialStormOrbRenderer extends EntityRenderer<CelestialStormOrbEntity, CelestialStormOrbRenderer.State> {
    /**
     * Adds the thunder flag to the crystal state so submit can pick the tints.
     */
    public static class State extends EndCrystalRenderState { public boolean thunder; }
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("syrevel-relics", "textures/entity/cloud_crystal.png");
    private final EndCrystalModel glass;
    private final EndCrystalModel core;

    public CelestialStormOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Two copies of the vanilla crystal: one draws only the glass shells, the other only the core cube.
        glass = new EndCrystalModel(context.bakeLayer(ModelLayers.END_CRYSTAL)) {
            // skipDraw is set after the base animation on every call, so this copy draws only the
            // two glass shells.
            @Override public void setupAnim(EndCrystalRenderState state) { super.setupAnim(state); cube.skipDraw = true; }
        };
        core = new EndCrystalModel(context.bakeLayer(ModelLayers.END_CRYSTAL)) {
            @Override public void setupAnim(EndCrystalRenderState state) {
                super.setupAnim(state);
                outerGlass.skipDraw = true;
                innerGlass.skipDraw = true;
            }
        };
    }

    @Override public State createRenderState() { return new State(); }
    @Override public void extractRenderState(CelestialStormOrbEntity entity, State state, float delta) {
        super.extractRenderState(entity, state, delta);
        // Tick count plus the partial tick gives a smooth age for the spin and bob.
        state.ageInTicks = entity.tickCount + delta;
        // The crystal's base is never shown.
        state.showsBottom = false;
        state.thunder = entity.thunder();
    }

    @Override public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (SoftGlow.enabled()) {
            var bill = SoftGlow.billboard(camera.orientation);
            // The halo follows the model's bob, centred at height 1.40 × (0.85 + bob × 0.5) and
            // pushed 0.47 along the billboard normal.
            double bob = EndCrystalRenderer.getY(state.ageInTicks);
            Vec3 pearl = bill.normal().scale(0.47)
                    .add(0, 1.40 * (0.85 + bob * 0.5), 0);
            int rgb = state.thunder ? 0xffd682 : 0xb4ecff;
            collector.order(1).submitCustomGeometry(pose, SoftGlow.layer(),
                    (p, lines) -> bill.halo(p, lines, pearl, 1.4, 1.4, rgb, 90));
        }
        pose.pushPose();
        pose.scale(1.4f, 1.4f, 1.4f);
        // Applied after scaling, so the model moves down 0.65 × 1.4 = 0.91 blocks.
        pose.translate(0, -0.65, 0);
        collector.submitModel(glass, state, pose, RenderTypes.entityCutout(TEXTURE), 15728880,
                OverlayTexture.NO_OVERLAY, 0xffffffff, null, state.outlineColor, null);
        // The core is tinted gold while thundering.
        collector.submitModel(core, state, pose, RenderTypes.entityCutout(TEXTURE), 15728880,
                OverlayTexture.NO_OVERLAY, state.thunder ? 0xffffc040 : 0xffffffff, null, state.outlineColor, null);
        pose.popPose();
        // The base renderer's submit runs last, after the pose is restored.
        super.submit(state, pose, collector, camera);
    }
}
