// Stand-in for Minecraft's WindChargeModel: not the game, only what syrevel-relics calls.
package net.minecraft.client.model.object.projectile;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class WindChargeModel extends EntityModel<EntityRenderState> {
    private static final float DEG = (float) (Math.PI / 180.0);
    private final ModelPart wind;
    private final ModelPart windCharge;

    public WindChargeModel(ModelPart root) {
        super(root);
        ModelPart bone = root.getChild("bone");
        wind = bone.getChild("wind");
        windCharge = bone.getChild("wind_charge");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition bone = mesh.getRoot().addOrReplaceChild("bone", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));
        bone.addOrReplaceChild("wind",
                CubeListBuilder.create().texOffs(15, 20).addBox(-4.0F, -1.0F, -4.0F, 8.0F, 2.0F, 8.0F)
                        .texOffs(0, 9).addBox(-3.0F, -2.0F, -3.0F, 6.0F, 4.0F, 6.0F),
                PartPose.ZERO);
        bone.addOrReplaceChild("wind_charge",
                CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, -2.0F, -2.0F, 4.0F, 4.0F, 4.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }

    /** The shell and the core spin opposite ways with age. */
    @Override
    public void setupAnim(EntityRenderState state) {
        super.setupAnim(state);
        windCharge.yRot = -state.ageInTicks * 16.0F * DEG;
        wind.yRot = state.ageInTicks * 16.0F * DEG;
    }
}
