/*
 * Describes one tall, static spike with no per-frame state. The state type is Unit and setupAnim
 * is not overridden, so the baked pose is drawn as is. getTexturedModelData supplies the layer the
 * constructor's root is baked from, and the constructor binds that root to the cutout entity
 * render type.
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

public final class CryingObsidianSpikeEntityModel extends Model<Unit> {
    public CryingObsidianSpikeEntityModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    /**
     * The spike is one part made of 24 boxes, each 2.76 tall. They stack from y 0 to y -66.24 (24
     * x 2.76), and negative y points upward in model space.
     */
    public static LayerDefinition getTexturedModelData() {
        MeshDefinition mesh = new MeshDefinition();
        // Widths climb from 0.1496 at the base to 1.904 at the twelfth and thirteenth boxes, then
        // fall back through the same values in reverse. The profile is therefore symmetric about y
        // -33.12. Each box's minimum corner is minus half its width, which centres it on the x and
        // z axes. PartPose.ZERO puts the pivot at the model origin with no rotation.
        mesh.getRoot().addOrReplaceChild(
                "spike",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.0748F, -2.76F, -0.0748F, 0.1496F, 2.76F, 0.1496F)
                        .texOffs(0, 2).addBox(-0.1890638F, -5.52F, -0.1890638F, 0.3781276F, 2.76F, 0.3781276F)
                        .texOffs(0, 4).addBox(-0.2807652F, -8.28F, -0.2807652F, 0.5615304F, 2.76F, 0.5615304F)
                        .texOffs(0, 0).addBox(-0.365517F, -11.04F, -0.365517F, 0.731034F, 2.76F, 0.731034F)
                        .texOffs(0, 2).addBox(-0.4460494F, -13.8F, -0.4460494F, 0.8920988F, 2.76F, 0.8920988F)
                        .texOffs(0, 4).addBox(-0.5235864F, -16.56F, -0.5235864F, 1.0471728F, 2.76F, 1.0471728F)
                        .texOffs(0, 0).addBox(-0.5988148F, -19.32F, -0.5988148F, 1.1976296F, 2.76F, 1.1976296F)
                        .texOffs(0, 2).addBox(-0.6721766F, -22.08F, -0.6721766F, 1.3443532F, 2.76F, 1.3443532F)
                        .texOffs(0, 4).addBox(-0.7439778F, -24.84F, -0.7439778F, 1.4879556F, 2.76F, 1.4879556F)
                        .texOffs(0, 0).addBox(-0.8144394F, -27.6F, -0.8144394F, 1.6288788F, 2.76F, 1.6288788F)
                        .texOffs(0, 2).addBox(-0.8837382F, -30.36F, -0.8837382F, 1.7674764F, 2.76F, 1.7674764F)
                        .texOffs(0, 4).addBox(-0.952F, -33.12F, -0.952F, 1.904F, 2.76F, 1.904F)
                        .texOffs(0, 0).addBox(-0.952F, -35.88F, -0.952F, 1.904F, 2.76F, 1.904F)
                        .texOffs(0, 2).addBox(-0.8837382F, -38.64F, -0.8837382F, 1.7674764F, 2.76F, 1.7674764F)
                        .texOffs(0, 4).addBox(-0.8144394F, -41.4F, -0.8144394F, 1.6288788F, 2.76F, 1.6288788F)
                        .texOffs(0, 0).addBox(-0.7439778F, -44.16F, -0.7439778F, 1.4879556F, 2.76F, 1.4879556F)
                        .texOffs(0, 2).addBox(-0.6721766F, -46.92F, -0.6721766F, 1.3443532F, 2.76F, 1.3443532F)
                        .texOffs(0, 4).addBox(-0.5988148F, -49.68F, -0.5988148F, 1.1976296F, 2.76F, 1.1976296F)
                        .texOffs(0, 0).addBox(-0.5235864F, -52.44F, -0.5235864F, 1.0471728F, 2.76F, 1.0471728F)
                        .texOffs(0, 2).addBox(-0.4460494F, -55.2F, -0.4460494F, 0.8920988F, 2.76F, 0.8920988F)
                        .texOffs(0, 4).addBox(-0.365517F, -57.96F, -0.365517F, 0.731034F, 2.76F, 0.731034F)
                        .texOffs(0, 0).addBox(-0.2807652F, -60.72F, -0.2807652F, 0.5615304F, 2.76F, 0.5615304F)
                        .texOffs(0, 2).addBox(-0.1890638F, -63.48F, -0.1890638F, 0.3781276F, 2.76F, 0.3781276F)
                        .texOffs(0, 4).addBox(-0.0748F, -66.24F, -0.0748F, 0.1496F, 2.76F, 0.1496F),
                PartPose.ZERO
        );
        // Box texture offsets cycle through rows 0, 2 and 4 of this 16 by 16 texture.
        return LayerDefinition.create(mesh, 16, 16);
    }
}
