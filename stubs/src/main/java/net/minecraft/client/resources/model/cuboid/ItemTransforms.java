// Stand-in for Minecraft's ItemTransforms: not the game, only what syrevel-relics calls.
package net.minecraft.client.resources.model.cuboid;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.item.ItemDisplayContext;

/** A model's display transform per display context; a missing context has none. */
public record ItemTransforms(Map<ItemDisplayContext, ItemTransform> transforms) {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms(new EnumMap<>(ItemDisplayContext.class));

    public ItemTransform getTransform(ItemDisplayContext context) {
        return transforms.getOrDefault(context, ItemTransform.NO_TRANSFORM);
    }
}
