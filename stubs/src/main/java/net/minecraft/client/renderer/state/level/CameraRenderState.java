// Stand-in for Minecraft's CameraRenderState: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** The camera as extracted for one frame. */
public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public Quaternionf orientation = new Quaternionf();
    public Frustum cullFrustum;
    public boolean isPanoramicMode;
    public float hudFov = 70.0F;
    public Matrix4f viewRotationMatrix = new Matrix4f();
}
