/*
 * Scales a player's damage to an enemy by how often that player has already struck it, and keeps
 * the count on the target. The AFTER_DAMAGE listener adds one hit per landed Hisou-sword melee
 * blow, stored per attacker UUID in a persistent attachment, and `apply` reads that count to boost
 * melee and sword-skill damage. The count is read before the current hit is recorded, so a blow is
 * scaled by the hits before it.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.entity.HisouScarletWaveEntity;
import com.syrevel.relics.entity.HisouSwordQiEntity;
import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class HisouTargetDamage {
    /// Per-attacker hit counts on a target, keyed by attacker UUID.
    static final Codec<Map<UUID, Integer>> HIT_COUNTS = Codec.unboundedMap(
            UUIDUtil.STRING_CODEC, Codec.intRange(1, Integer.MAX_VALUE));

    private HisouTargetDamage() {
    }

    public static void initialize() {
        AttachmentType<Map<UUID, Integer>> counts = TargetData.HITS;
        ServerLivingEntityEvents.AFTER_DAMAGE.register(
                (target, source, base, taken, blocked) -> {
                    // Hits fully absorbed (zero taken) and non-player sources add nothing, and
                    // sword-skill hits are not counted here.
                    if (taken <= 0.0F || !(source.getEntity() instanceof ServerPlayer attacker)) return;
                    if (!HisouTemperament.melee(source, attacker)
                            || !HisouTemperament.enemy(attacker, target)) return;
                    target.setAttached(counts,
                            recordHit(target.getAttachedOrElse(counts, Map.of()), attacker.getUUID()));
                });
    }

    public static float apply(LivingEntity target, DamageSource source, float amount) {
        if (amount <= 0.0F || !(source.getEntity() instanceof ServerPlayer attacker)) return amount;
        boolean melee = HisouTemperament.melee(source, attacker);
        // Operator precedence groups this as (neither melee nor a sword skill) or not an enemy;
        // either case returns the damage unchanged.
        if (!melee && !isSwordSkill(source)
                || !HisouTemperament.enemy(attacker, target)) return amount;
        int priorHits = target.getAttachedOrElse(TargetData.HITS, Map.of())
                .getOrDefault(attacker.getUUID(), 0);
        return scale(amount, priorHits, melee);
    }

    static boolean isSwordSkill(DamageSource source) {
        return source.is(HisouSwordQiEntity.DAMAGE)
                || source.is(HisouEarthquake.DAMAGE)
                || source.is(HisouScarletWaveEntity.DAMAGE);
    }

    /**
     * Builds a new immutable map rather than mutating the stored one, so `setAttached` receives a
     * fresh value; the long sum saturates at Integer.MAX_VALUE, which keeps every count within the
     * codec's 1..MAX range.
     */
    static Map<UUID, Integer> recordHit(Map<UUID, Integer> counts, UUID attacker) {
        HashMap<UUID, Integer> updated = new HashMap<>(counts);
        int prior = updated.getOrDefault(attacker, 0);
        updated.put(attacker, (int) Math.min(prior + 1L, Integer.MAX_VALUE));
        return Map.copyOf(updated);
    }

    static float scale(float amount, int priorHits, boolean melee) {
        // A sword skill on an untouched target keeps its base damage, while a first melee hit
        // already gets one step: 10 damage at 0 prior hits becomes 10 × 1.05 = 10.5, and a skill
        // hit after 2 prior hits becomes 10 × 1.05³ ≈ 11.58.
        if (!melee && priorHits == 0) return amount;
        return (float) Math.min(amount * Math.pow(1.05D, 1.0D + priorHits), Float.MAX_VALUE);
    }

    /**
     * The attachment is persistent, so hit counts survive saves.
     */
    private static final class TargetData {
        private static final AttachmentType<Map<UUID, Integer>> HITS =
                AttachmentRegistry.create(SyrevelRelics.id("hisou_target_hits"),
                        builder -> builder.persistent(HIT_COUNTS));
    }
}
