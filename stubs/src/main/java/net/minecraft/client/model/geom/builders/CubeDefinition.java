// Stand-in for Minecraft's CubeDefinition: not the game, only what syrevel-relics calls.
package net.minecraft.client.model.geom.builders;

import java.util.Set;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

public record CubeDefinition(float x, float y, float z, float width, float height, float depth, CubeDeformation grow,
        boolean mirror, int texU, int texV, Set<Direction> visibleFaces) {
    /**
     * Texture size is passed unscaled; Minecraft applies a per-cube scale.
     */
    public ModelPart.Cube bake(int texWidth, int texHeight) {
        return new ModelPart.Cube(texU, texV, x, y, z, width, height, depth, grow.growX(), grow.growY(), grow.growZ(),
                mirror, texWidth, texHeight, visibleFaces);
    }
}
