// Stand-in for Minecraft's PartDefinition: not the game, only what syrevel-relics calls.
package net.minecraft.client.model.geom.builders;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeDefinition> cubes;
    private final PartPose partPose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeDefinition> cubes, PartPose partPose) {
        this.cubes = cubes;
        this.partPose = partPose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.getCubes(), pose);
        // A child that replaces one of the same name drops that one's children here, whereas
        // Minecraft copies the old child's children onto the new one.
        children.put(name, child);
        return child;
    }

    public PartDefinition getChild(String name) {
        return children.get(name);
    }

    public ModelPart bake(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new HashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake(texWidth, texHeight)));
        List<ModelPart.Cube> bakedCubes = cubes.stream().map(cube -> cube.bake(texWidth, texHeight)).toList();
        ModelPart part = new ModelPart(bakedCubes, baked);
        part.setInitialPose(partPose);
        part.loadPose(partPose);
        return part;
    }
}
