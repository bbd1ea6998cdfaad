// Stand-in for Minecraft's UseCycle: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** The holder's remaining use ticks of this stack, modulo the period; zero when not in use. */
public record UseCycle(float period) implements RangeSelectItemModelProperty {
    @Override
    public float get(ItemStack stack, ClientLevel level, ItemOwner owner, int seed) {
        LivingEntity entity = owner == null ? null : owner.asLivingEntity();
        if (entity == null || entity.getUseItem() != stack) return 0.0F;
        return entity.getUseItemRemainingTicks() % period;
    }
}
