// Stand-in for Minecraft's ItemModel: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.item;

import com.mojang.serialization.MapCodec;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4fc;

/** A baked item model: fills a render state with layers for a stack. */
public interface ItemModel {
    void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext,
            ClientLevel level, ItemOwner owner, int seed);

    /** An item model as read from an item definition, selected by its codec type. */
    interface Unbaked extends ResolvableModel {
        MapCodec<? extends Unbaked> type();

        ItemModel bake(BakingContext context, Matrix4fc transform);
    }

    record BakingContext(ModelBaker blockModelBaker, EntityModelSet entityModelSet, ItemModel missingItemModel) {
    }
}
