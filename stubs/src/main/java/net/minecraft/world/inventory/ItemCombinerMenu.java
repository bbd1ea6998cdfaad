// Stand-in for Minecraft's ItemCombinerMenu: not the game, only what syrevel-relics calls.
// Input slots, one result slot and the player's inventory; createResult fills the result.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final ContainerLevelAccess access;
    protected final Player player;
    protected final Container inputSlots;
    protected final ResultContainer resultSlots = new ResultContainer();
    private final int resultSlotIndex;

    protected ItemCombinerMenu(MenuType<?> type, int containerId, Inventory inventory, ContainerLevelAccess access,
                               ItemCombinerMenuSlotDefinition slots) {
        super(type, containerId);
        this.access = access;
        this.player = inventory.player;
        this.inputSlots = new SimpleContainer(slots.getNumOfInputSlots()) {
            @Override public void setChanged() {
                super.setChanged();
                slotsChanged(this);
            }
        };
        for (ItemCombinerMenuSlotDefinition.SlotDefinition slot : slots.slots()) {
            addSlot(new Slot(inputSlots, slot.slotIndex(), slot.x(), slot.y()) {
                @Override public boolean mayPlace(ItemStack stack) {
                    return slot.mayPlace().test(stack);
                }
            });
        }
        ItemCombinerMenuSlotDefinition.SlotDefinition result = slots.resultSlot();
        resultSlotIndex = slots.getNumOfInputSlots();
        addSlot(new Slot(resultSlots, result.slotIndex(), result.x(), result.y()) {
            @Override public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override public boolean mayPickup(Player player) {
                return ItemCombinerMenu.this.mayPickup(player, hasItem());
            }

            @Override public void onTake(Player player, ItemStack stack) {
                ItemCombinerMenu.this.onTake(player, stack);
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    public abstract void createResult();

    protected abstract void onTake(Player player, ItemStack stack);

    protected abstract boolean mayPickup(Player player, boolean hasItem);

    public void slotsChanged(Container container) {
        if (container == inputSlots) createResult();
    }

    protected boolean canMoveIntoInputSlots(ItemStack stack) {
        return true;
    }

    @Override public boolean stillValid(Player player) {
        // Only checks that the player is alive, unlike Minecraft, which also checks that the
        // menu's block is still there and within the player's reach.
        return player.isAlive();
    }

    @Override public void removed(Player player) {
        super.removed(player);
        // Clears the inputs back to the player whatever the access holds, whereas Minecraft clears
        // them only through an access that has a level and position.
        clearContainer(player, inputSlots);
    }

    @Override public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int inventoryStart = resultSlotIndex + 1;
        // An inventory stack goes only into the inputs, unlike Minecraft, which moves it between
        // the main inventory and the hotbar when the inputs refuse it.
        boolean moved = index <= resultSlotIndex
                ? moveItemStackTo(stack, inventoryStart, slots.size(), true)
                : canMoveIntoInputSlots(stack) && moveItemStackTo(stack, 0, resultSlotIndex, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Only the result slot's onTake runs here, whereas Minecraft calls onTake on whichever
        // slot the stack left.
        if (index == resultSlotIndex) slot.onTake(player, stack);
        return original;
    }
}
