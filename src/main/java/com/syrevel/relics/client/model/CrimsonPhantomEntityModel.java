/*
 * Produces a phantom variant by baking the vanilla phantom body layer and changing the rest pose
 * of four parts. The head becomes 8 percent longer and 6 percent narrower, each wing tip 8 percent
 * wider with mirrored yaw, and the tail tip 15 percent longer, while positions stay the same.
 */
package com.syrevel.relics.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.monster.phantom.PhantomModel;
import net.minecraft.resources.Identifier;

public final class CrimsonPhantomEntityModel extends PhantomModel {
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
        "syrevel-relics",
        "textures/entity/crimson_phantom.png"
    );

    public CrimsonPhantomEntityModel() {
        super(createRoot());
    }

    public static ModelPart createRoot() {
        ModelPart root = PhantomModel.createBodyLayer().bakeRoot();
        ModelPart body = root.getChild("body");

        adjust(body.getChild("head"), 0.94F, 1.0F, 1.08F, 0.0F);
        // The left tip takes -0.055 radians and the right tip +0.055, so the two wings stay
        // symmetric.
        adjust(body.getChild("left_wing_base").getChild("left_wing_tip"), 1.08F, 1.0F, 0.94F, -0.055F);
        adjust(body.getChild("right_wing_base").getChild("right_wing_tip"), 1.08F, 1.0F, 0.94F, 0.055F);
        adjust(body.getChild("tail_base").getChild("tail_tip"), 1.0F, 1.0F, 1.15F, 0.0F);

        return root;
    }

    private static void adjust(
        ModelPart part,
        float scaleX,
        float scaleY,
        float scaleZ,
        float yaw
    ) {
        // The new pose copies position and the x and z rotation from the baked pose, adds yaw on
        // y, and sets the three scales outright. It is stored as the initial pose so resets
        // restore it, and it is also loaded so the part shows it before any reset happens.
        PartPose pose = part.getInitialPose();

        PartPose next = new PartPose(
            pose.x(), pose.y(), pose.z(),
            pose.xRot(), pose.yRot() + yaw, pose.zRot(),
            scaleX, scaleY, scaleZ
        );

        part.setInitialPose(next);
        part.loadPose(next);
    }
}
