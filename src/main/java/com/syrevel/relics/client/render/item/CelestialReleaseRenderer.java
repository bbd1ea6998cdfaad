/*
 * Draws the end crystal model with its own texture as the item's special model. The item model
 * passes the elapsed ticks straight to submit, which feeds them to the crystal's spin and bob. The
 * model is baked once per renderer instance.
 */
package com.syrevel.relics.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.model.object.crystal.EndCrystalModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.client.renderer.entity.state.EndCrystalRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Reuses the end crystal model, with its own texture, for the held item.
 */
public final class CelestialReleaseRenderer implements SpecialModelRenderer<Float> {
    private final EndCrystalModel model = new EndCrystalModel(EndCrystalModel.createBodyLayer().bakeRoot());

    @Override
    public Float extractArgument(ItemStack stack) {
        // Always 0; the animated value comes from the item model's setupSpecialModel call instead.
        return 0f;
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        // Emits the eight corners of the unit cube.
        for (int x = 0; x < 2; ++x) {
            for (int y = 0; y < 2; ++y) {
                for (int z = 0; z < 2; ++z) {
                    output.accept(new Vector3f(x, y, z));
                }
            }
        }
    }

    public Vector3fc[] bounds() {
        return new Vector3fc[]{new Vector3f(0, 0, 0), new Vector3f(1, 1, 1)};
    }

    @Override
    public void submit(Float elapsed, PoseStack pose, SubmitNodeCollector output, int light,
                       int overlay, boolean hasGlint, int outlineColor) {
        EndCrystalRenderState state = new EndCrystalRenderState();
        // A null argument animates as tick 0.
        state.ageInTicks = elapsed == null ? 0f : elapsed;
        // Hides the crystal's base plate.
        state.showsBottom = false;

        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        // Centres the model in the item's unit cube at 85% size. The negative y flips the entity
        // model, which is authored with y pointing down.
        pose.scale(0.85f, -0.85f, 0.85f);
        // Offset by the crystal's bob, scaled to half size.
        pose.translate(0.0, -1.5 - EndCrystalRenderer.getY(state.ageInTicks) * 0.5, 0.0);
        // Drawn at full brightness with tint -1 (untinted), ignoring the passed light.
        output.submitModel(model, state, pose, RenderTypes.entityCutout(Identifier.fromNamespaceAndPath(
                "syrevel-relics", "textures/entity/cloud_crystal.png")), 0xf000f0, overlay, -1, null, outlineColor, null);
        pose.popPose();
    }
}
