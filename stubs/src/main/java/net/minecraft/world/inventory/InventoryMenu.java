// Stand-in for Minecraft's InventoryMenu: not the game, only what syrevel-relics calls.
// The menu a player has open when no other is: the crafting result (slot 0), the 2x2 crafting grid
// (slots 1-4), then its own inventory's slots.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

public class InventoryMenu extends AbstractContainerMenu {
    private final Player owner;
    private final SimpleContainer craftSlots = new SimpleContainer(4) {
        @Override public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };
    private final ResultContainer resultSlots = new ResultContainer();

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        addSlot(new Slot(resultSlots, 0, 154, 28) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }

            /** Taking the result uses one of each input; the grid's change then finds the next result. */
            @Override public void onTake(Player player, ItemStack stack) {
                for (int i = 0; i < craftSlots.getContainerSize(); i++) craftSlots.removeItem(i, 1);
            }
        });
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 2; column++) addSlot(new Slot(craftSlots, column + row * 2, 98 + column * 18, 18 + row * 18));
        }
        addStandardInventorySlots(inventory, 8, 84);
    }

    /** A change of the grid, on the server: the result shows the matching crafting recipe's assemble, or nothing. */
    public void slotsChanged(Container container) {
        if (!(owner.level() instanceof ServerLevel level)) return;
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < craftSlots.getContainerSize(); i++) items.add(craftSlots.getItem(i));
        CraftingInput input = CraftingInput.of(2, 2, items);
        resultSlots.setItem(0, level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(recipe -> recipe.value().assemble(input)).orElse(ItemStack.EMPTY));
    }

    @Override public boolean stillValid(Player player) { return true; }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    /** Closed: the carried stack and, on the server, the grid go back to the inventory; the result is cleared. */
    @Override public void removed(Player player) {
        super.removed(player);
        resultSlots.clearContent();
        if (!player.level().isClientSide()) clearContainer(player, craftSlots);
    }
}
