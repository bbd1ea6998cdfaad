// Stand-in for Minecraft's EnchantmentMenu: not the game, only what syrevel-relics calls.
// The table's slot takes an item; the three offers cost levels grown from the bookshelves around
// the table and the item's enchantability, rolled from the player's enchantment seed. Picking one
// enchants the item with the offer's roll among #minecraft:in_enchanting_table and takes 1, 2 or 3
// levels, and the player draws a new seed. No lapis is asked.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.block.Blocks;

public class EnchantmentMenu extends AbstractContainerMenu {
    private final Container enchantSlots = new SimpleContainer(1) {
        @Override public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };
    private final ContainerLevelAccess access;
    private int enchantmentSeed;
    public final int[] costs = new int[3];

    /** The client's menu, made from the open-screen packet: its costs come from the server's. */
    public EnchantmentMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public EnchantmentMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ENCHANTMENT, containerId);
        this.access = access;
        this.enchantmentSeed = inventory.player.getEnchantmentSeed();
        addSlot(new Slot(enchantSlots, 0, 15, 47) {
            @Override public int getMaxStackSize() { return 1; }
        });
        addStandardInventorySlots(inventory, 8, 84);
        for (int i = 0; i < costs.length; i++) addDataSlot(DataSlot.shared(costs, i));
    }

    /** The bookshelves counted are those in the ring two blocks around the table, on its level and the one above. */
    public void slotsChanged(Container container) {
        ItemStack stack = container.getItem(0);
        Arrays.fill(costs, 0);
        if (stack.isEmpty() || stack.isEnchanted()) return;
        access.execute((level, pos) -> {
            int shelves = 0;
            for (BlockPos shelf : BlockPos.betweenClosed(pos.offset(-2, 0, -2), pos.offset(2, 1, 2))) {
                boolean ring = Math.max(Math.abs(shelf.getX() - pos.getX()), Math.abs(shelf.getZ() - pos.getZ())) == 2;
                if (ring && level.getBlockState(shelf).is(Blocks.BOOKSHELF)) shelves++;
            }
            RandomSource costRandom = RandomSource.create(enchantmentSeed);
            for (int i = 0; i < 3; i++) {
                costs[i] = EnchantmentHelper.getEnchantmentCost(costRandom, i, shelves, stack);
                if (costs[i] < i + 1) costs[i] = 0;
            }
        });
    }

    /** An offer the player has the levels for enchants the item with its roll and takes 1, 2 or 3 levels. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= costs.length) return false;
        ItemStack stack = enchantSlots.getItem(0);
        int levels = id + 1;
        if (costs[id] <= 0 || stack.isEmpty()
                || (player.experienceLevel < levels || player.experienceLevel < costs[id]) && !player.hasInfiniteMaterials()) {
            return false;
        }
        access.execute((level, pos) -> {
            List<EnchantmentInstance> list = getEnchantmentList(level.registryAccess(), stack, id, costs[id]);
            if (list.isEmpty()) return;
            for (EnchantmentInstance instance : list) stack.enchant(instance.enchantment(), instance.level());
            player.onEnchantmentPerformed(stack, player.hasInfiniteMaterials() ? 0 : levels);
            enchantmentSeed = player.getEnchantmentSeed();
            enchantSlots.setChanged();
        });
        return true;
    }

    /** The offer's roll, from the seed and the slot, among the table's enchantments. */
    List<EnchantmentInstance> getEnchantmentList(RegistryAccess registries, ItemStack stack, int slot, int power) {
        RandomSource roll = RandomSource.create(enchantmentSeed + slot);
        return registries.lookupOrThrow(Registries.ENCHANTMENT).get(EnchantmentTags.IN_ENCHANTING_TABLE)
                .map(table -> EnchantmentHelper.selectEnchantment(roll, stack, power, table.stream()))
                .orElseGet(ArrayList::new);
    }

    @Override public boolean stillValid(Player player) { return player.isAlive(); }

    /** The table's item goes to the inventory; an inventory item goes onto the empty table. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index == 0) {
            if (!moveItemStackTo(stack, 1, 37, true)) return ItemStack.EMPTY;
        } else {
            if (slots.get(0).hasItem()) return ItemStack.EMPTY;
            slots.get(0).setByPlayer(stack.split(1));
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override public void removed(Player player) {
        super.removed(player);
        clearContainer(player, enchantSlots);
    }
}
