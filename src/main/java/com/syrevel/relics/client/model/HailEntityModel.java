/*
 * Builds a model of four cubes in code rather than from a layer definition, with no animation
 * state. createRoot hangs four offset, rotated parts under an empty root. Each part holds one cube
 * from ice, which rebuilds every face to map the whole texture. The model draws with the solid
 * entity render type.
 */
package com.syrevel.relics.client.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;

public final class HailEntityModel extends Model<Unit> {
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("syrevel-relics", "textures/entity/hail.png");

    public HailEntityModel() {
        super(createRoot(), RenderTypes::entitySolid);
    }

    public static ModelPart createRoot() {
        // The root holds no cubes itself. Its four children are keyed by name in this map, and the
        // map carries no order.
        HashMap<String, ModelPart> parts = new HashMap<>();
        ModelPart part0 = new ModelPart(List.of(ice(-1.9F, -1.6F, -2.0F, 3.0F, 2.9F, 3.0F)), Map.of());
        part0.setPos(0.5F, 0.1F, 0.0F);
        part0.setRotation(0.3665191F, 0.0F, 0.2617994F);
        parts.put("ice_1", part0);

        ModelPart part1 = new ModelPart(List.of(ice(1.1F, -0.8F, -1.8F, 2.4F, 2.4F, 2.4F)), Map.of());
        part1.setPos(-1.2F, 0.0F, 0.0F);
        part1.setRotation(-0.0F, 0.0F, -0.2617994F);
        parts.put("ice_3", part1);

        ModelPart part2 = new ModelPart(List.of(ice(-0.5F, 1.2F, -1.1F, 2.3F, 2.3F, 2.3F)), Map.of());
        part2.setPos(0.6F, -1.7F, 0.0F);
        part2.setRotation(-0.0F, 0.0F, 0.1919862F);
        parts.put("ice_5", part2);

        ModelPart part3 = new ModelPart(List.of(ice(-1.2F, -0.8F, -3.6F, 2.7F, 2.7F, 2.7F)), Map.of());
        part3.setPos(0.0F, 0.0F, 1.1F);
        part3.setRotation(-0.1745329F, 0.0F, -0.0F);
        parts.put("ice_6", part3);

        return new ModelPart(List.of(), parts);
    }

    /**
     * Every face gets UV 0,0 to 16,16 on a 16 by 16 texture, so each side shows the full image
     * rather than one region of a cube layout.
     */
    private static ModelPart.Cube ice(float x, float y, float z, float width, float height, float depth) {
        FaceUvCuboid cube = new FaceUvCuboid(x, y, z, width, height, depth);
        // faces[i] is paired with polygons[i], so this order must match the order in which the
        // cube lists its faces.
        Direction[] faces = {
                Direction.DOWN,
                Direction.UP,
                Direction.WEST,
                Direction.NORTH,
                Direction.EAST,
                Direction.SOUTH
        };
        // The bound of 6 relies on FaceUvCuboid enabling all six directions. Cloning the vertices
        // keeps the new polygon from sharing an array with the one it replaces.
        for (int i = 0; i < 6; i++) {
            cube.polygons[i] = new ModelPart.Polygon(
                    cube.polygons[i].vertices().clone(),
                    0.0F,
                    0.0F,
                    16.0F,
                    16.0F,
                    16.0F,
                    16.0F,
                    false,
                    faces[i]
            );
        }
        return cube;
    }
}
