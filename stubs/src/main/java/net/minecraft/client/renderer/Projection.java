// Stand-in for Minecraft's Projection: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer;

import org.joml.Matrix4f;

public class Projection {
    private final Matrix4f matrix = new Matrix4f();

    public void setupPerspective(float zNear, float zFar, float fovDegrees, float width, float height) {
        matrix.setPerspective(fovDegrees * (float) (Math.PI / 180.0), width / height, zNear, zFar);
    }

    public Matrix4f getMatrix(Matrix4f dest) {
        return dest.set(matrix);
    }
}
