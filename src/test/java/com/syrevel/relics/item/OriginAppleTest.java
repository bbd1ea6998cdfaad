package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class OriginAppleTest {
    /** Eats one apple of a stack of two at full hunger, as holding use does, and checks what it left. */
    private static void eat(StandInLauncher game, Item apple, Map<Holder<MobEffect>, Integer> amplifiers) {
        var player = game.player();
        var level = game.overworld();
        player.removeAllEffects();
        player.getFoodData().setFoodLevel(20);
        var stack = new ItemStack(apple, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Always edible: a full food bar does not stop the bite.
        assertEquals(InteractionResult.CONSUME, stack.use(level, player, InteractionHand.MAIN_HAND), apple.toString());
        int duration = stack.getUseDuration(player);
        for (int i = 0; i < duration; i++) game.tick();
        assertFalse(player.isUsingItem(), apple + " eaten");
        assertEquals(1, player.getMainHandItem().getCount(), apple + " consumes one");
        amplifiers.forEach((effect, amplifier) ->
                assertEquals(amplifier, player.getEffect(effect).getAmplifier(), apple + " " + effect));
    }

    @Test
    void eatingAnOriginAppleAppliesItsEffectsAndConsumesOne() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        try {
            eat(game, OriginAppleItem.ITEM, Map.of(MobEffects.ABSORPTION, 4, MobEffects.FIRE_RESISTANCE, 0,
                    MobEffects.NIGHT_VISION, 0, MobEffects.REGENERATION, 0));
            eat(game, OriginGoldenAppleItem.ITEM, Map.of(MobEffects.ABSORPTION, 9, MobEffects.RESISTANCE, 1,
                    MobEffects.REGENERATION, 2));
            eat(game, OriginEnchantedGoldenAppleItem.ITEM, Map.of(MobEffects.ABSORPTION, 19, MobEffects.RESISTANCE, 3,
                    MobEffects.HEALTH_BOOST, 19, MobEffects.LUCK, 9, MobEffects.SPEED, 1, MobEffects.HASTE, 1,
                    MobEffects.REGENERATION, 9));
            assertEquals(List.of(), game.failures());
        } finally {
            player.stopUsingItem();
            player.removeAllEffects();
            player.setAbsorptionAmount(0);
            player.setHealth(player.getMaxHealth());
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }
}
