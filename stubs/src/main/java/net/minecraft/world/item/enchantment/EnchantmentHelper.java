// Stand-in for Minecraft's EnchantmentHelper: not the game, only what syrevel-relics calls.
// Levels come from the stack's enchantment component; the enchanting table's costs and rolls are
// here. Enchantment effects are not modelled, so damage passes through unchanged and post-attack
// effects do nothing.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    /** The highest level of the enchantment over everything the entity has equipped. */
    public static int getEnchantmentLevel(Holder<Enchantment> enchantment, LivingEntity entity) {
        int level = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            level = Math.max(level, getItemEnchantmentLevel(enchantment, entity.getItemBySlot(slot)));
        }
        return level;
    }

    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(getComponentType(stack), ItemEnchantments.EMPTY);
    }

    public static DataComponentType<ItemEnchantments> getComponentType(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
    }

    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> updater) {
        DataComponentType<ItemEnchantments> type = getComponentType(stack);
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(stack.getOrDefault(type, ItemEnchantments.EMPTY));
        updater.accept(mutable);
        ItemEnchantments updated = mutable.toImmutable();
        stack.set(type, updated);
        return updated;
    }

    /** An enchanting table's offer: 0 for an item with no enchantability, else grown from the bookshelves (at most 15). */
    public static int getEnchantmentCost(RandomSource random, int slot, int shelves, ItemStack stack) {
        Enchantable enchantable = stack.get(DataComponents.ENCHANTABLE);
        if (enchantable == null || enchantable.value() <= 0) return 0;
        shelves = Math.min(shelves, 15);
        int base = random.nextInt(8) + 1 + (shelves >> 1) + random.nextInt(shelves + 1);
        return slot == 0 ? Math.max(base / 3, 1) : slot == 1 ? base * 2 / 3 + 1 : Math.max(base, shelves * 2);
    }

    /**
     * The table's roll: the offer's cost, raised by the item's enchantability and spread by 15%
     * either way, is the power; one enchantment among those that fit is picked by weight, and
     * while a roll of 50 stays within the power another one is added and the power halves.
     */
    public static List<EnchantmentInstance> selectEnchantment(RandomSource random, ItemStack stack, int cost, Stream<Holder<Enchantment>> possible) {
        List<EnchantmentInstance> picked = new ArrayList<>();
        Enchantable enchantable = stack.get(DataComponents.ENCHANTABLE);
        if (enchantable == null || enchantable.value() <= 0) return picked;
        int power = cost + 1 + random.nextInt(enchantable.value() / 4 + 1) + random.nextInt(enchantable.value() / 4 + 1);
        float spread = (random.nextFloat() + random.nextFloat() - 1.0F) * 0.15F;
        power = Math.max(1, Math.round(power + power * spread));
        List<EnchantmentInstance> available = getAvailableEnchantmentResults(power, stack, possible);
        if (available.isEmpty()) return picked;
        picked.add(pickByWeight(random, available));
        while (random.nextInt(50) <= power) {
            EnchantmentInstance last = picked.getLast();
            available.removeIf(instance -> instance.enchantment().is(last.enchantment()));
            if (available.isEmpty()) break;
            picked.add(pickByWeight(random, available));
            power /= 2;
        }
        return picked;
    }

    /** Each enchantment that fits the item, at its highest level whose cost range holds the power. */
    public static List<EnchantmentInstance> getAvailableEnchantmentResults(int power, ItemStack stack, Stream<Holder<Enchantment>> possible) {
        List<EnchantmentInstance> list = new ArrayList<>();
        possible.forEach(holder -> {
            Enchantment enchantment = holder.value();
            if (!enchantment.canEnchant(stack)) return;
            for (int level = enchantment.getMaxLevel(); level >= enchantment.getMinLevel(); level--) {
                if (power >= enchantment.getMinCost(level) && power <= enchantment.getMaxCost(level)) {
                    list.add(new EnchantmentInstance(holder, level));
                    break;
                }
            }
        });
        return list;
    }

    private static EnchantmentInstance pickByWeight(RandomSource random, List<EnchantmentInstance> list) {
        int total = list.stream().mapToInt(instance -> instance.enchantment().value().definition().weight()).sum();
        int roll = random.nextInt(total);
        for (EnchantmentInstance instance : list) {
            roll -= instance.enchantment().value().definition().weight();
            if (roll < 0) return instance;
        }
        return list.getLast();
    }

    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float damage) {
        return damage;
    }

    public static void doPostAttackEffectsWithItemSource(ServerLevel level, Entity target, DamageSource source, ItemStack weapon) {
    }

    public static void doPostAttackEffectsWithItemSourceOnBreak(ServerLevel level, Entity target, DamageSource source,
                                                               ItemStack weapon, Consumer<Item> onBreak) {
    }
}
