/*
 * Defines the origin apple's identifier, registry key, food values and on-eat effects, plus an
 * Item subclass that always glints and shows its name in gold. FOOD and CONSUMABLE are
 * package-private constants to be passed into the item's properties when it is built, and nothing
 * in this class assigns ITEM.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;

/**
 * 起源苹果物品
 * 效果：火焰抗性 480s、夜视 480s、饱和 480s、吸收V 480s、生命恢复 30s。
 * 属性：40 食物点数（20 腿），0.25 饱和度倍率。
 */
public class OriginAppleItem {

    /**
     * Namespace is written out here, so it has to stay equal to the one SyrevelRelics.id uses or
     * the key and lang entries diverge.
     */
    public static final Identifier ITEM_ID = Identifier.fromNamespaceAndPath("syrevel-relics", "origin_apple");
    public static final ResourceKey<Item> ITEM_KEY = ResourceKey.create(Registries.ITEM, ITEM_ID);

    /**
     * Stays null until code outside this class registers the item and stores it here.
     */
    public static Item ITEM;

    /**
     * alwaysEdible lets the apple be eaten even on a full hunger bar; 40 and 0.25 are the raw
     * values handed to the builder.
     */
    static final FoodProperties FOOD = new FoodProperties.Builder()
            .alwaysEdible()
            .nutrition(40)
            .saturationModifier(0.25f)
            .build();

    /**
     * Durations are in ticks at 20 per second, so 480 * 20 = 9600 ticks is 480 s; amplifiers count
     * from zero, so absorption's 4 is level V, and a probability of 1.0 applies each effect every
     * time the apple is eaten.
     */
    static final Consumable CONSUMABLE = Consumables.defaultFood()
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.FIRE_RESISTANCE_EFFECT, 480 * 20, 0), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.NIGHT_VISION_EFFECT, 480 * 20, 0), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.SATURATION_EFFECT, 480 * 20, 0), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.ABSORPTION_EFFECT, 480 * 20, 4), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.REGENERATION_EFFECT, 30 * 20, 0), 1.0f))
            .build();

    public static class OriginApple extends Item {
        public OriginApple(Properties settings) {
            super(settings);
        }

        @Override
        public boolean isFoil(ItemStack stack) {
            return true;
        }

        @Override
        public Component getName(ItemStack stack) {
            // copy() yields a new mutable component, so the gold style is applied without altering
            // the component the parent returned.
            return super.getName(stack).copy().withStyle(ChatFormatting.GOLD);
        }
    }
}
