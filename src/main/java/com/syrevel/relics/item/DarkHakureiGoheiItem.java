/*
 * Defines a main-hand melee item that charges a seeking-spike shot while use is held and can add a
 * spirit strike when it hits. use runs SeekingSpikeCharge.start on the server and then holds use
 * with a bow pose. The 72000-tick duration keeps the hold going until the player lets go, and
 * releaseUsing then hands control to SeekingSpikeCharge.release. hurtEnemy acts only for server
 * players whose hit DarkGoheiSpirit.consumePaidAttack accepts: it deals GoheiEnchantments.melee
 * damage with the last flag set to true and applies four timed effects.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.enchantment.GoheiEnchantments;
import com.syrevel.relics.skill.DarkGoheiSpirit;
import com.syrevel.relics.skill.GoheiSpirit;
import com.syrevel.relics.skill.SeekingSpikeCharge;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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

public final class DarkHakureiGoheiItem extends Item {
    public DarkHakureiGoheiItem(Properties settings) {
        super(settings);
    }

    /**
     * Every modifier applies only in the main hand: +6 attack damage, an attack speed change of 0,
     * and +1 entity reach. The first two reuse the base attack identifiers inherited from Item.
     */
    public static ItemAttributeModifiers attributes() {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 6.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, 0.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(SyrevelRelics.id("dark_gohei_reach"), 1.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    @Override
    public DamageSource getItemDamageSource(LivingEntity attacker) {
        // Every melee swing with this item reports the GOHEI_MELEE damage type. lookupOrThrow and
        // getOrThrow throw if that type is missing from the registry.
        return new DamageSource(attacker.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(GoheiSpirit.GOHEI_MELEE), attacker);
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        // Sneaking returns PASS before any cooldown or charge check, so a sneaking click never
        // starts a charge.
        if (user.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        ItemStack stack = user.getItemInHand(hand);
        // This check runs on both sides, so a cooling-down item refuses the click on the client as
        // well.
        if (user.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }
        // The server fails the use for a non-ServerPlayer, for a spectator, or when
        // SeekingSpikeCharge.start refuses, and in each case before use begins. The client skips
        // this whole test and starts the hold at once.
        if (!world.isClientSide()
                && (!(user instanceof ServerPlayer player) || player.isSpectator() || !SeekingSpikeCharge.start(player, stack))) {
            return InteractionResult.FAIL;
        }
        user.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return 72000;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level world, LivingEntity user, int remaining) {
        // Only server players release a charge, and the method returns true whatever the charge
        // state.
        if (user instanceof ServerPlayer p) {
            SeekingSpikeCharge.release(p);
        }
        return true;
    }

    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The extra strike only happens when consumePaidAttack accepts this target; otherwise the
        // hit is just the normal swing.
        if (!(attacker instanceof ServerPlayer player) || !DarkGoheiSpirit.consumePaidAttack(player, target)) {
            return;
        }
        // Damage is scaled from the target's max health and its susceptibility. The final true is
        // the flag that sets this item apart from the plain gohei.
        target.hurtServer(
                player.level(),
                GoheiSpirit.damageSource(player.level(), player),
                GoheiEnchantments.melee(stack, target.getMaxHealth(), GoheiSpirit.susceptible(target), true));
        // Each effect lasts 60 ticks (3 seconds), and amplifier 1 is level II.
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 1));
        target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 1));
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 1));
    }
}
