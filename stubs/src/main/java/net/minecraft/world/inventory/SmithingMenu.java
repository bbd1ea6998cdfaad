// Stand-in for Minecraft's SmithingMenu: not the game, only what syrevel-relics calls.
// Slots: template, base, addition (built in that order by createInputSlotDefinitions), then the
// result. The stand-in loads no smithing recipes, so no item fits the inputs by a recipe and the
// result stays empty; what the mod adds through its mixin fits.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SmithingMenu extends ItemCombinerMenu {
    private final DataSlot hasRecipeError = DataSlot.standalone();

    public SmithingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public SmithingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.SMITHING, containerId, inventory, access, createInputSlotDefinitions());
        addDataSlot(hasRecipeError);
    }

    private static ItemCombinerMenuSlotDefinition createInputSlotDefinitions() {
        return ItemCombinerMenuSlotDefinition.create()
                .withSlot(0, 8, 48, SmithingMenu::isRecipeTemplate)
                .withSlot(1, 26, 48, SmithingMenu::isRecipeBase)
                .withSlot(2, 44, 48, SmithingMenu::isRecipeAddition)
                .withResultSlot(3, 98, 48)
                .build();
    }

    // With no smithing recipe loaded, no stack is any recipe's template, base or addition.
    private static boolean isRecipeTemplate(ItemStack stack) { return false; }
    private static boolean isRecipeBase(ItemStack stack) { return false; }
    private static boolean isRecipeAddition(ItemStack stack) { return false; }

    /** No recipe matches: the result is empty, and it is an error once any input is filled. */
    @Override public void createResult() {
        boolean filled = false;
        for (int i = 0; i < 3; i++) filled |= !inputSlots.getItem(i).isEmpty();
        hasRecipeError.set(filled ? 1 : 0);
        resultSlots.setItem(0, ItemStack.EMPTY);
    }

    /** Quick move puts a stack into the inputs only when one of them takes it. */
    @Override protected boolean canMoveIntoInputSlots(ItemStack stack) {
        return isRecipeTemplate(stack) || isRecipeBase(stack) || isRecipeAddition(stack);
    }

    @Override protected boolean mayPickup(Player player, boolean hasItem) {
        return hasItem;
    }

    /** Taking the result uses one of each input and plays the smithing sound. */
    @Override protected void onTake(Player player, ItemStack stack) {
        for (int i = 0; i < 3; i++) inputSlots.removeItem(i, 1);
        access.execute((level, pos) -> level.levelEvent(1044, pos, 0));
        createResult();
    }
}
