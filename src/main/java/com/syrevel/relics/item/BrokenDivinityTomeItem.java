/*
 * Turns one tome into four enchanted books. On the server, using the item removes one tome from
 * the held stack and looks up the Broken Divinity enchantment in the world's enchantment registry.
 * It builds one level-1 enchantment set and stores it on each of four new enchanted books dropped
 * at the player. The client pass returns success without touching the stack, so only the server
 * changes the stack and makes the drops.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.enchantment.ModEnchantments;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;

/**
 * Right-clicking the tome destroys it and scatters four enchanted books carrying Broken
 * Divinity.
 */
public class BrokenDivinityTomeItem extends Item {
    public BrokenDivinityTomeItem(Item.Properties settings) {
        super(settings);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Always true, so every tome stack renders with the enchantment glint.
        return true;
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        ItemStack tome = player.getItemInHand(hand);
        // The client only reports success here; consuming the tome and dropping books happen on
        // the server pass alone.
        if (world.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        // One tome is taken per use, before the registry lookup and before any book is made.
        tome.shrink(1);
        Registry<Enchantment> registry = world.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Identifier id = ModEnchantments.BROKEN_DIVINITY.identifier();
        // Throws IllegalStateException when this world's enchantment registry has no entry for
        // that identifier.
        Holder<Enchantment> entry = registry.get(id)
                .orElseThrow(() -> new IllegalStateException("Broken Divinity not found"));

        // Built once outside the loop, so all four books receive the same immutable set holding
        // Broken Divinity at level 1.
        ItemEnchantments.Mutable builder = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        builder.set(entry, 1);
        ItemEnchantments enchComp = builder.toImmutable();

        for (int i = 0; i < 4; i++) {
            ItemStack bdBook = new ItemStack(Items.ENCHANTED_BOOK);
            // Stored enchantments are the component enchanted books carry, rather than
            // enchantments active on the book itself.
            bdBook.set(DataComponents.STORED_ENCHANTMENTS, enchComp);
            player.drop(bdBook, false, true);
        }
        // Each use yields exactly four books.
        return InteractionResult.CONSUME;
    }
}
