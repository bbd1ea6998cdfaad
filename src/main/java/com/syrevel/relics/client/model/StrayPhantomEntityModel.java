/*
 * Derives a phantom variant by baking the stock phantom body layer and reshaping parts in place.
 * The head, both wing tips and the tail tip get new scales, and the wing tips turn by small
 * mirrored yaw offsets. adjust applies each change.
 */
package com.syrevel.relics.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.monster.phantom.PhantomModel;
import net.minecraft.resources.Identifier;

public final class StrayPhantomEntityModel extends PhantomModel {
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("syrevel-relics", "textures/entity/stray_phantom.png");

    public StrayPhantomEntityModel() {
        super(createRoot());
    }

    public static ModelPart createRoot() {
        ModelPart root = PhantomModel.createBodyLayer().bakeRoot();
        ModelPart body = root.getChild("body");
        adjust(body.getChild("head"), 0.94F, 1.0F, 1.08F, 0.0F);
        // The wing tips turn by opposite amounts, -0.055 and 0.055 rad, which keeps the pair
        // mirror-symmetric.
        adjust(body.getChild("left_wing_base").getChild("left_wing_tip"), 1.08F, 1.0F, 0.94F, -0.055F);
        adjust(body.getChild("right_wing_base").getChild("right_wing_tip"), 1.08F, 1.0F, 0.94F, 0.055F);
        adjust(body.getChild("tail_base").getChild("tail_tip"), 1.0F, 1.0F, 1.15F, 0.0F);
        return root;
    }

    private static void adjust(ModelPart part, float scaleX, float scaleY, float scaleZ, float yRot) {
        PartPose initial = part.getInitialPose();
        // Position and rotation keep their baked values except yRot, which is offset. The given
        // scales replace the baked scale rather than multiplying it.
        PartPose updated = new PartPose(
                initial.x(),
                initial.y(),
                initial.z(),
                initial.xRot(),
                initial.yRot() + yRot,
                initial.zRot(),
                scaleX,
                scaleY,
                scaleZ
        );
        // Storing the change as the initial pose makes a reset return to the adjusted values, and
        // loadPose applies them at once.
        part.setInitialPose(updated);
        part.loadPose(updated);
    }
}
