/*
 * Applies the continuous effects of holding the dark Hakurei gohei and charges spirit for them.
 * initialize registers three handlers: an attack hook that charges spirit and records a
 * PaidAttack, a sneaking-use hook that casts weeping spikes, and an end-of-tick loop that runs
 * tick for each online player. tick charges each held hand on its own timer through payment. It
 * then grants buffs, or, when no spirit is left, applies weakness plus its own wither, which
 * clearOwnWither later removes.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.item.ModItems;
import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Continuous dark-gohei effects and the consumed paid-attack marker. */
public final class DarkGoheiSpirit {
    /**
     * Weak keys let players that are no longer referenced drop out. Each player has at most one
     * pending record, and every new swing replaces it.
     */
    private static final Map<ServerPlayer, PaidAttack> ATTACKS = new WeakHashMap<>();
    /**
     * Stores the exact wither instance this class applied, so a wither from another source is
     * never removed by mistake.
     */
    private static final Map<ServerPlayer, MobEffectInstance> OWN_WITHER = new WeakHashMap<>();
    /**
     * Per-hand tick counters. They persist through saves and are copied on death, so a partly
     * finished interval survives a respawn.
     */
    private static final AttachmentType<Integer> MAIN = clock("dark_gohei_main_ticks");
    private static final AttachmentType<Integer> OFF = clock("dark_gohei_off_ticks");

    private static AttachmentType<Integer> clock(String id) {
        return AttachmentRegistry.create(SyrevelRelics.id(id), b -> b.persistent(Codec.INT).copyOnDeath());
    }

    public static void initialize() {
        AttackEntityCallback.EVENT.register((user, world, hand, target, hit) -> {
            if (user instanceof ServerPlayer player && !player.isSpectator()
                    && hand == InteractionHand.MAIN_HAND
                    && player.getMainHandItem().is(ModItems.DARK_HAKUREI_GOHEI)) {
                // Spirit is charged on every qualifying swing before any damage is known. The
                // record keeps whether the charge succeeded, along with the target id and the
                // tick.
                ATTACKS.put(player, new PaidAttack(target.getId(), player.tickCount,
                        GoheiSpirit.spend(player, DarkGoheiRules.ATTACK_COST_HALVES)));
            }
            return InteractionResult.PASS;
        });
        // The sneaking use casts weeping spikes before the gohei's own use, which passes on sneak;
        // a cast that finds no ground or no spirit fails without setting the cooldown.
        UseItemCallback.EVENT.register((user, world, hand) -> {
            ItemStack stack = user.getItemInHand(hand);
            if (!(user instanceof ServerPlayer player) || !player.isShiftKeyDown()
                    || !stack.is(ModItems.DARK_HAKUREI_GOHEI) || player.getCooldowns().isOnCooldown(stack)) {
                return InteractionResult.PASS;
            }
            if (!WeepingSpikeSpell.cast(player, stack)) {
                return InteractionResult.FAIL;
            }
            player.getCooldowns().addCooldown(stack, WeepingSpikeRules.COOLDOWN);
            return InteractionResult.SUCCESS;
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                tick(player);
            }
        });
    }

    /**
     * Every call removes the record, so each record can answer only once. It counts only if the
     * charge succeeded, the target id matches, and tickCount is unchanged, which ties it to the
     * tick of the swing.
     */
    public static boolean consumePaidAttack(ServerPlayer player, LivingEntity target) {
        PaidAttack paid = ATTACKS.remove(player);
        return paid != null && paid.paid && paid.target == target.getId()
                && paid.tick == player.tickCount;
    }

    /**
     * Advances one hand's counter and charges 2 when it reaches the interval. With an interval of
     * 60, stored values run from 1 to 59; the 60th tick charges and resets the counter to 0. If
     * the charge fails, the counter is parked at interval - 1 so the next tick retries, and false
     * is returned.
     */
    private static boolean payment(ServerPlayer player, AttachmentType<Integer> timer, int interval) {
        int elapsed = player.getAttachedOrElse(timer, 0) + 1;
        if (elapsed >= interval) {
            if (!GoheiSpirit.spend(player, 2)) {
                player.setAttached(timer, interval - 1);
                return false;
            }
            elapsed = 0;
        }
        player.setAttached(timer, elapsed);
        return GoheiSpirit.hasSpirit(player);
    }

    private static void clearOwnWither(ServerPlayer player) {
        MobEffectInstance own = OWN_WITHER.remove(player);
        // Removal requires the current wither to be the recorded instance, still at amplifier 0.
        if (own != null && player.getEffect(MobEffects.WITHER) == own
                && own.getAmplifier() == 0) {
            player.removeEffect(MobEffects.WITHER);
        }
    }

    private static void tick(ServerPlayer player) {
        boolean main = player.getMainHandItem().is(ModItems.DARK_HAKUREI_GOHEI);
        boolean off = player.getOffhandItem().is(ModItems.DARK_HAKUREI_GOHEI);
        if (!player.isAlive() || player.isSpectator() || (!main && !off)) {
            clearOwnWither(player);
            return;
        }

        if (!GoheiSpirit.hasSpirit(player)) {
            // Without spirit, the penalty replaces the buffs and neither hand is charged. Wither
            // is added only when none is active, so it runs out its 80 ticks before being
            // reapplied.
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 4, 1, false, false, false));
            if (player.getEffect(MobEffects.WITHER) == null) {
                MobEffectInstance wither = new MobEffectInstance(
                        MobEffects.WITHER, 80, 0, false, false, false);
                player.addEffect(wither);
                // Reads the instance back from the player so the identity check in clearOwnWither
                // compares against what the player actually holds.
                OWN_WITHER.put(player, player.getEffect(MobEffects.WITHER));
            }
            return;
        }

        boolean mainActive = main && payment(player, MAIN, DarkGoheiRules.MAIN_INTERVAL);
        boolean offActive = off && payment(player, OFF, DarkGoheiRules.OFF_INTERVAL);
        // Checked again because payment may have spent the last spirit on this tick.
        if (!GoheiSpirit.hasSpirit(player)) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 4, 1, false, false, false));
            if (player.getEffect(MobEffects.WITHER) == null) {
                MobEffectInstance wither = new MobEffectInstance(
                        MobEffects.WITHER, 80, 0, false, false, false);
                player.addEffect(wither);
                OWN_WITHER.put(player, player.getEffect(MobEffects.WITHER));
            }
            return;
        }
        clearOwnWither(player);
        if (mainActive || offActive) {
            // When both hands are active, the off-hand levels win: speed 3 instead of 2, haste 2
            // instead of 0, resistance 1 instead of 0, plus jump boost. The 4-tick durations last
            // only while renewed every tick.
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 4,
                    offActive ? 3 : 2, false, false, false));
            player.addEffect(new MobEffectInstance(MobEffects.HASTE, 4,
                    offActive ? 2 : 0, false, false, false));
            player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 4,
                    offActive ? 1 : 0, false, false, false));
            if (offActive) {
                player.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, 4, 2, false, false, false));
            }
        }

        // Particles appear every 10 ticks whenever spirit remains, even if neither hand's payment
        // succeeded.
        if (player.tickCount % 10 == 0) {
            ServerLevel world = player.level();
            world.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0,
                    player.getZ(), 3, 0.45, 0.5, 0.45, 0.01);
            world.sendParticles(new DustParticleOptions(0x080808, 0.9F),
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    4, 0.45, 0.5, 0.45, 0.01);
        }
    }

    private record PaidAttack(int target, int tick, boolean paid) {
    }
}
