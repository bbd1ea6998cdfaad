/*
 * Applies the Broken Divinity armour effects to living entities. Death protection runs before the
 * totem check, and incoming damage is rescaled on the server at the start of hurtServer. Tick
 * hooks refresh per-piece effects for players, and the leggings remove fall damage. Piece counts
 * and per-stack checks come from BrokenDivinityHelper. Each tick hook runs on its own at the start
 * of the tick, on the server only.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.enchantment.BrokenDivinityHelper;
import com.syrevel.relics.enchantment.DivineDeathProtection;
import com.syrevel.relics.skill.GodPunishmentDamageSource;
import com.syrevel.relics.skill.GoheiSpirit;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class BrokenDivinityMixin {

    @Inject(method = "checkTotemDeathProtection", at = @At("HEAD"), cancellable = true)
    private void brokenDivinityDeathProtection(DamageSource source, CallbackInfoReturnable<Boolean> cir) {
        // When tryProtect reports a save, returning true makes the caller treat the death as
        // prevented, and the vanilla totem check is skipped.
        if (DivineDeathProtection.tryProtect((LivingEntity) (Object) this)) {
            cir.setReturnValue(true);
        }
    }

    // === 崩坏之神·伤害减免 ===
    // 每件减免18%（总减免最高100%）
    // 4件：单次伤害上限降至30
    // 玩家受到神罚伤害时减免比例减半；御币结界激活时伤害再减半
    @ModifyVariable(method = "hurtServer", at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private float brokenDivinityDamageReduction(
            float amount, ServerLevel world, DamageSource source, float originalAmount) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (world.isClientSide()) return amount;

        int count = BrokenDivinityHelper.countBrokenDivinity(self);
        // The 30 cap applies to the raw amount before any percentage, so the reductions scale the
        // already-capped value.
        if (count >= 4) amount = Math.min(amount, 30f);
        // Worked example: 4 pieces and 50 incoming damage are capped to 30. The reduction of 0.72
        // is halved to 0.36 for god punishment on a player, giving 19.2, and the active gohei
        // barrier halves that to 9.6.
        float totalReduction = Math.min(0.18f * count, 1.0f);
        if (self instanceof Player && source instanceof GodPunishmentDamageSource) {
            totalReduction *= 0.5f;
        }
        amount *= (1f - totalReduction);
        if (GoheiSpirit.isBarrierActive(self)) amount *= 0.5f;
        return amount;
    }

    // === 崩坏之神·头盔夜视 + 水下呼吸 ===
    // 头盔：每tick刷新12秒夜视（不显示粒子），水下氧气保持满值
    @Inject(method = "tick", at = @At("HEAD"))
    private void brokenDivinityHelmetNightVision(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.level().isClientSide()) return;
        if (!(self instanceof Player player)) return;

        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        if (helmet.isEmpty()) return;
        if (!BrokenDivinityHelper.hasBrokenDivinity(helmet)) return;

        // 240 ticks is 12 seconds, and the effect is reapplied every tick so the timer stays near
        // full. The three false flags make it non-ambient with hidden particles and icon.
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 240, 0, false, false, false));
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void brokenDivinityHelmetWaterBreathing(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.level().isClientSide()) return;
        if (!(self instanceof Player player)) return;

        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        if (helmet.isEmpty()) return;
        if (!BrokenDivinityHelper.hasBrokenDivinity(helmet)) return;

        if (player.isUnderWater()) {
            // The air bar is refilled each tick while submerged, so drowning damage never builds
            // up while the helmet is worn.
            player.setAirSupply(player.getMaxAirSupply());
        }
    }

    // === 崩坏之神·鞋子速度 ===
    // 鞋子：每tick刷新四级速度（不显示粒子）
    @Inject(method = "tick", at = @At("HEAD"))
    private void brokenDivinityBootsSpeed(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.level().isClientSide()) return;
        if (!(self instanceof Player player)) return;

        ItemStack boots = player.getItemBySlot(EquipmentSlot.FEET);
        if (boots.isEmpty()) return;
        if (!BrokenDivinityHelper.hasBrokenDivinity(boots)) return;

        // Amplifier 3 is Speed IV. Its 2-tick duration is renewed every tick, so the effect lapses
        // almost at once after the boots come off.
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, 2, 3, false, false, false));
    }

    // === 崩坏之神·护腿取消摔落伤害 ===
    @Inject(method = "causeFallDamage", at = @At("HEAD"), cancellable = true)
    private void brokenDivinityLeggingsFallImmunity(
            double fallDistance, float damageMultiplier, DamageSource damageSource,
            CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.level().isClientSide()) return;

        // Unlike the tick hooks, this has no Player check and applies to any living entity wearing
        // the leggings.
        ItemStack leggings = self.getItemBySlot(EquipmentSlot.LEGS);
        if (leggings.isEmpty()) return;
        if (!BrokenDivinityHelper.hasBrokenDivinity(leggings)) return;

        cir.setReturnValue(false);
        cir.cancel();
    }

    // === 崩坏之神·胸甲强化效果 ===
    // 胸甲：水下三级急迫 + 二级力量 + 二级急迫，每tick刷新
    @Inject(method = "tick", at = @At("HEAD"))
    private void brokenDivinityChestplateEffects(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.level().isClientSide()) return;
        if (!(self instanceof Player player)) return;

        ItemStack chestplate = player.getItemBySlot(EquipmentSlot.CHEST);
        if (chestplate.isEmpty()) return;
        if (!BrokenDivinityHelper.hasBrokenDivinity(chestplate)) return;

        if (player.isUnderWater()) {
            // 水下额外获得三级急迫
            player.addEffect(new MobEffectInstance(MobEffects.HASTE, 2, 2, false, false, false));
        }

        // Amplifier 1 gives Strength II and Haste II, renewed every tick with a 2-tick duration.
        player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 2, 1, false, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.HASTE, 2, 1, false, false, false));
    }

    // === 崩坏之神·全套效果（缓慢回血）===
    // 穿戴4件后，未满血时每10 tick回复1点血量
    @Inject(method = "tick", at = @At("HEAD"))
    private void brokenDivinityFullSetHealing(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.level().isClientSide()) return;
        if (!(self instanceof Player player)) return;

        // 已穿戴件数
        int count = BrokenDivinityHelper.countBrokenDivinity(self);
        // Fewer than four pieces gives no healing at all.
        if (count < 4) return;

        long time = self.level().getGameTime();
        // Game time is shared by the whole level, so healing falls on every 10th game tick: 1
        // health every 10 ticks, or 2 per second, until max health.
        if (time % 10L == 0L && player.getHealth() < player.getMaxHealth()) {
            player.heal(1.0f);
        }
    }
}
