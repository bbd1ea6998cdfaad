/*
 * Draws a cluster of thirteen thorns that rise into place as a float age advances.
 * getTexturedModelData builds five inner and eight outer thorns as named children of one root. The
 * constructor looks those children up by name into a fixed array. Each frame, setupAnim walks that
 * array and asks WeepingSpikeRules for each thorn's emergence from the age and a per-thorn delay
 * index. A thorn with no emergence is hidden; the others are lowered, and their tilt is reduced,
 * in proportion to how far they still have to rise.
 */
package com.syrevel.relics.client.model;

import com.syrevel.relics.skill.WeepingSpikeRules;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;

public final class CryingObsidianSpikeClusterModel extends Model<Float> {
    /**
     * Indices 0 to 4 hold thorn_0, thorn_2, thorn_4, thorn_6 and thorn_8 in that order, and
     * indices 5 to 12 hold outer_thorn_0 to outer_thorn_7. The length 13 must match the number of
     * children getTexturedModelData adds.
     */
    private final ModelPart[] spikes = new ModelPart[13];

    public CryingObsidianSpikeClusterModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
        for (int i = 0; i < spikes.length; i++) {
            // Maps an array index to a child name: i = 3 gives thorn_6 and i = 9 gives
            // outer_thorn_4. getChild fails for a name the root lacks, so renaming a part in
            // getTexturedModelData breaks construction.
            spikes[i] = root.getChild(i < 5 ? "thorn_" + (i * 2) : "outer_thorn_" + (i - 5));
        }
    }

    @Override
    public void setupAnim(Float age) {
        // The loop below changes y, xRot and zRot with += and *=, so its result is relative to the
        // pose each part holds when the loop starts.
        super.setupAnim(age);
        for (int i = 0; i < spikes.length; i++) {
            ModelPart part = spikes[i];
            // Inner thorns keep their even name numbers 0 to 8 as delay indexes, and outer thorns
            // follow on 11 to 18: i = 5 (outer_thorn_0) uses 11 and i = 12 (outer_thorn_7) uses
            // 18.
            float emergence = WeepingSpikeRules.emergence(age,
                    WeepingSpikeRules.partDelay(i < 5 ? i * 2 : i + 6));
            // At an emergence of zero or below, the thorn is hidden rather than drawn sunk out of
            // place.
            part.visible = emergence > 0.0F;
            // Model-space y grows downward, so this lowers the thorn by the share of its rise
            // still to come. Emergence 0.5 adds 21, and emergence 1 adds nothing. 42 is a little
            // more than thorn_0's span of 41.0688, the longest here.
            part.y += 42.0F * (1.0F - emergence);
            // Tilt scales from three quarters to full: emergence 0 gives 0.75, 0.5 gives 0.875,
            // and 1 gives 1.0. Only xRot and zRot are scaled, so each thorn keeps its yRot
            // heading.
            float scale = 0.75F + 0.25F * emergence;
            part.xRot *= scale;
            part.zRot *= scale;
        }
    }

    public static LayerDefinition getTexturedModelData() {
        MeshDefinition mesh = new MeshDefinition();
        // Each inner thorn is a spindle of six boxes stacked upward from its pivot and centred on
        // it in x and z. Segment heights are in the ratio 1:5:6:6:5:1 of the thorn's length. For
        // thorn_0, 41.0688 / 24 = 1.7112 for each end segment and 6 x 1.7112 = 10.2672 for each
        // middle one. All five inner thorns pivot at y 3.52 near the centre, each at its own yRot
        // with a slight tilt.
        mesh.getRoot().addOrReplaceChild(
                "thorn_0",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.065824F, -1.7112F, -0.065824F, 0.131648F, 1.7112F, 0.131648F)
                        .texOffs(0, 2).addBox(-0.460756F, -10.2672F, -0.460756F, 0.9215121F, 8.556F, 0.9215121F)
                        .texOffs(0, 4).addBox(-0.83776F, -20.5344F, -0.83776F, 1.67552F, 10.2672F, 1.67552F)
                        .texOffs(0, 0).addBox(-0.83776F, -30.8016F, -0.83776F, 1.67552F, 10.2672F, 1.67552F)
                        .texOffs(0, 2).addBox(-0.460756F, -39.3576F, -0.460756F, 0.9215121F, 8.556F, 0.9215121F)
                        .texOffs(0, 4).addBox(-0.065824F, -41.0688F, -0.065824F, 0.131648F, 1.7112F, 0.131648F),
                PartPose.offsetAndRotation(0.0F, 3.52F, 0.0F, -0.0349066F, 0.3141593F, 0.0349066F)
        );
        mesh.getRoot().addOrReplaceChild(
                "thorn_2",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.06732F, -1.6008F, -0.06732F, 0.13464F, 1.6008F, 0.13464F)
                        .texOffs(0, 2).addBox(-0.4712278F, -9.6048F, -0.4712278F, 0.9424555F, 8.004F, 0.9424555F)
                        .texOffs(0, 4).addBox(-0.8568F, -19.2096F, -0.8568F, 1.7136F, 9.6048F, 1.7136F)
                        .texOffs(0, 0).addBox(-0.8568F, -28.8144F, -0.8568F, 1.7136F, 9.6048F, 1.7136F)
                        .texOffs(0, 2).addBox(-0.4712278F, -36.8184F, -0.4712278F, 0.9424555F, 8.004F, 0.9424555F)
                        .texOffs(0, 4).addBox(-0.06732F, -38.4192F, -0.06732F, 0.13464F, 1.6008F, 0.13464F),
                PartPose.offsetAndRotation(-0.65F, 3.52F, 0.2F, -0.0698132F, 1.7976891F, 0.0872665F)
        );
        mesh.getRoot().addOrReplaceChild(
                "thorn_4",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.065076F, -1.4076F, -0.065076F, 0.130152F, 1.4076F, 0.130152F)
                        .texOffs(0, 2).addBox(-0.4555202F, -8.4456F, -0.4555202F, 0.9110403F, 7.038F, 0.9110403F)
                        .texOffs(0, 4).addBox(-0.82824F, -16.8912F, -0.82824F, 1.65648F, 8.4456F, 1.65648F)
                        .texOffs(0, 0).addBox(-0.82824F, -25.3368F, -0.82824F, 1.65648F, 8.4456F, 1.65648F)
                        .texOffs(0, 2).addBox(-0.4555202F, -32.3748F, -0.4555202F, 0.9110403F, 7.038F, 0.9110403F)
                        .texOffs(0, 4).addBox(-0.065076F, -33.7824F, -0.065076F, 0.130152F, 1.4076F, 0.130152F),
                PartPose.offsetAndRotation(-0.3F, 3.52F, 0.7F, -0.1047198F, 3.3335788F, -0.0523599F)
        );
        mesh.getRoot().addOrReplaceChild(
                "thorn_6",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.068068F, -1.2696F, -0.068068F, 0.136136F, 1.2696F, 0.136136F)
                        .texOffs(0, 2).addBox(-0.4764636F, -7.6176F, -0.4764636F, 0.9529272F, 6.348F, 0.9529272F)
                        .texOffs(0, 4).addBox(-0.86632F, -15.2352F, -0.86632F, 1.73264F, 7.6176F, 1.73264F)
                        .texOffs(0, 0).addBox(-0.86632F, -22.8528F, -0.86632F, 1.73264F, 7.6176F, 1.73264F)
                        .texOffs(0, 2).addBox(-0.4764636F, -29.2008F, -0.4764636F, 0.9529272F, 6.348F, 0.9529272F)
                        .texOffs(0, 4).addBox(-0.068068F, -30.4704F, -0.068068F, 0.136136F, 1.2696F, 0.136136F),
                PartPose.offsetAndRotation(-1.05F, 3.52F, -0.45F, -0.0872665F, 4.8520155F, 0.122173F)
        );
        mesh.getRoot().addOrReplaceChild(
                "thorn_8",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.066572F, -1.2144F, -0.066572F, 0.133144F, 1.2144F, 0.133144F)
                        .texOffs(0, 2).addBox(-0.4659919F, -7.2864F, -0.4659919F, 0.9319838F, 6.072F, 0.9319838F)
                        .texOffs(0, 4).addBox(-0.84728F, -14.5728F, -0.84728F, 1.69456F, 7.2864F, 1.69456F)
                        .texOffs(0, 0).addBox(-0.84728F, -21.8592F, -0.84728F, 1.69456F, 7.2864F, 1.69456F)
                        .texOffs(0, 2).addBox(-0.4659919F, -27.9312F, -0.4659919F, 0.9319838F, 6.072F, 0.9319838F)
                        .texOffs(0, 4).addBox(-0.066572F, -29.1456F, -0.066572F, 0.133144F, 1.2144F, 0.133144F),
                PartPose.offsetAndRotation(-0.95F, 3.52F, 0.9F, -0.122173F, 0.5061455F, 0.0698132F)
        );
        // The outer ring alternates two tapers of four boxes. Even-numbered thorns are 20 tall in
        // 5-unit steps, narrowing from 3.4 to 0.35. Odd-numbered thorns are 14 tall in 3.5-unit
        // steps, narrowing from 3.0 to 0.28. All pivot at y 1.6. Even ones sit 3.6 out along the x
        // or z axis and lean 0.3839724 rad about the horizontal axis at right angles to that
        // offset.
        mesh.getRoot().addOrReplaceChild("outer_thorn_0", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.7F, -5.0F, -1.7F, 3.4F, 5.0F, 3.4F)
                        .texOffs(0, 2).addBox(-1.25F, -10.0F, -1.25F, 2.5F, 5.0F, 2.5F)
                        .texOffs(0, 0).addBox(-0.7F, -15.0F, -0.7F, 1.4F, 5.0F, 1.4F)
                        .texOffs(0, 2).addBox(-0.175F, -20.0F, -0.175F, 0.35F, 5.0F, 0.35F),
                PartPose.offsetAndRotation(3.6F, 1.6F, 0.0F, -0.0F, 0.0F, 0.3839724F));
        // Odd-numbered outer thorns sit 4.4 from the centre (2.716439² + 3.461353² = 19.36),
        // between the even ones, and lean through a mix of xRot and zRot.
        mesh.getRoot().addOrReplaceChild("outer_thorn_1", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.5F, -3.5F, -1.5F, 3.0F, 3.5F, 3.0F)
                        .texOffs(0, 2).addBox(-1.05F, -7.0F, -1.05F, 2.1F, 3.5F, 2.1F)
                        .texOffs(0, 0).addBox(-0.55F, -10.5F, -0.55F, 1.1F, 3.5F, 1.1F)
                        .texOffs(0, 2).addBox(-0.14F, -14.0F, -0.14F, 0.28F, 3.5F, 0.28F),
                PartPose.offsetAndRotation(2.716439F, 1.6F, 3.461353F, -0.24714F, 0.0F, 0.1939533F));
        mesh.getRoot().addOrReplaceChild("outer_thorn_2", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.7F, -5.0F, -1.7F, 3.4F, 5.0F, 3.4F)
                        .texOffs(0, 2).addBox(-1.25F, -10.0F, -1.25F, 2.5F, 5.0F, 2.5F)
                        .texOffs(0, 0).addBox(-0.7F, -15.0F, -0.7F, 1.4F, 5.0F, 1.4F)
                        .texOffs(0, 2).addBox(-0.175F, -20.0F, -0.175F, 0.35F, 5.0F, 0.35F),
                PartPose.offsetAndRotation(0.0F, 1.6F, 3.6F, -0.3839724F, 0.0F, 0.0F));
        mesh.getRoot().addOrReplaceChild("outer_thorn_3", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.5F, -3.5F, -1.5F, 3.0F, 3.5F, 3.0F)
                        .texOffs(0, 2).addBox(-1.05F, -7.0F, -1.05F, 2.1F, 3.5F, 2.1F)
                        .texOffs(0, 0).addBox(-0.55F, -10.5F, -0.55F, 1.1F, 3.5F, 1.1F)
                        .texOffs(0, 2).addBox(-0.14F, -14.0F, -0.14F, 0.28F, 3.5F, 0.28F),
                PartPose.offsetAndRotation(-3.461353F, 1.6F, 2.716439F, -0.1939533F, 0.0F, -0.24714F));
        mesh.getRoot().addOrReplaceChild("outer_thorn_4", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.7F, -5.0F, -1.7F, 3.4F, 5.0F, 3.4F)
                        .texOffs(0, 2).addBox(-1.25F, -10.0F, -1.25F, 2.5F, 5.0F, 2.5F)
                        .texOffs(0, 0).addBox(-0.7F, -15.0F, -0.7F, 1.4F, 5.0F, 1.4F)
                        .texOffs(0, 2).addBox(-0.175F, -20.0F, -0.175F, 0.35F, 5.0F, 0.35F),
                PartPose.offsetAndRotation(-3.6F, 1.6F, 0.0F, -0.0F, 0.0F, -0.3839724F));
        mesh.getRoot().addOrReplaceChild("outer_thorn_5", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.5F, -3.5F, -1.5F, 3.0F, 3.5F, 3.0F)
                        .texOffs(0, 2).addBox(-1.05F, -7.0F, -1.05F, 2.1F, 3.5F, 2.1F)
                        .texOffs(0, 0).addBox(-0.55F, -10.5F, -0.55F, 1.1F, 3.5F, 1.1F)
                        .texOffs(0, 2).addBox(-0.14F, -14.0F, -0.14F, 0.28F, 3.5F, 0.28F),
                PartPose.offsetAndRotation(-2.716439F, 1.6F, -3.461353F, 0.24714F, 0.0F, -0.1939533F));
        mesh.getRoot().addOrReplaceChild("outer_thorn_6", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.7F, -5.0F, -1.7F, 3.4F, 5.0F, 3.4F)
                        .texOffs(0, 2).addBox(-1.25F, -10.0F, -1.25F, 2.5F, 5.0F, 2.5F)
                        .texOffs(0, 0).addBox(-0.7F, -15.0F, -0.7F, 1.4F, 5.0F, 1.4F)
                        .texOffs(0, 2).addBox(-0.175F, -20.0F, -0.175F, 0.35F, 5.0F, 0.35F),
                PartPose.offsetAndRotation(-0.0F, 1.6F, -3.6F, 0.3839724F, 0.0F, -0.0F));
        mesh.getRoot().addOrReplaceChild("outer_thorn_7", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.5F, -3.5F, -1.5F, 3.0F, 3.5F, 3.0F)
                        .texOffs(0, 2).addBox(-1.05F, -7.0F, -1.05F, 2.1F, 3.5F, 2.1F)
                        .texOffs(0, 0).addBox(-0.55F, -10.5F, -0.55F, 1.1F, 3.5F, 1.1F)
                        .texOffs(0, 2).addBox(-0.14F, -14.0F, -0.14F, 0.28F, 3.5F, 0.28F),
                PartPose.offsetAndRotation(3.461353F, 1.6F, -2.716439F, 0.1939533F, 0.0F, 0.24714F));
        // Box texture offsets use rows 0, 2 and 4 of this 16 by 16 texture.
        return LayerDefinition.create(mesh, 16, 16);
    }
}
