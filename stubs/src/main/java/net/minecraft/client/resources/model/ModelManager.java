// Stand-in for Minecraft's ModelManager: not the game, only what syrevel-relics calls.
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.MissingItemModel;
import net.minecraft.resources.Identifier;

/**
 * The baked item models by model id. The stand-in loads and bakes no item definitions from
 * resources (the mod ships none), so every id resolves to the missing model.
 */
public class ModelManager {
    private final ItemModel missingItemModel = new MissingItemModel(List.of());
    private final BlockStateModelSet blockStateModelSet = new BlockStateModelSet();

    public ItemModel getItemModel(Identifier id) {
        return missingItemModel;
    }

    /** The block models of the current resource load; a new set after each reload. */
    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModelSet;
    }
}
