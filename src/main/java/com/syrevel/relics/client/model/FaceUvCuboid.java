/*
 * A cube part that writes its own vertices: it transforms each polygon's normal and positions by
 * the given pose and passes each vertex's u and v through unchanged. Callers can therefore swap in
 * polygons that carry other UVs.
 */
package com.syrevel.relics.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumSet;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class FaceUvCuboid extends ModelPart.Cube {
    public FaceUvCuboid(float x, float y, float z, float width, float height, float depth) {
        // Uses texture offset 0,0 on a 64 by 64 texture, with no growth or mirroring and all six
        // directions, so polygons gets one entry per face.
        super(0, 0, x, y, z, width, height, depth, 0.0F, 0.0F, 0.0F, false, 64.0F, 64.0F, EnumSet.allOf(Direction.class));
    }

    @Override
    public void compile(PoseStack.Pose entry, VertexConsumer consumer, int light, int overlay, int color) {
        Matrix4f matrix = entry.pose();
        Vector3f scratch = new Vector3f();
        for (ModelPart.Polygon quad : polygons) {
            entry.transformNormal(quad.normal(), scratch);
            // The normal is copied into locals first, because scratch is reused for every
            // transformed position and would overwrite it.
            float normalX = scratch.x;
            float normalY = scratch.y;
            float normalZ = scratch.z;
            for (ModelPart.Vertex vertex : quad.vertices()) {
                matrix.transformPosition(vertex.worldX(), vertex.worldY(), vertex.worldZ(), scratch);
                consumer.addVertex(scratch.x, scratch.y, scratch.z, color, vertex.u(), vertex.v(),
                        overlay, light, normalX, normalY, normalZ);
            }
        }
    }
}
