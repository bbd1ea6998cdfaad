// Stand-in for Minecraft's ResultContainer: not the game, only what syrevel-relics calls.
// One item, whichever slot index asks (a menu's result slot keeps the menu's own index).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class ResultContainer extends SimpleContainer {
    public ResultContainer() {
        super(1);
    }

    @Override public ItemStack getItem(int slot) { return super.getItem(0); }

    @Override public void setItem(int slot, ItemStack stack) { super.setItem(0, stack); }

    @Override public ItemStack removeItem(int slot, int amount) { return super.removeItem(0, amount); }

    @Override public ItemStack removeItemNoUpdate(int slot) { return super.removeItemNoUpdate(0); }
}
