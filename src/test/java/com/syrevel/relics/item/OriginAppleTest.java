package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.Map;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class OriginAppleTest {
    /** Eats one apple of a stack of two at full hunger by holding the use key, and checks what it left. */
    private static void eat(StandInLauncher game, Item apple, Map<Holder<MobEffect>, Integer> amplifiers) {
        var player = game.player();
        player.removeAllEffects();
        player.getFoodData().setFoodLevel(20); // always edible: a full food bar does not stop the bite
        var stack = new ItemStack(apple, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        KeyMapping.click(InputConstants.Type.MOUSE, 1);
        KeyMapping.set(InputConstants.Type.MOUSE, 1, true);
        for (int i = 0; i < stack.getUseDuration(player) + 2; i++) game.tick();
        KeyMapping.set(InputConstants.Type.MOUSE, 1, false);
        game.tick();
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
            cleanUp(game);
        }
    }

    @Test
    void anOriginApplesSaturationKeepsTheFoodBarUpOverTime() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        try {
            eat(game, OriginAppleItem.ITEM, Map.of(MobEffects.SATURATION, 0));
            for (int round = 0; round < 3; round++) {
                player.getFoodData().setFoodLevel(6); // hungry again
                for (int i = 0; i < 20; i++) game.tick();
                assertEquals(20, player.getFoodData().getFoodLevel(), "a second later, round " + round);
            }
            assertEquals(List.of(), game.failures());
        } finally {
            cleanUp(game);
        }
    }

    private static void cleanUp(StandInLauncher game) {
        var player = game.player();
        player.stopUsingItem();
        player.removeAllEffects();
        player.setAbsorptionAmount(0);
        player.setHealth(player.getMaxHealth());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }
}
