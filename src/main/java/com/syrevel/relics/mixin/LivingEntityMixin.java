/*
 * Hooks LivingEntity.hurtServer in three places. At entry, the damage amount is rescaled for Hisou
 * targets, and hurt invulnerability is cleared for divine-tagged damage and Laevatain melee. On
 * return, a successful Hisou sword or earthquake hit sends a Qi hit packet to players near the
 * target. The throttle tick is stored per target entity, so hits on different entities are
 * throttled separately.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.item.HisouSwordItem;
import com.syrevel.relics.item.LaevatainItem;
import com.syrevel.relics.network.HisouQiHitPayload;
import com.syrevel.relics.skill.HisouEarthquake;
import com.syrevel.relics.skill.HisouTargetDamage;

import java.util.HashSet;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets divine damage and Laevatain melee hits ignore hurt invulnerability, scales
 * incoming damage for Hisou targets and sends Qi hit effects for Hisou strikes.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    /**
     * The vanilla field holding the previous hit's amount, which is compared against during
     * invulnerability.
     */
    @Shadow protected float lastHurt;

    /** Game tick of the last Qi hit effect sent for this entity. */
    @Unique private long syrevel$qiHitTick = Long.MIN_VALUE;

    /**
     * Damage types in this tag bypass hurt invulnerability.
     */
    @Unique
    private static final TagKey<DamageType> DIVINE_DAMAGE_TAG = TagKey.create(Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath("syrevel-relics", "divine_damage"));

    /** Rescales the incoming damage amount through {@code HisouTargetDamage} before it is applied. */
    @ModifyVariable(method = "hurtServer", at = @At("HEAD"), argsOnly = true, ordinal = 0, order = 900)
    private float syrevel$scaleHisouDamage(float amount, ServerLevel level, DamageSource source, float requested) {
        // The value returned replaces the amount parameter that hurtServer goes on to use.
        return HisouTargetDamage.apply((LivingEntity) (Object) this, source, amount);
    }

    @Inject(method = "hurtServer", at = @At("HEAD"))
    private void resetInvincibilityForDivine(
            ServerLevel level, DamageSource source, float amount,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // The Laevatain test reads the direct entity's current main-hand item, so projectiles and
        // other non-living direct sources never count.
        boolean laevatain = (source.is(DamageTypes.PLAYER_ATTACK)
                || source.is(DamageTypes.MOB_ATTACK))
                && source.getDirectEntity() instanceof LivingEntity attacker
                && attacker.getMainHandItem().getItem() instanceof LaevatainItem;
        if (source.is(DIVINE_DAMAGE_TAG) || laevatain) {
            ((LivingEntity) (Object) this).invulnerableTime = 0;
            // Zeroing both the timer and lastHurt means neither the invulnerability window nor the
            // previous hit's amount can block or reduce this hit.
            lastHurt = 0;
        }
    }

    /**
     * After a successful Hisou Sword melee hit or earthquake hit, sends a Qi hit
     * effect to nearby players, the attacker and the target, at most once every
     * three ticks.
     */
    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void hisouBodyArcs(
            ServerLevel level, DamageSource source, float amount,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // A false return means hurtServer dealt no damage, so there is no effect to show.
        if (!cir.getReturnValue() || amount <= 0.0f) return;
        if (!(source.getDirectEntity() instanceof LivingEntity attacker)) return;
        // Unlike the Laevatain check, the no-aggro mob attack type also counts here.
        boolean sword = (source.is(DamageTypes.PLAYER_ATTACK)
                || source.is(DamageTypes.MOB_ATTACK) || source.is(DamageTypes.MOB_ATTACK_NO_AGGRO))
                && attacker.getMainHandItem().getItem() instanceof HisouSwordItem;
        boolean quake = source.is(HisouEarthquake.DAMAGE);
        if (!sword && !quake) return;
        long now = level.getGameTime();
        // Skips hits within three ticks of the last send; for a send at tick 100, ticks 101 and
        // 102 are skipped and 103 sends. Long.MIN_VALUE means nothing has been sent yet, and a
        // stored tick later than now does not block.
        if (syrevel$qiHitTick != Long.MIN_VALUE && now >= syrevel$qiHitTick && now - syrevel$qiHitTick < 3) {
            return;
        }
        syrevel$qiHitTick = now;
        LivingEntity target = (LivingEntity) (Object) this;
        Vec3 c = target.getBoundingBox().getCenter();
        HisouQiHitPayload packet = new HisouQiHitPayload(target.getId(),
                0, c.x, c.y, c.z, target.getBbWidth(), target.getBbHeight(), false);
        // A set keeps the attacker or target from getting the packet twice when they are also
        // within 64 blocks of the center.
        HashSet<ServerPlayer> viewers = new HashSet<>(
                PlayerLookup.around(level, c, 64.0));
        if (attacker instanceof ServerPlayer self) {
            viewers.add(self);
        }
        if (target instanceof ServerPlayer pierced) {
            viewers.add(pierced);
        }
        for (ServerPlayer viewer : viewers) {
            ServerPlayNetworking.send(viewer, packet);
        }
    }
}
