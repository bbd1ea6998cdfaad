// Stand-in for Minecraft's DynamicUniforms: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

/** Writes each transform into its own small buffer (the game packs them into a ring buffer). */
public class DynamicUniforms {
    private static final int TRANSFORM_UBO_SIZE = 160;

    public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colorModulator, Vector3fc modelOffset,
                                         Matrix4fc textureMatrix) {
        GpuBuffer buffer = new GpuBuffer(0, TRANSFORM_UBO_SIZE);
        ByteBuffer data = buffer.contents().order(ByteOrder.nativeOrder());
        modelView.get(0, data);
        colorModulator.get(64, data);
        modelOffset.get(80, data);
        textureMatrix.get(96, data);
        return buffer.slice(0, TRANSFORM_UBO_SIZE);
    }
}
