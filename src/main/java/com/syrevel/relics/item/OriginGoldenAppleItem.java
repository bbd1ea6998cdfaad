/*
 * Declares the origin golden apple's identifier, registry key, food values and seven on-eat status
 * effects, with an Item subclass that always renders the enchantment glint and colours its name
 * gold. FOOD and CONSUMABLE are package-private, and ITEM is left for registration code to fill.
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
 * 起源金苹果物品
 * 效果：抗性 II 15min、火焰抗性 15min、夜视 15min、饱和 15min、
 *       吸收 X 15min、生命恢复 III 1.5min、瞬间治疗 II。
 *
 * 属性：40 食物点数（20 腿），0.25 饱和度倍率。
 */
public class OriginGoldenAppleItem {

    /**
     * Identifier is built from a literal namespace, which must match SyrevelRelics.id for models
     * and translations to resolve.
     */
    public static final Identifier ITEM_ID = Identifier.fromNamespaceAndPath("syrevel-relics", "origin_golden_apple");
    /**
     * Derived from ITEM_ID, so a change to the path there changes the key as well.
     */
    public static final ResourceKey<Item> ITEM_KEY = ResourceKey.create(Registries.ITEM, ITEM_ID);

    public static Item ITEM;

    static final FoodProperties FOOD = new FoodProperties.Builder()
            .alwaysEdible()
            .nutrition(40)
            .saturationModifier(0.25f)
            .build();

    /**
     * At 20 ticks per second, 15 * 60 * 20 = 18000 ticks is 15 minutes and 90 * 20 = 1800 ticks is
     * 1.5 minutes; zero-based amplifiers make resistance's 1 level II, absorption's 9 level X,
     * regeneration's 2 level III and instant health's 1 level II.
     */
    static final Consumable CONSUMABLE = Consumables.defaultFood()
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.RESISTANCE_EFFECT, 15 * 60 * 20, 1), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.FIRE_RESISTANCE_EFFECT, 15 * 60 * 20, 0), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.NIGHT_VISION_EFFECT, 15 * 60 * 20, 0), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.SATURATION_EFFECT, 15 * 60 * 20, 0), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.ABSORPTION_EFFECT, 15 * 60 * 20, 9), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.REGENERATION_EFFECT, 90 * 20, 2), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.INSTANT_HEALTH_EFFECT, 15 * 20, 1), 1.0f))
            .build();

    public static class OriginGoldenApple extends Item {
        public OriginGoldenApple(Properties settings) {
            super(settings);
        }

        @Override
        public boolean isFoil(ItemStack stack) {
            // Returning true unconditionally gives every stack the glint, whether or not it
            // carries enchantments.
            return true;
        }

        @Override
        public Component getName(ItemStack stack) {
            // copy() turns the name into a fresh mutable component, so withStyle can colour it
            // gold without altering the parent's result.
            return super.getName(stack).copy().withStyle(ChatFormatting.GOLD);
        }
    }
}
