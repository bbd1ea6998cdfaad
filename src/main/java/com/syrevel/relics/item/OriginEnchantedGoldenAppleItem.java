/*
 * Declares the origin enchanted golden apple's identifier, registry key, food values and the
 * eleven status effects granted when it is eaten, plus an Item subclass that always glints and is
 * named in gold. The nested class has the same simple name as the one in OriginAppleItem, so
 * references must qualify it by its outer class. ITEM is not assigned here.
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
 * 起源附魔金苹果物品
 * 效果：抗性 IV 30min、生命提升 XX 30min、幸运 X 30min、速度 II 30min、
 *       夜视 30min、急迫 II 30min、饱和 X 30min、火焰抗性 30min、
 *       吸收 XX 30min、生命恢复 X 5min、瞬间治疗 X。
 * 属性：40 食物点数（20 腿），0.25 饱和度倍率。
 */
public class OriginEnchantedGoldenAppleItem {

    /**
     * The namespace is a literal and must stay equal to the mod's own for the key, model and
     * translations to line up.
     */
    public static final Identifier ITEM_ID = Identifier.fromNamespaceAndPath("syrevel-relics", "origin_enchanted_golden_apple");
    public static final ResourceKey<Item> ITEM_KEY = ResourceKey.create(Registries.ITEM, ITEM_ID);

    /**
     * Null until registration code outside this class fills it.
     */
    public static Item ITEM;

    /**
     * Same values as the other origin apples: always edible, 40 nutrition, 0.25 saturation
     * modifier.
     */
    static final FoodProperties FOOD = new FoodProperties.Builder()
            .alwaysEdible()
            .nutrition(40)
            .saturationModifier(0.25f)
            .build();

    /**
     * 30 * 60 * 20 = 36000 ticks is 30 minutes and regeneration's 5 * 60 * 20 = 6000 ticks is 5
     * minutes; amplifiers are zero-based, so 3 is level IV, 19 is level XX and 9 is level X. Each
     * effect has probability 1.0, so all eleven are applied every time the apple is eaten.
     */
    static final Consumable CONSUMABLE = Consumables.defaultFood()
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.RESISTANCE_EFFECT, 30 * 60 * 20, 3), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.HEALTH_BOOST_EFFECT, 30 * 60 * 20, 19), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.LUCK_EFFECT, 30 * 60 * 20, 9), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.SPEED_EFFECT, 30 * 60 * 20, 1), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.NIGHT_VISION_EFFECT, 30 * 60 * 20, 0), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.HASTE_EFFECT, 30 * 60 * 20, 1), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.SATURATION_EFFECT, 30 * 60 * 20, 9), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.FIRE_RESISTANCE_EFFECT, 30 * 60 * 20, 0), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.ABSORPTION_EFFECT, 30 * 60 * 20, 19), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.REGENERATION_EFFECT, 5 * 60 * 20, 9), 1.0f))
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(SyrevelRelics.INSTANT_HEALTH_EFFECT, 150 * 20, 9), 1.0f))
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
            // Styles a copy so the parent's name component is left unchanged.
            return super.getName(stack).copy().withStyle(ChatFormatting.GOLD);
        }
    }
}
