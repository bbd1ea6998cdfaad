/*
 * Draws a phantom render layer of stacked celestial sigils during combat stages 2 and 3: two large
 * central sigils plus a ring of eight small ones. All of them share one opacity and one
 * draw-progress value, both taken from combatTicks.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.model.CelestialPhantomRenderState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.monster.phantom.PhantomModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.PhantomRenderState;

public final class CelestialCombatSigil extends RenderLayer<PhantomRenderState, PhantomModel> {
    public CelestialCombatSigil(RenderLayerParent<PhantomRenderState, PhantomModel> parent) { super(parent); }
    @Override public void submit(PoseStack poses, SubmitNodeCollector queue, int light, PhantomRenderState state, float yRot, float xRot) {
        // Any other render state, stage, or a dying phantom draws nothing.
        if (!(state instanceof CelestialPhantomRenderState cloud) || cloud.combatStage < 2 || cloud.combatStage > 3 || state.deathTime > 0) return;
        // Fades in over 14 ticks and out across ticks 642–660, so tick 7 gives 0.5, tick 651 gives
        // 0.5, and past 660 gives 0.
        float opacity = Math.min(1f, cloud.combatTicks / 14f) * Math.max(0f, Math.min(1f, (660f - cloud.combatTicks) / 18f));
        // Drawing progress reaches 1 at tick 100.
        float draw = Math.min(1f, cloud.combatTicks / 100f);
        poses.pushPose(); poses.translate(0D, -0.4D, 1.9D); CelestialSigil.draw(poses, queue, 3.8f, cloud.combatTicks, opacity, 0, draw); poses.popPose();
        // Progress is rescaled to start at 0.15, so this sigil starts at tick 15 and completes at
        // tick 100.
        poses.pushPose(); poses.translate(0D, -0.4D, 2.2D); poses.mulPose(Axis.YP.rotationDegrees(12)); CelestialSigil.draw(poses, queue, 3.1f, -cloud.combatTicks * 0.7f, opacity * 0.65f, 1, Math.max(0f, (draw - 0.15f) / 0.85f)); poses.popPose();
        for (int i = 0; i < 8; i++) {
            // Eight points lie 45 degrees apart, turning 0.015 radians per tick; even ones are
            // larger.
            double angle = (Math.PI * i / 4D) + cloud.combatTicks * 0.015D; float radius = i % 2 == 0 ? 1.05f : 0.84f;
            // Progress starts at 0.25 (tick 25), and alternate sigils spin opposite ways.
            poses.pushPose(); poses.translate(Math.cos(angle) * 3.9D, -0.4D + Math.sin(angle) * 3.9D, 1.65D); CelestialSigil.draw(poses, queue, radius, cloud.combatTicks * (i % 2 == 0 ? 1 : -1) + i * 17, opacity, 1 + (i % 4), Math.max(0f, (draw - 0.25f) / 0.75f)); poses.popPose();
        }
    }
}
