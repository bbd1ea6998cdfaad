// Stand-in for Minecraft's EnchantmentMenu: not the game, only what syrevel-relics calls.
// Offers, for a table slot and power, every enchantment of the registry that can go on the item.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

public class EnchantmentMenu extends AbstractContainerMenu {
    public EnchantmentMenu(int containerId) {
        super(null, containerId);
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
}
