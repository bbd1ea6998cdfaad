// Stand-in for Minecraft's BlockModelRotation: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.block.dispatch;

import net.minecraft.client.resources.model.ModelState;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/** Whole-quarter rotations of a block model about X then Y. */
public enum BlockModelRotation implements ModelState {
    IDENTITY(0, 0);

    private final Matrix4fc transformation;

    BlockModelRotation(int xDegrees, int yDegrees) {
        transformation = new Matrix4f().rotateY((float) Math.toRadians(-yDegrees)).rotateX((float) Math.toRadians(-xDegrees));
    }

    @Override
    public Matrix4fc transformation() {
        return transformation;
    }
}
