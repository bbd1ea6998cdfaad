// Stand-in for Minecraft's ItemModelResolver: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.item;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Fills an item render state from the model the stack's item_model component names, and counts
 * the models it ran, and those whose filled state was submitted, by class (the stand-in's record of
 * what the frames drew).
 */
public class ItemModelResolver {
    private final Function<Identifier, ItemModel> modelGetter;
    private final Map<String, Integer> modelsRun = new TreeMap<>();
    private final Map<String, Integer> modelsSubmitted = new TreeMap<>();

    public ItemModelResolver(ModelManager modelManager) {
        this.modelGetter = modelManager::getItemModel;
    }

    /** How many times each item model class filled a render state. */
    public Map<String, Integer> modelsRun() { return modelsRun; }

    /** How many times a render state each item model class filled was submitted. */
    public Map<String, Integer> modelsSubmitted() { return modelsSubmitted; }

    public void updateForLiving(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext, LivingEntity entity) {
        updateForTopItem(output, stack, displayContext, entity.level(), entity, entity.getId() + displayContext.ordinal());
    }

    public void updateForNonLiving(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext, Entity entity) {
        updateForTopItem(output, stack, displayContext, entity.level(), null, entity.getId());
    }

    public void updateForTopItem(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext, Level level,
            ItemOwner owner, int seed) {
        output.clear();
        if (!stack.isEmpty()) {
            output.displayContext = displayContext;
            appendItemLayers(output, stack, displayContext, level, owner, seed);
        }
    }

    public void appendItemLayers(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext, Level level,
            ItemOwner owner, int seed) {
        Identifier model = stack.get(DataComponents.ITEM_MODEL);
        if (model != null) {
            ItemModel itemModel = modelGetter.apply(model);
            modelsRun.merge(itemModel.getClass().getSimpleName(), 1, Integer::sum);
            output.filledBy(itemModel.getClass().getSimpleName(), modelsSubmitted);
            itemModel.update(output, stack, this, displayContext,
                    level instanceof ClientLevel clientLevel ? clientLevel : null, owner, seed);
        }
    }
}
