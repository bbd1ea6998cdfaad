/*
 * Eats each tier of origin apple by holding the use key, and checks that exactly one item is
 * consumed and that each expected effect is present with the given amplifier and a duration within
 * 3 ticks. eat clears effects and fills the food bar before each bite so that each apple is
 * measured alone, and effect builds the expected instances from seconds. cleanUp runs once after
 * all three apples to remove effects, absorption, extra health and the held stack.
 */
package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class OriginAppleTest {
    /** Eats one apple of a stack of two at full hunger by holding the use key, and checks what it left. */
    private static void eat(StandInLauncher game, Item apple, List<MobEffectInstance> effects) {
        var player = game.player();
        player.removeAllEffects();
        player.getFoodData().setFoodLevel(20); // always edible: a full food bar does not stop the bite
        // A stack of two means a finished bite leaves exactly one behind, which shows a single
        // consumption rather than an empty hand.
        var stack = new ItemStack(apple, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        KeyMapping.click(InputConstants.Type.MOUSE, 1);
        KeyMapping.set(InputConstants.Type.MOUSE, 1, true);
        // Holding for the item's use duration plus 2 ticks gives the use its full length with room
        // for the delay between the client's key and the server's use.
        for (int i = 0; i < stack.getUseDuration(player) + 2; i++) game.tick();
        KeyMapping.set(InputConstants.Type.MOUSE, 1, false);
        game.tick();
        assertFalse(player.isUsingItem(), apple + " eaten");
        assertEquals(1, player.getMainHandItem().getCount(), apple + " consumes one");
        for (var expected : effects) {
            var effect = player.getEffect(expected.getEffect());
            assertEquals(expected.getAmplifier(), effect.getAmplifier(), apple + " " + expected);
            // Durations count down between the bite and this check, hence the 3-tick tolerance.
            // For example, 480 seconds is expected as 9600 ticks and accepts 9597 to 9603.
            assertEquals(expected.getDuration(), effect.getDuration(), 3, apple + " " + expected + ", a few ticks after the bite");
        }
    }

    private static MobEffectInstance effect(Holder<MobEffect> effect, int seconds, int amplifier) {
        // Seconds are converted at 20 ticks each. The amplifier is zero-based, so 4 means level V.
        return new MobEffectInstance(effect, seconds * 20, amplifier);
    }

    @Test
    void eatingAnOriginAppleAppliesItsEffectsAndConsumesOne() {
        var game = StandInLauncher.boot(false);
        try {
            eat(game, OriginAppleItem.ITEM, List.of(effect(MobEffects.FIRE_RESISTANCE, 480, 0),
                    effect(MobEffects.NIGHT_VISION, 480, 0), effect(MobEffects.SATURATION, 480, 0),
                    effect(MobEffects.ABSORPTION, 480, 4), effect(MobEffects.REGENERATION, 30, 0)));
            eat(game, OriginGoldenAppleItem.ITEM, List.of(effect(MobEffects.RESISTANCE, 900, 1),
                    effect(MobEffects.FIRE_RESISTANCE, 900, 0), effect(MobEffects.NIGHT_VISION, 900, 0),
                    effect(MobEffects.SATURATION, 900, 0), effect(MobEffects.ABSORPTION, 900, 9),
                    effect(MobEffects.REGENERATION, 90, 2), effect(MobEffects.INSTANT_HEALTH, 15, 1)));
            eat(game, OriginEnchantedGoldenAppleItem.ITEM, List.of(effect(MobEffects.RESISTANCE, 1800, 3),
                    effect(MobEffects.HEALTH_BOOST, 1800, 19), effect(MobEffects.LUCK, 1800, 9),
                    effect(MobEffects.SPEED, 1800, 1), effect(MobEffects.NIGHT_VISION, 1800, 0),
                    effect(MobEffects.HASTE, 1800, 1), effect(MobEffects.SATURATION, 1800, 9),
                    effect(MobEffects.FIRE_RESISTANCE, 1800, 0), effect(MobEffects.ABSORPTION, 1800, 19),
                    effect(MobEffects.REGENERATION, 300, 9), effect(MobEffects.INSTANT_HEALTH, 150, 9)));
            assertEquals(List.of(), game.failures());
        } finally {
            cleanUp(game);
        }
    }

    private static void cleanUp(StandInLauncher game) {
        var player = game.player();
        player.stopUsingItem();
        player.removeAllEffects();
        // Absorption and health are set back after the effects are removed, so the player ends at
        // full health with no extra hearts.
        player.setAbsorptionAmount(0);
        player.setHealth(player.getMaxHealth());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }
}
