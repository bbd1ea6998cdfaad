// Stand-in for Minecraft's ModelRenderProperties: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.item;

import net.minecraft.client.renderer.block.model.TextureSlots;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.cuboid.ItemTransforms;
import net.minecraft.world.item.ItemDisplayContext;

/** How a model's layers are lit and placed per display context. */
public record ModelRenderProperties(boolean usesBlockLight, ItemTransforms transforms) {
    public static ModelRenderProperties fromResolvedModel(ModelBaker baker, ResolvedModel model, TextureSlots textureSlots) {
        return new ModelRenderProperties(model.getTopLightLikeBlock(), model.getTopTransforms());
    }

    public void applyToLayer(ItemStackRenderState.LayerRenderState layer, ItemDisplayContext displayContext) {
        layer.setUsesBlockLight(usesBlockLight);
        layer.setItemTransform(transforms.getTransform(displayContext));
    }
}
