// Stand-in for Minecraft's MissingItemModel: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.item;

import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** The model of an item whose model id is unknown: one layer of the missing-model quads. */
public class MissingItemModel implements ItemModel {
    private final List<BakedQuad> quads;

    public MissingItemModel(List<BakedQuad> quads) {
        this.quads = quads;
    }

    @Override
    public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext,
            ClientLevel level, ItemOwner owner, int seed) {
        output.appendModelIdentityElement(this);
        output.newLayer().prepareQuadList().addAll(quads);
    }
}
