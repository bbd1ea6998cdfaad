/*
 * Defines a main-hand melee item whose use either fires a spirit burst or holds a barrier paid for
 * in spirit, and whose hits cost durability and may add a spirit strike. On the client, use only
 * starts the hold and leaves the real decision to the server. The server requires spirit, then
 * runs the sneaking main-hand click as a burst, gated by burstCooldown. Any other click pays
 * BARRIER_COST_HALVES up front and starts holding. onUseTick charges that cost again each 20 ticks
 * and passes the elapsed ticks to GoheiSpirit.barrier, and it releases the hold once spirit runs
 * out.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.enchantment.GoheiEnchantments;
import com.syrevel.relics.skill.GoheiMath;
import com.syrevel.relics.skill.GoheiSpirit;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

public final class HakureiGoheiItem extends Item {
    public HakureiGoheiItem(Properties settings) {
        super(settings);
    }

    /**
     * Every modifier applies only in the main hand: +4 attack damage, -1.2 attack speed and +0.5
     * entity reach.
     */
    public static ItemAttributeModifiers attributes() {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 4.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, -1.2, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(SyrevelRelics.id("gohei_reach"), 0.5, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    @Override
    public DamageSource getItemDamageSource(LivingEntity attacker) {
        return new DamageSource(
                attacker.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(GoheiSpirit.GOHEI_MELEE),
                attacker);
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BLOCK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return 72000;
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        // The client starts holding except on a sneaking main-hand click, which the server runs as
        // a burst rather than a hold. The client returns CONSUME without checking spirit.
        if (world.isClientSide()) {
            if (hand != InteractionHand.MAIN_HAND || !user.isShiftKeyDown()) {
                user.startUsingItem(hand);
            }
            return InteractionResult.CONSUME;
        }
        if (!(user instanceof ServerPlayer player)) {
            return InteractionResult.FAIL;
        }
        if (!GoheiSpirit.hasSpirit(player)) {
            player.sendOverlayMessage(Component.translatable("message.syrevel-relics.gohei.no_spirit"));
            return InteractionResult.FAIL;
        }
        // The burst path returns SUCCESS without starting use, so no barrier ticks follow it.
        if (hand == InteractionHand.MAIN_HAND && player.isShiftKeyDown()) {
            int cooldown = GoheiSpirit.burstCooldown(player);
            if (cooldown > 0) {
                // (cooldown + 19) / 20 rounds ticks up to whole seconds: 21 ticks gives 40 / 20 =
                // 2, and 20 ticks gives 39 / 20 = 1.
                player.sendOverlayMessage(Component.translatable("message.syrevel-relics.gohei.cooldown", (cooldown + 19) / 20));
                return InteractionResult.FAIL;
            }
            if (!GoheiSpirit.burst(player)) {
                player.sendOverlayMessage(Component.translatable("message.syrevel-relics.gohei.need_ten"));
                return InteractionResult.FAIL;
            }
            return InteractionResult.SUCCESS;
        }
        // The first second of barrier is paid here, before the hold begins, and a failed payment
        // stops the hold from starting.
        if (!GoheiSpirit.spend(player, GoheiMath.BARRIER_COST_HALVES)) {
            return InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public void onUseTick(Level world, LivingEntity user, ItemStack stack, int remainingUseTicks) {
        if (!(user instanceof ServerPlayer player)) {
            return;
        }
        // With the 72000-tick duration this counts the ticks since the hold began. Skipping
        // elapsed 0 avoids a second charge for the second use() already paid, and charges then
        // fall at 20, 40, 60 and so on.
        int elapsed = getUseDuration(stack, user) - remainingUseTicks;
        // The barrier costs spirit again every full second of use.
        if (!GoheiSpirit.hasSpirit(player)
                || (elapsed > 0 && elapsed % 20 == 0 && !GoheiSpirit.spend(player, GoheiMath.BARRIER_COST_HALVES))) {
            // The hold ends as soon as spirit is gone on any tick, or a periodic payment fails.
            player.releaseUsingItem();
            return;
        }
        GoheiSpirit.barrier(player, elapsed);
    }

    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!(attacker instanceof ServerPlayer player)) {
            return;
        }
        // Durability is taken on every server-player hit, before the paid-attack check, so it is
        // spent even when no spirit strike follows.
        stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        if (!GoheiSpirit.consumePaidAttack(player, target)) {
            return;
        }
        ServerLevel world = player.level();
        // The melee scaling uses the same inputs as the dark gohei, but with the last flag false.
        target.hurtServer(world, GoheiSpirit.damageSource(world, player),
                GoheiEnchantments.melee(stack, target.getMaxHealth(), GoheiSpirit.susceptible(target), false));
        // Both effects last 200 ticks (10 seconds) at level II.
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 200, 1));
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 1));
    }
}
