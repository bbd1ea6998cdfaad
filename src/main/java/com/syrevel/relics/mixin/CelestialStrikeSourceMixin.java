/*
 * Adds an item-stack slot to each DamageSource, read and written through the overloaded
 * syrevel$originStrike pair of WeaponSource. It starts as ItemStack.EMPTY, so a source that was
 * never tagged yields the empty stack rather than null.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.entity.CelestialFightDamage;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Preserves the actual origin-weapon stack on a DamageSource. */
@Mixin(DamageSource.class)
abstract class CelestialStrikeSourceMixin implements CelestialFightDamage.WeaponSource {
    @Unique
    private ItemStack syrevel$originWeapon = ItemStack.EMPTY;

    @Override
    public ItemStack syrevel$originStrike() {
        return syrevel$originWeapon;
    }

    @Override
    public void syrevel$originStrike(ItemStack stack) {
        // Assigns the given reference directly, with no copy or null check in this method.
        syrevel$originWeapon = stack;
    }
}
