// Stand-in for Minecraft's BellModel: not the game, only what syrevel-relics calls.
package net.minecraft.client.model.object.bell;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.Direction;

public class BellModel extends Model<BellModel.State> {
    private final ModelPart bellBody;

    public BellModel(ModelPart root) {
        super(root, RenderTypes::entitySolid);
        bellBody = root.getChild("bell_body");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition body = mesh.getRoot().addOrReplaceChild("bell_body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -6.0F, -3.0F, 6.0F, 7.0F, 6.0F),
                PartPose.offset(8.0F, 12.0F, 8.0F));
        body.addOrReplaceChild("bell_base",
                CubeListBuilder.create().texOffs(0, 13).addBox(4.0F, 4.0F, 4.0F, 8.0F, 2.0F, 8.0F),
                PartPose.offset(-8.0F, -12.0F, -8.0F));
        return LayerDefinition.create(mesh, 32, 32);
    }

    /** Swings away from the side it was struck on, dying out with the ticks since the ring. */
    @Override
    public void setupAnim(State state) {
        super.setupAnim(state);
        // Minecraft writes both xRot and zRot on every call, zero when unshaken or for the other
        // axis; this stub returns early and sets only one axis.
        if (state.shakeDirection() == null) return;
        float swing = (float) Math.sin(state.ticks() / Math.PI) / (4.0F + state.ticks() / 3.0F);
        switch (state.shakeDirection()) {
            case NORTH -> bellBody.xRot = -swing;
            case SOUTH -> bellBody.xRot = swing;
            case EAST -> bellBody.zRot = -swing;
            case WEST -> bellBody.zRot = swing;
            default -> { }
        }
    }

    public record State(float ticks, Direction shakeDirection) {
    }
}
