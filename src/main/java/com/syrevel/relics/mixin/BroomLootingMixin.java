/*
 * Adds the broom fortune bonus to the looting level that EnchantmentHelper reports for an entity,
 * so looting-based drops see the combined value. Other enchantment queries are untouched.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.skill.BroomFortune;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnchantmentHelper.class)
public abstract class BroomLootingMixin {
    /**
     * RETURN runs after vanilla has computed the level, so the bonus stacks on it; if vanilla
     * returns 2 and BroomFortune.held gives 1, callers see 3.
     */
    @Inject(
            method = "getEnchantmentLevel",
            at = @At("RETURN"),
            cancellable = true
    )
    private static void broom$looting(
            Holder<Enchantment> enchantment,
            LivingEntity entity,
            CallbackInfoReturnable<Integer> cir
    ) {
        // Only the looting query is altered.
        if (enchantment.is(Enchantments.LOOTING)) {
            cir.setReturnValue(
                    cir.getReturnValue()
                            + BroomFortune.held(entity)
            );
        }
    }
}
