/*
 * Registers a JEI plugin under the id hisou_acquisition that adds an information page to the
 * HISOU_SWORD item, made of two translated lines whose keys cover how the sword is obtained and
 * its requirements.
 */
package com.syrevel.relics.compat;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.item.ModItems;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class HisouJeiPlugin implements IModPlugin {
    @Override public Identifier getPluginUid() {
        return SyrevelRelics.id("hisou_acquisition");
    }

    @Override public void registerRecipes(IRecipeRegistration registration) {
        registration.addIngredientInfo(
            ModItems.HISOU_SWORD,
            Component.translatable("jei.syrevel-relics.hisou_sword.obtain"),
            Component.translatable("jei.syrevel-relics.hisou_sword.requirements")
        );
    }
}
