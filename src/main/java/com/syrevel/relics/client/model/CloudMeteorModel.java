package com.syrevel.relics.client.model;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;

/**
 * Lumpy rock centred on the origin, so the renderer's spin and tilt turn it in place; drawn opaque.
 */
public final class CloudMeteorModel extends Model<Unit> {
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("syrevel-relics", "textures/entity/cloud_meteor.png");

    public CloudMeteorModel() {
        super(rootPart(), RenderTypes::entitySolid);
    }

    private static ModelPart rootPart() {
        MeshDefinition mesh = new MeshDefinition();
        CubeListBuilder rock = CubeListBuilder.create();
        // A 6-wide core with three smaller lumps pushed out of different faces.
        rock.texOffs(0, 0).addBox(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F);
        rock.texOffs(0, 12).addBox(-4.0F, -1.5F, -2.0F, 4.0F, 4.0F, 4.0F);
        rock.texOffs(0, 12).addBox(0.5F, -4.0F, -1.5F, 3.0F, 4.0F, 3.0F);
        rock.texOffs(0, 12).addBox(-1.5F, -1.0F, 0.5F, 3.0F, 3.0F, 4.0F);
        mesh.getRoot().addOrReplaceChild("meteor", rock, PartPose.ZERO);
        // Texture size 32 by 32; the lumps share one UV origin.
        return LayerDefinition.create(mesh, 32, 32).bakeRoot();
    }
}
