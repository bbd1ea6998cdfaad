// Stand-in for Minecraft's Model: not the game, only what syrevel-relics calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** A model tree posed from a render state S. */
public abstract class Model<S> {
    protected final ModelPart root;
    protected final Function<Identifier, RenderType> renderType;
    private final List<ModelPart> allParts;

    public Model(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
        this.allParts = root.getAllParts();
    }

    public final RenderType renderType(Identifier texture) {
        return renderType.apply(texture);
    }

    /** Returns every part to its initial pose; subclasses pose from the state on top. */
    public void setupAnim(S state) {
        resetPose();
    }

    public final ModelPart root() {
        return root;
    }

    public final void resetPose() {
        for (ModelPart part : allParts) part.resetPose();
    }

    public final void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        root.render(poseStack, consumer, light, overlay, color);
    }
}
