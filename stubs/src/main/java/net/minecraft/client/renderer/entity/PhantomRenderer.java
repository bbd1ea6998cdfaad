// Stand-in for Minecraft's PhantomRenderer: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.phantom.PhantomModel;
import net.minecraft.client.renderer.entity.layers.PhantomEyesLayer;
import net.minecraft.client.renderer.entity.state.PhantomRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.Phantom;

public class PhantomRenderer extends MobRenderer<Phantom, PhantomRenderState, PhantomModel> {
    private static final Identifier PHANTOM_LOCATION = Identifier.withDefaultNamespace("textures/entity/phantom.png");

    public PhantomRenderer(EntityRendererProvider.Context context) {
        super(context, new PhantomModel(context.bakeLayer(ModelLayers.PHANTOM)), 0.75F);
        addLayer(new PhantomEyesLayer(this));
    }

    @Override
    public Identifier getTextureLocation(PhantomRenderState state) {
        return PHANTOM_LOCATION;
    }

    @Override
    public PhantomRenderState createRenderState() {
        return new PhantomRenderState();
    }

    @Override
    public void extractRenderState(Phantom entity, PhantomRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Unlike the game, which also copies the phantom's size into the state here, this stub
        // never sets size, so scale uses the state's default size.
        state.flapTime = entity.getUniqueFlapTickOffset() + state.ageInTicks;
    }

    @Override
    protected void scale(PhantomRenderState state, PoseStack poseStack) {
        float size = 1.0F + 0.15F * state.size;
        poseStack.scale(size, size, size);
        poseStack.translate(0.0F, 1.3125F, 0.1875F);
    }

    /** Pitches the body with the flight pitch on top of the living rotations. */
    @Override
    protected void setupRotations(PhantomRenderState state, PoseStack poseStack, float bodyRot, float scale) {
        super.setupRotations(state, poseStack, bodyRot, scale);
        poseStack.mulPose(Axis.XP.rotationDegrees(state.xRot));
    }
}
