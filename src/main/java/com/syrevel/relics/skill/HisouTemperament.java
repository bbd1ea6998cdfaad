/*
 * Holds each player's Temperament on the server and drives how it is earned, spent and sent to
 * clients. The value lives in a persistent attachment kept through death, and the arithmetic on it
 * is delegated to HisouTemperamentRules. A server-tick handler regenerates it and then pushes any
 * change to the client, while `SENT` remembers the last value each player was sent so unchanged
 * values are not resent. Damage and death listeners award gains, with `MELEE` limiting the melee
 * reward to one per player per tick.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.item.HisouSwordItem;
import com.syrevel.relics.network.HisouTemperamentPayload;
import com.mojang.serialization.Codec;

import java.util.WeakHashMap;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;

/** Authoritative player Temperament and its reward and sync lifecycle. */
public final class HisouTemperament {
    private static final AttachmentType<Integer> VALUE = AttachmentRegistry.create(
            SyrevelRelics.id("hisou_temperament"),
            builder -> builder.persistent(Codec.INT).copyOnDeath());
    /// Last value sent to each player; weakly keyed.
    private static final WeakHashMap<ServerPlayer, Integer> SENT = new WeakHashMap<>();
    private static final HisouTemperamentRules.MeleeCredits MELEE =
            new HisouTemperamentRules.MeleeCredits();

    /**
     * Clamping on read keeps out-of-range stored values within 0..MAX.
     */
    public static int amount(Player player) {
        return HisouTemperamentRules.clamp(player.getAttachedOrElse(VALUE, 0));
    }

    public static boolean canSpend(Player player, int cost) {
        return HisouTemperamentRules.spend(amount(player), cost) >= 0;
    }

    /**
     * An unaffordable or negative cost leaves the stored value untouched and returns false.
     */
    public static boolean spend(ServerPlayer player, int cost) {
        int remaining = HisouTemperamentRules.spend(amount(player), cost);
        if (remaining < 0) return false;
        player.setAttached(VALUE, remaining);
        return true;
    }

    public static void gain(ServerPlayer player, int reward) {
        player.setAttached(VALUE, HisouTemperamentRules.gain(amount(player), reward));
    }

    /// Stores the value received from the server on the client side only.
    public static void applyClient(Player player, int units) {
        if (player != null && player.level().isClientSide()) {
            player.setAttached(VALUE, HisouTemperamentRules.clamp(units));
        }
    }

    public static void sync(ServerPlayer player) {
        int value = amount(player);
        // On the first call SENT holds no entry, so equals(null) is false and the value is always
        // sent once.
        if (!Integer.valueOf(value).equals(SENT.get(player))) {
            ServerPlayNetworking.send(player, new HisouTemperamentPayload(value));
            SENT.put(player, value);
        }
    }

    /**
     * Dropping the cached entry forces a send even when the value did not change, for joins,
     * respawns and level changes.
     */
    public static void resync(ServerPlayer player) {
        SENT.remove(player);
        sync(player);
    }

    public static void initialize() {
        PayloadTypeRegistry.clientboundPlay()
                .register(HisouTemperamentPayload.ID, HisouTemperamentPayload.CODEC);
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Regeneration stops at MAX; creative players gain 100 units per tick, survival
                // players 2 units per tick only at exactly 20 food.
                if (player.isAlive() && !player.isSpectator() && amount(player) < HisouTemperamentRules.MAX) {
                    if (player.isCreative()) gain(player, HisouTemperamentRules.CREATIVE_REGEN_PER_TICK);
                    else if (player.getFoodData().getFoodLevel() == 20) {
                        gain(player, HisouTemperamentRules.FULL_FOOD_REGEN_PER_TICK);
                    }
                }
                // Runs for every listed player, including dead and spectating ones, so their
                // client stays current.
                sync(player);
            }
        });
        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> resync(handler.player));
        // The respawned player is a new object, so the old entry is removed explicitly and the new
        // one is resynced.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            SENT.remove(oldPlayer);
            MELEE.forget(oldPlayer.getUUID());
            resync(newPlayer);
        });
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register(
                (player, origin, destination) -> resync(player));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            SENT.remove(handler.player);
            MELEE.forget(handler.player.getUUID());
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            SENT.clear();
            MELEE.clear();
        });
        ServerLivingEntityEvents.AFTER_DAMAGE.register(
                (target, source, base, taken, blocked) -> {
                    if (taken <= 0.0F || !(source.getEntity() instanceof ServerPlayer player)
                            || !melee(source, player) || !enemy(player, target)) return;
                    creditMelee(player);
                });
        // A kill rewards Temperament only when made by a Hisou-sword melee blow or a sword skill.
        ServerLivingEntityEvents.AFTER_DEATH.register((target, source) -> {
            if (!(source.getEntity() instanceof ServerPlayer player)
                    || !enemy(player, target)) return;
            boolean melee = melee(source, player);
            if (!melee && !HisouTargetDamage.isSwordSkill(source)) return;
            // A melee kill also earns the melee credit, at most once per tick.
            if (melee) creditMelee(player);
            gain(player, HisouTemperamentRules.KILL_GAIN);
        });
    }

    /// Grants the melee gain at most once per player per game tick.
    private static void creditMelee(ServerPlayer player) {
        // `record` is false only when this tick equals the player's last credited tick.
        if (MELEE.record(player.getUUID(), player.level().getGameTime())) {
            gain(player, HisouTemperamentRules.MELEE_GAIN);
        }
    }

    /**
     * Requires a direct player attack by this player while the main hand holds a Hisou sword;
     * projectiles and off-hand swings fail.
     */
    static boolean melee(DamageSource source, ServerPlayer player) {
        return source.is(DamageTypes.PLAYER_ATTACK)
                && source.getDirectEntity() == player
                && HisouSwordItem.isHisouSword(player.getMainHandItem());
    }

    /**
     * Excludes self, spectators, armor stands, allies, the player's own tamed pets, creative
     * players and players this one may not harm.
     */
    static boolean enemy(ServerPlayer player, LivingEntity target) {
        return target != player && !target.isSpectator()
                && !(target instanceof ArmorStand) && !player.isAlliedTo(target)
                && !(target instanceof TamableAnimal pet
                && pet.isOwnedBy(player))
                && !(target instanceof Player other
                && (other.isCreative() || !player.canHarmPlayer(other)));
    }

    private HisouTemperament() {
    }
}
