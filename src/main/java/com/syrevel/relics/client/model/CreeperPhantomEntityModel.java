/*
 * Reshapes the vanilla phantom by baking its body layer and rewriting the rest pose of the head,
 * both wing tips and the tail tip. The head is stretched along z and the tail tip lengthened,
 * while the wing tips are widened in x, narrowed in z and yawed 0.055 radians in opposite
 * directions.
 */
package com.syrevel.relics.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.monster.phantom.PhantomModel;
import net.minecraft.resources.Identifier;

public final class CreeperPhantomEntityModel extends PhantomModel {
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("syrevel-relics",
        "textures/entity/creeper_phantom.png");

    public CreeperPhantomEntityModel() {
        super(createRoot());
    }

    public static ModelPart createRoot() {
        ModelPart root = PhantomModel.createBodyLayer().bakeRoot();
        ModelPart body = root.getChild("body");
        adjust(body.getChild("head"), 0.94F, 1.0F, 1.08F, 0.0F);
        adjust(body.getChild("left_wing_base").getChild("left_wing_tip"), 1.08F, 1.0F, 0.94F, -0.055F);
        adjust(body.getChild("right_wing_base").getChild("right_wing_tip"), 1.08F, 1.0F, 0.94F, 0.055F);
        adjust(body.getChild("tail_base").getChild("tail_tip"), 1.0F, 1.0F, 1.15F, 0.0F);
        return root;
    }

    /**
     * Keeps the part's position and x and z rotation, adds yaw to its y rotation and replaces its
     * scale rather than multiplying it. setInitialPose makes later resets return to this shape,
     * and loadPose applies it immediately.
     */
    private static void adjust(ModelPart part, float scaleX, float scaleY, float scaleZ, float yaw) {
        PartPose pose = part.getInitialPose();
        PartPose next = new PartPose(pose.x(), pose.y(), pose.z(), pose.xRot(), pose.yRot() + yaw, pose.zRot(),
            scaleX, scaleY, scaleZ);
        part.setInitialPose(next);
        part.loadPose(next);
    }
}
