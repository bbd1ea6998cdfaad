package com.syrevel.relics.client.model;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Unit;

/**
 * Trident-shaped spear along Y with the tip toward -Y, the way GungnirEntityRenderer turns it onto
 * the flight direction.
 */
public final class GungnirEntityModel extends Model<Unit> {
    public GungnirEntityModel(ModelPart root) {
        super(root, RenderTypes::entitySolid);
    }

    /**
     * Shaft from y = 2 to 27, a 3-wide head from y = 0 to 2, a middle prong to y = -5 and two side
     * prongs to y = -3, on a 32 by 32 texture.
     */
    public static LayerDefinition getTexturedModelData() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild(
                "spear",
                CubeListBuilder.create()
                        .texOffs(0, 6).addBox(-0.5F, 2.0F, -0.5F, 1.0F, 25.0F, 1.0F)
                        .texOffs(4, 0).addBox(-1.5F, 0.0F, -0.5F, 3.0F, 2.0F, 1.0F)
                        .texOffs(0, 0).addBox(-0.5F, -5.0F, -0.5F, 1.0F, 5.0F, 1.0F)
                        .texOffs(4, 3).addBox(-2.5F, -3.0F, -0.5F, 1.0F, 4.0F, 1.0F)
                        .texOffs(8, 3).addBox(1.5F, -3.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                PartPose.ZERO
        );
        return LayerDefinition.create(mesh, 32, 32);
    }
}
