// Stand-in for Minecraft's EnderDragonRenderer: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;

public class EnderDragonRenderer {
    /** The healing beam from the pose origin along (x, y, z); drawing does nothing in the stand-in. */
    public static void submitCrystalBeams(float x, float y, float z, float ageInTicks, PoseStack poseStack,
            SubmitNodeCollector collector, int lightCoords) {
    }
}
