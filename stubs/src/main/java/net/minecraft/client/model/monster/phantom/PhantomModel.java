// Stand-in for Minecraft's PhantomModel: not the game, only what syrevel-relics calls.
package net.minecraft.client.model.monster.phantom;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.PhantomRenderState;

public class PhantomModel extends EntityModel<PhantomRenderState> {
    private static final float DEG = (float) (Math.PI / 180.0);
    private final ModelPart leftWingBase;
    private final ModelPart leftWingTip;
    private final ModelPart rightWingBase;
    private final ModelPart rightWingTip;
    private final ModelPart tailBase;
    private final ModelPart tailTip;

    public PhantomModel(ModelPart root) {
        super(root);
        ModelPart body = root.getChild("body");
        tailBase = body.getChild("tail_base");
        tailTip = tailBase.getChild("tail_tip");
        leftWingBase = body.getChild("left_wing_base");
        leftWingTip = leftWingBase.getChild("left_wing_tip");
        rightWingBase = body.getChild("right_wing_base");
        rightWingTip = rightWingBase.getChild("right_wing_tip");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition body = mesh.getRoot().addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 8).addBox(-3.0F, -2.0F, -8.0F, 5.0F, 3.0F, 9.0F),
                PartPose.rotation(-0.1F, 0.0F, 0.0F));
        PartDefinition tail = body.addOrReplaceChild("tail_base",
                CubeListBuilder.create().texOffs(3, 20).addBox(-2.0F, 0.0F, 0.0F, 3.0F, 2.0F, 6.0F),
                PartPose.offset(0.0F, -2.0F, 1.0F));
        tail.addOrReplaceChild("tail_tip",
                CubeListBuilder.create().texOffs(4, 29).addBox(-1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 6.0F),
                PartPose.offset(0.0F, 0.5F, 6.0F));
        PartDefinition leftWing = body.addOrReplaceChild("left_wing_base",
                CubeListBuilder.create().texOffs(23, 12).addBox(0.0F, 0.0F, 0.0F, 6.0F, 2.0F, 9.0F),
                PartPose.offsetAndRotation(2.0F, -2.0F, -8.0F, 0.0F, 0.0F, 0.1F));
        leftWing.addOrReplaceChild("left_wing_tip",
                CubeListBuilder.create().texOffs(16, 24).addBox(0.0F, 0.0F, 0.0F, 13.0F, 1.0F, 9.0F),
                PartPose.offsetAndRotation(6.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.1F));
        PartDefinition rightWing = body.addOrReplaceChild("right_wing_base",
                CubeListBuilder.create().texOffs(23, 12).mirror().addBox(-6.0F, 0.0F, 0.0F, 6.0F, 2.0F, 9.0F),
                PartPose.offsetAndRotation(-3.0F, -2.0F, -8.0F, 0.0F, 0.0F, -0.1F));
        rightWing.addOrReplaceChild("right_wing_tip",
                CubeListBuilder.create().texOffs(16, 24).mirror().addBox(-13.0F, 0.0F, 0.0F, 13.0F, 1.0F, 9.0F),
                PartPose.offsetAndRotation(-6.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.1F));
        body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -2.0F, -5.0F, 7.0F, 3.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 1.0F, -7.0F, 0.2F, 0.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Wings beat and the tail sways with the flap time. */
    @Override
    public void setupAnim(PhantomRenderState state) {
        super.setupAnim(state);
        float flap = state.flapTime * 7.448451F * DEG;
        // Math.cos gives an exact cosine here, while Minecraft uses its table-based Mth.cos, so
        // the wing and tail angles can differ slightly from the game's.
        float wing = (float) Math.cos(flap) * 16.0F * DEG;
        leftWingBase.zRot = wing;
        leftWingTip.zRot = wing;
        rightWingBase.zRot = -wing;
        rightWingTip.zRot = -wing;
        float tail = -(5.0F + (float) Math.cos(flap * 2.0F) * 5.0F) * DEG;
        tailBase.xRot = tail;
        tailTip.xRot = tail;
    }
}
