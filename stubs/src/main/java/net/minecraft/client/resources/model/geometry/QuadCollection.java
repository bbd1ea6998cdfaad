// Stand-in for Minecraft's QuadCollection: not the game, only what syrevel-relics calls.
package net.minecraft.client.resources.model.geometry;

import java.util.List;

public record QuadCollection(List<BakedQuad> all) {
    public List<BakedQuad> getAll() {
        return all;
    }
}
