// Stand-in for Minecraft's Consumable: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.level.Level;

public record Consumable(float consumeSeconds, ItemUseAnimation animation, List<ConsumeEffect> onConsumeEffects) {
    public static final float DEFAULT_CONSUME_SECONDS = 1.6F;

    public static Builder builder() {
        return new Builder();
    }

    public int consumeTicks() {
        return (int) (consumeSeconds * 20.0F);
    }

    public boolean canConsume(LivingEntity entity, ItemStack stack) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        return food == null || !(entity instanceof Player player) || player.canEat(food.canAlwaysEat());
    }

    public InteractionResult startConsuming(LivingEntity entity, ItemStack stack, InteractionHand hand) {
        if (!canConsume(entity, stack)) return InteractionResult.FAIL;
        if (consumeTicks() > 0) {
            entity.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.CONSUME.heldItemTransformedTo(onConsume(entity.level(), entity, stack));
    }

    /** Feeds a player the stack's food, applies each effect (server only) and uses up one item. */
    public ItemStack onConsume(Level level, LivingEntity entity, ItemStack stack) {
        // This stub plays no sound or particles, awards no statistic and emits no game event, and
        // food is the only consume listener it handles, unlike Minecraft, which runs every
        // listener on the stack.
        if (!level.isClientSide()) {
            FoodProperties food = stack.get(DataComponents.FOOD);
            if (food != null && entity instanceof Player player) player.getFoodData().eat(food);
            for (ConsumeEffect effect : onConsumeEffects) effect.apply(level, stack, entity);
        }
        stack.consume(1, entity);
        return stack;
    }

    public static final class Builder {
        private float consumeSeconds = DEFAULT_CONSUME_SECONDS;
        private ItemUseAnimation animation = ItemUseAnimation.EAT;
        private final List<ConsumeEffect> effects = new ArrayList<>();

        public Builder consumeSeconds(float seconds) {
            this.consumeSeconds = seconds;
            return this;
        }

        public Builder animation(ItemUseAnimation animation) {
            this.animation = animation;
            return this;
        }

        public Builder onConsume(ConsumeEffect effect) {
            effects.add(effect);
            return this;
        }

        public Consumable build() {
            return new Consumable(consumeSeconds, animation, List.copyOf(effects));
        }
    }
}
