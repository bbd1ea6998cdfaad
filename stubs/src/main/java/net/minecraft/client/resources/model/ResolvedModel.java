// Stand-in for Minecraft's ResolvedModel: not the game, only what syrevel-relics calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.model.TextureSlots;
import net.minecraft.client.resources.model.cuboid.ItemTransforms;
import net.minecraft.client.resources.model.geometry.QuadCollection;

/** A model with its parents resolved: its texture slots, display transforms and geometry. */
public interface ResolvedModel {
    TextureSlots getTopTextureSlots();

    ItemTransforms getTopTransforms();

    /** Whether the model is lit like a block (side light) rather than flat from the front. */
    boolean getTopLightLikeBlock();

    QuadCollection bakeTopGeometry(TextureSlots textureSlots, ModelBaker baker, ModelState state);
}
