// Stand-in for Minecraft's Equippable: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.equipment;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record Equippable(EquipmentSlot slot, Holder<SoundEvent> equipSound, Optional<ResourceKey<EquipmentAsset>> assetId) {
    /**
     * Used from the hand, one of the stack goes on in its slot; what was worn there takes its
     * place in the hand (or, when the hand still holds more, goes to the inventory). The same
     * item already worn: nothing.
     */
    public InteractionResult swapWithEquipmentSlot(ItemStack stack, Player player) {
        ItemStack worn = player.getItemBySlot(slot);
        if (ItemStack.isSameItemSameComponents(stack, worn)) return InteractionResult.FAIL;
        player.setItemSlot(slot, stack.split(1));
        if (stack.isEmpty()) return InteractionResult.SUCCESS.heldItemTransformedTo(worn);
        if (!worn.isEmpty() && !player.getInventory().add(worn)) player.drop(worn, false);
        return InteractionResult.SUCCESS.heldItemTransformedTo(stack);
    }
}
