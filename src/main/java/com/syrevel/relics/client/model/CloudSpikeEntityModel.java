/*
 * Builds a solid-rendered spike model from four boxes laid end to end and baked against a 32 by 32
 * texture layout, with one child part and no animation state.
 */
package com.syrevel.relics.client.model;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Unit;

public final class CloudSpikeEntityModel extends Model<Unit> {
    public CloudSpikeEntityModel() {
        super(rootPart(), RenderTypes::entitySolid);
    }

    /**
     * The first box is a shaft 2.4 units square from z -9 to 0. Each later box starts where the
     * previous one ends and is 0.6 narrower, so the widths go 2.4, 1.8, 1.2 and 0.6 out to z 10.
     * Every box samples from texture offset 0,0.
     */
    private static ModelPart rootPart() {
        MeshDefinition mesh = new MeshDefinition();
        CubeListBuilder cube = CubeListBuilder.create();
        cube.texOffs(0, 0).addBox(-1.2F, -1.2F, -9.0F, 2.4F, 2.4F, 9.0F);
        cube.texOffs(0, 0).addBox(-0.9F, -0.9F, 0.0F, 1.8F, 1.8F, 4.0F);
        cube.texOffs(0, 0).addBox(-0.6F, -0.6F, 4.0F, 1.2F, 1.2F, 3.0F);
        cube.texOffs(0, 0).addBox(-0.3F, -0.3F, 7.0F, 0.6F, 0.6F, 3.0F);
        mesh.getRoot().addOrReplaceChild("spike", cube, PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32).bakeRoot();
    }
}
