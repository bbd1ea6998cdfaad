/*
 * Defines a flat pixel-art sword model made of one-unit-high strips, each mapped to its own
 * rectangle of a 32 by 32 texture. createRoot gathers the strips into a blade part, tilts it and
 * nests it under an empty root as the child named sword. box builds each strip and rewrites its
 * six faces so that they all sample the same rectangle. The cutout entity render type is used, so
 * transparent texels are not drawn.
 */
package com.syrevel.relics.client.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;

public final class CloudSwordEntityModel extends Model<Unit> {
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("syrevel-relics", "textures/entity/cloud_sword.png");

    public CloudSwordEntityModel() { super(createRoot(), RenderTypes::entityCutout); }

    public static ModelPart createRoot() {
        List<ModelPart.Cube> cubes = new ArrayList<>();
        // Each strip is one unit tall and deep and centred on z. Its UV rectangle follows its
        // position: u is x plus 5, v is y plus 27, the width is sx and the height is 1. For
        // example, x 23, y -27, width 4 maps to u 28 to 32 and v 0 to 1. Rows with two strips
        // leave an untextured gap between them.
        cubes.add(box(23, -27, -0.5f, 4, 1, 1, 28, 0, 32, 1)); cubes.add(box(22, -26, -0.5f, 5, 1, 1, 27, 1, 32, 2));
        cubes.add(box(21, -25, -0.5f, 6, 1, 1, 26, 2, 32, 3)); cubes.add(box(20, -24, -0.5f, 7, 1, 1, 25, 3, 32, 4));
        cubes.add(box(19, -23, -0.5f, 7, 1, 1, 24, 4, 31, 5)); cubes.add(box(18, -22, -0.5f, 7, 1, 1, 23, 5, 30, 6));
        cubes.add(box(17, -21, -0.5f, 7, 1, 1, 22, 6, 29, 7)); cubes.add(box(16, -20, -0.5f, 7, 1, 1, 21, 7, 28, 8));
        cubes.add(box(15, -19, -0.5f, 7, 1, 1, 20, 8, 27, 9)); cubes.add(box(14, -18, -0.5f, 7, 1, 1, 19, 9, 26, 10));
        cubes.add(box(13, -17, -0.5f, 7, 1, 1, 18, 10, 25, 11)); cubes.add(box(12, -16, -0.5f, 7, 1, 1, 17, 11, 24, 12));
        cubes.add(box(0, -15, -0.5f, 2, 1, 1, 5, 12, 7, 13)); cubes.add(box(11, -15, -0.5f, 7, 1, 1, 16, 12, 23, 13));
        cubes.add(box(0, -14, -0.5f, 3, 1, 1, 5, 13, 8, 14)); cubes.add(box(10, -14, -0.5f, 7, 1, 1, 15, 13, 22, 14));
        cubes.add(box(0, -13, -0.5f, 4, 1, 1, 5, 14, 9, 15)); cubes.add(box(9, -13, -0.5f, 7, 1, 1, 14, 14, 21, 15));
        cubes.add(box(0, -12, -0.5f, 5, 1, 1, 5, 15, 10, 16)); cubes.add(box(8, -12, -0.5f, 7, 1, 1, 13, 15, 20, 16));
        cubes.add(box(1, -11, -0.5f, 5, 1, 1, 6, 16, 11, 17)); cubes.add(box(7, -11, -0.5f, 7, 1, 1, 12, 16, 19, 17));
        cubes.add(box(2, -10, -0.5f, 11, 1, 1, 7, 17, 18, 18)); cubes.add(box(2, -9, -0.5f, 10, 1, 1, 7, 18, 17, 19));
        cubes.add(box(2, -8, -0.5f, 9, 1, 1, 7, 19, 16, 20)); cubes.add(box(3, -7, -0.5f, 7, 1, 1, 8, 20, 15, 21));
        cubes.add(box(3, -6, -0.5f, 8, 1, 1, 8, 21, 16, 22)); cubes.add(box(2, -5, -0.5f, 10, 1, 1, 7, 22, 17, 23));
        cubes.add(box(1, -4, -0.5f, 12, 1, 1, 6, 23, 18, 24)); cubes.add(box(0, -3, -0.5f, 5, 1, 1, 5, 24, 10, 25));
        cubes.add(box(7, -3, -0.5f, 7, 1, 1, 12, 24, 19, 25)); cubes.add(box(-1, -2, -0.5f, 5, 1, 1, 4, 25, 9, 26));
        cubes.add(box(10, -2, -0.5f, 5, 1, 1, 15, 25, 20, 26)); cubes.add(box(-3, -1, -0.5f, 6, 1, 1, 2, 26, 8, 27));
        cubes.add(box(11, -1, -0.5f, 4, 1, 1, 16, 26, 20, 27)); cubes.add(box(-4, 0, -0.5f, 6, 1, 1, 1, 27, 7, 28));
        cubes.add(box(-5, 1, -0.5f, 6, 1, 1, 0, 28, 6, 29)); cubes.add(box(-5, 2, -0.5f, 6, 1, 1, 0, 29, 6, 30));
        cubes.add(box(-4, 3, -0.5f, 4, 1, 1, 1, 30, 5, 31)); cubes.add(box(-3, 4, -0.5f, 2, 1, 1, 2, 31, 4, 32));
        ModelPart blade = new ModelPart(cubes, Map.of());
        // Minus a quarter pi tilts the blade 45 degrees about z. Storing that as the initial pose
        // keeps the tilt whenever the pose is reset.
        blade.zRot = -(float) (Math.PI / 4.0);
        blade.setInitialPose(blade.storePose());
        return new ModelPart(List.of(), Map.of("sword", blade));
    }

    private static ModelPart.Cube box(float x, float y, float z, float sx, float sy, float sz, float u, float v, float w, float h) {
        FaceUvCuboid cube = new FaceUvCuboid(x, y, z, sx, sy, sz);
        Direction[] faces = {Direction.DOWN, Direction.UP, Direction.WEST, Direction.NORTH, Direction.EAST, Direction.SOUTH};
        // faces[i] labels the polygon at index i, so this direction order must match the order in
        // which the cuboid stores its polygons. The vertex array is cloned, and UVs are unmirrored
        // against a 32 by 32 texture.
        for (int i = 0; i < 6; i++) cube.polygons[i] = new ModelPart.Polygon(cube.polygons[i].vertices().clone(), u, v, w, h, 32, 32, false, faces[i]);
        return cube;
    }
}
