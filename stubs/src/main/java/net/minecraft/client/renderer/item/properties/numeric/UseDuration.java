// Stand-in for Minecraft's UseDuration: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Ticks the holder has used this stack (or, when remaining, the ticks left); zero when not in use. */
public record UseDuration(boolean remaining) implements RangeSelectItemModelProperty {
    @Override
    public float get(ItemStack stack, ClientLevel level, ItemOwner owner, int seed) {
        LivingEntity entity = owner == null ? null : owner.asLivingEntity();
        if (entity == null || entity.getUseItem() != stack) return 0.0F;
        return remaining ? entity.getUseItemRemainingTicks() : entity.getTicksUsingItem();
    }
}
