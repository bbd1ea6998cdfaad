// Stand-in for Minecraft's EndCrystalModel: not the game, only what syrevel-relics calls.
package net.minecraft.client.model.object.crystal;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.client.renderer.entity.state.EndCrystalRenderState;

public class EndCrystalModel extends EntityModel<EndCrystalRenderState> {
    private static final float DEG = (float) (Math.PI / 180.0);
    public final ModelPart base;
    public final ModelPart outerGlass;
    public final ModelPart innerGlass;
    public final ModelPart cube;

    public EndCrystalModel(ModelPart root) {
        super(root);
        base = root.getChild("base");
        outerGlass = root.getChild("outer_glass");
        innerGlass = outerGlass.getChild("inner_glass");
        cube = innerGlass.getChild("cube");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("base",
                CubeListBuilder.create().texOffs(0, 16).addBox(-6.0F, 0.0F, -6.0F, 12.0F, 4.0F, 12.0F),
                PartPose.ZERO);
        PartDefinition outer = root.addOrReplaceChild("outer_glass",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));
        PartDefinition inner = outer.addOrReplaceChild("inner_glass",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.ZERO.withScale(0.875F));
        inner.addOrReplaceChild("cube",
                CubeListBuilder.create().texOffs(32, 0).addBox(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.ZERO.withScale(0.765625F));
        return LayerDefinition.create(mesh, 64, 32);
    }

    /** The base shows only if asked; the glass shells spin and bob with age. */
    @Override
    public void setupAnim(EndCrystalRenderState state) {
        super.setupAnim(state);
        base.visible = state.showsBottom;
        float spin = state.ageInTicks * 3.0F * DEG;
        outerGlass.y -= EndCrystalRenderer.getY(state.ageInTicks) * 16.0F / 2.0F;
        // Minecraft turns the glass shells and the cube with quaternions about a tilted diagonal
        // axis (rotateBy); these plain Euler angles spin only about the parts' own axes.
        outerGlass.yRot = spin;
        innerGlass.xRot = spin;
        innerGlass.yRot = spin;
        cube.zRot = spin;
        cube.yRot = spin;
    }
}
