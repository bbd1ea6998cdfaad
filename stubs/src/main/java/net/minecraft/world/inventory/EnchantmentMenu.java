// Stand-in for Minecraft's EnchantmentMenu: not the game, only what syrevel-relics calls.
// The table's slot takes an item; each of the three offers costs levels grown from the bookshelves
// around the table, and picking one enchants the item with the offer's list. No lapis is asked.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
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
    public final int[] costs = new int[3];

    public EnchantmentMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(null, containerId);
        this.access = access;
        addSlot(new Slot(enchantSlots, 0, 15, 47));
        addStandardInventorySlots(inventory, 8, 84);
    }

    /** Offers cost a third, two thirds and all of twice the bookshelves (at most 15) in the ring two blocks around the table. */
    public void slotsChanged(Container container) {
        ItemStack stack = container.getItem(0);
        access.execute((level, pos) -> {
            int shelves = 0;
            for (BlockPos shelf : BlockPos.betweenClosed(pos.offset(-2, 0, -2), pos.offset(2, 1, 2))) {
                boolean ring = Math.max(Math.abs(shelf.getX() - pos.getX()), Math.abs(shelf.getZ() - pos.getZ())) == 2;
                if (ring && level.getBlockState(shelf).is(Blocks.BOOKSHELF)) shelves++;
            }
            for (int i = 0; i < 3; i++) costs[i] = stack.isEmpty() || stack.isEnchanted() ? 0 : Math.max(i + 1, Math.min(shelves, 15) * 2 * (i + 1) / 3);
        });
    }

    /** An offer the player has the levels for enchants the item with its list and takes the offer's number in levels. */
    public boolean clickMenuButton(Player player, int id) {
        ItemStack stack = enchantSlots.getItem(0);
        if (costs[id] <= 0 || player.experienceLevel < costs[id] && !player.hasInfiniteMaterials()) return false;
        access.execute((level, pos) -> {
            for (EnchantmentInstance instance : getEnchantmentList(level.registryAccess(), stack, id, costs[id])) {
                stack.enchant(instance.enchantment(), instance.level());
            }
            if (!player.hasInfiniteMaterials()) player.giveExperienceLevels(-(id + 1));
            slotsChanged(enchantSlots);
        });
        return true;
    }

    /** The best level of each applicable enchantment whose cost range holds the power. */
    List<EnchantmentInstance> getEnchantmentList(RegistryAccess registries, ItemStack stack, int slot, int power) {
        List<EnchantmentInstance> list = new ArrayList<>();
        registries.lookupOrThrow(Registries.ENCHANTMENT).listElements().forEach(holder -> {
            Enchantment enchantment = holder.value();
            if (!enchantment.canEnchant(stack)) return;
            for (int level = enchantment.getMaxLevel(); level >= enchantment.getMinLevel(); level--) {
                if (power >= enchantment.getMinCost(level) && power <= enchantment.getMaxCost(level)) {
                    list.add(new EnchantmentInstance((Holder<Enchantment>) holder, level));
                    break;
                }
            }
        });
        return list;
    }

    @Override public boolean stillValid(Player player) { return player.isAlive(); }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override public void removed(Player player) {
        super.removed(player);
        clearContainer(player, enchantSlots);
    }
}
