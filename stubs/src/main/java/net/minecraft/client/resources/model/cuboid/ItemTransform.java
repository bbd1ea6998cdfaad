// Stand-in for Minecraft's ItemTransform: not the game, only what syrevel-relics calls.
package net.minecraft.client.resources.model.cuboid;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** A display transform: rotation in degrees, translation in blocks, scale; mirrored for the left hand. */
public record ItemTransform(Vector3fc rotation, Vector3fc translation, Vector3fc scale) {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0F, 1.0F, 1.0F));

    public void apply(boolean leftHand, PoseStack.Pose pose) {
        if (this == NO_TRANSFORM) return;
        float side = leftHand ? -1.0F : 1.0F;
        pose.translate(side * translation.x(), translation.y(), translation.z());
        pose.rotate(new Quaternionf().rotationXYZ((float) Math.toRadians(rotation.x()),
                (float) Math.toRadians(side * rotation.y()), (float) Math.toRadians(side * rotation.z())));
        pose.scale(scale.x(), scale.y(), scale.z());
    }
}
