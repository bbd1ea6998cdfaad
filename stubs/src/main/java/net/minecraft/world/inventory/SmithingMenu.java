// Stand-in for Minecraft's SmithingMenu: not the game, only what syrevel-relics calls.
// Slots: template, base, addition, result. No smithing recipes are loaded, so the result stays empty.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SmithingMenu extends ItemCombinerMenu {
    private final DataSlot hasRecipeError = DataSlot.standalone();

    public SmithingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(null, containerId, inventory, access, createInputSlotDefinitions());
    }

    private static ItemCombinerMenuSlotDefinition createInputSlotDefinitions() {
        return ItemCombinerMenuSlotDefinition.create()
                .withSlot(0, 8, 48, stack -> true)
                .withSlot(1, 26, 48, stack -> true)
                .withSlot(2, 44, 48, stack -> true)
                .withResultSlot(3, 98, 48)
                .build();
    }

    @Override public void createResult() {
        hasRecipeError.set(0);
        resultSlots.setItem(0, ItemStack.EMPTY);
    }

    @Override protected boolean canMoveIntoInputSlots(ItemStack stack) {
        return super.canMoveIntoInputSlots(stack);
    }

    @Override protected boolean mayPickup(Player player, boolean hasItem) {
        return hasItem;
    }

    @Override protected void onTake(Player player, ItemStack stack) {
        for (int i = 0; i < 3; i++) inputSlots.removeItem(i, 1);
        createResult();
    }
}
