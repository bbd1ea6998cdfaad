/*
 * Tracks a player's faith as a count of tenths (1000 means 100.0) in a player attachment and runs
 * the server hooks that change it. A per-tick handler heals players with enough faith. It also
 * lets a sneaking gohei holder pray toward a nearby peaceful mob, tracked in PRAYERS, which pays
 * experience and faith after 40 ticks and then puts that mob on cooldown. Kills of hostile mobs
 * add faith, and with high faith a held gohei can cancel a hit. spend draws a cost from faith
 * first, then from whole experience, keeping sub-point change as credit; orbit-star recovery lives
 * in a separate synced attachment.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.entity.SanaeBulletEntity;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.network.SanaeEffectPayload;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class SanaeFaith {
    public static final int MAX_TENTHS = SanaeFaithRules.MAX;
    /**
     * Entity type id that isEnemy accepts as a target even though it is not hostile.
     */
    private static final Identifier TARGET_DUMMY = Identifier.fromNamespaceAndPath("dummmmmmy", "target_dummy");
    /**
     * Faith in tenths, saved with the player, kept across death and synced to clients.
     */
    private static final AttachmentType<Integer> FAITH = AttachmentRegistry.create(
            SyrevelRelics.id("sanae_faith"),
            builder -> builder.persistent(Codec.INT).copyOnDeath()
                    .syncWith(ByteBufCodecs.VAR_INT, AttachmentSyncPredicate.all()));
    /**
     * Tenths of experience already paid for but not yet used, 0 to 9 after any payment; persisted
     * and kept on death, but not synced.
     */
    private static final AttachmentType<Integer> EXPERIENCE_CREDIT = AttachmentRegistry.create(
            SyrevelRelics.id("sanae_experience_credit"),
            builder -> builder.persistent(Codec.INT).copyOnDeath());
    /**
     * Set on mobs: the game time from which the mob can be prayed to again; persisted but not
     * copied on death.
     */
    private static final AttachmentType<Long> PRAYER_READY = AttachmentRegistry.create(
            SyrevelRelics.id("sanae_mob_prayer_ready"),
            builder -> builder.persistent(Codec.LONG));
    /**
     * Wire format: lastSlot as a byte, entry count as a byte, then a slot byte and a readyAt long
     * for each entry.
     */
    private static final StreamCodec<ByteBuf, SanaeStarRecovery> RECOVERY_CODEC = StreamCodec.of(
            (buf, value) -> {
                buf.writeByte(value.lastSlot()).writeByte(value.entries().size());
                for (SanaeStarRecovery.Entry entry : value.entries()) {
                    buf.writeByte(entry.slot()).writeLong(entry.readyAt());
                }
            },
            buf -> {
                // Read signed so that -1 round-trips; the count and slots are read unsigned, and
                // any value out of range rejects the whole packet instead of building bad state.
                int last = buf.readByte();
                int size = buf.readUnsignedByte();
                if (last < -1 || last >= SanaeStarRecovery.SLOT_LIMIT || size > SanaeStarRecovery.SLOT_LIMIT) {
                    throw new IllegalArgumentException("Invalid orbit star recovery data");
                }
                var entries = new ArrayList<SanaeStarRecovery.Entry>(size);
                for (int i = 0; i < size; i++) {
                    int slot = buf.readUnsignedByte();
                    if (slot >= SanaeStarRecovery.SLOT_LIMIT) {
                        throw new IllegalArgumentException("Invalid orbit star slot");
                    }
                    entries.add(new SanaeStarRecovery.Entry(slot, buf.readLong()));
                }
                return new SanaeStarRecovery(last, entries);
            });
    /**
     * Has a sync codec but no persistence codec, so it is not saved with the player.
     */
    private static final AttachmentType<SanaeStarRecovery> ORBIT_STARS = AttachmentRegistry.create(
            SyrevelRelics.id("sanae_orbit_star_recovery"),
            builder -> builder.syncWith(RECOVERY_CODEC, AttachmentSyncPredicate.all()));
    private static final DustParticleOptions PRAYER_DUST = new DustParticleOptions(0x9AF7AD, 0.78f);
    /**
     * In-progress prayer per player; weak keys mean an entry doesn't keep a player object
     * reachable, and disconnect also removes it.
     */
    private static final Map<ServerPlayer, Prayer> PRAYERS = new WeakHashMap<>();

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                SanaeGoheiCast.cleanup(player);
                long time = server.overworld().getGameTime();
                // Dying, spectating or putting the gohei away drops any prayer, so it must start
                // over.
                if (!player.isAlive() || player.isSpectator() || !holding(player)) {
                    PRAYERS.remove(player);
                    continue;
                }
                // Once every 20 ticks at 30.0 faith or more, heals 0.1 health, which is 6 health
                // per minute.
                if (time % 20L == 0L && tenths(player) >= 300 && player.getHealth() < player.getMaxHealth()) {
                    player.heal(0.1f);
                }
                // Prayer needs continuous sneaking without using an item; releasing either resets
                // progress, and progress is checked every 5 ticks.
                if (player.isShiftKeyDown() && !player.isUsingItem()) {
                    if (time % 5L == 0L) {
                        prayNearMob(player, time);
                    }
                } else {
                    PRAYERS.remove(player);
                }
            }
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            PRAYERS.remove(handler.player);
            SanaeGoheiCast.cancel(handler.player);
        });
        ServerLivingEntityEvents.AFTER_DEATH.register((target, source) -> {
            // A kill counts only for a non-spectator player killing a hostile, non-allied target
            // other than themselves, while carrying a gohei anywhere or through a Sanae bullet;
            // each kill adds 2.0 faith.
            if (source.getEntity() instanceof ServerPlayer player
                    && !player.isSpectator() && hostile(target) && target != player
                    && !player.isAlliedTo(target)
                    && (carrying(player) || source.getDirectEntity() instanceof SanaeBulletEntity)) {
                gain(player, 20);
            }
        });
        // With enough faith, a held gohei has a small chance to negate incoming damage.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Needs 40.0 faith and a gohei in hand; zero or negative amounts pass, damage that
            // bypasses invulnerability is never blocked, and returning false cancels the hit.
            if (entity instanceof ServerPlayer player && !(amount <= 0f) && holding(player)
                    && tenths(player) >= 400 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                    && player.getRandom().nextFloat() < 0.10f) {
                prayerDust(player.level(), player, 10);
                SanaeEffectPayload.send(player.level(), SanaeEffectPayload.Kind.PRAYER_BLOOM,
                        player.getBoundingBox().getCenter(), new Vec3(0, 1, 0), 0.68,
                        0xA0E9BE);
                return false;
            }
            return true;
        });
    }

    /**
     * Clamped on read, so a stored value outside 0 to 1000 still comes back in range.
     */
    public static int tenths(Player player) {
        return SanaeFaithRules.clamp(player.getAttachedOrElse(FAITH, 0));
    }

    public static void gain(ServerPlayer player, int tenths) {
        // Writes only on change, so gaining at the cap doesn't resync; a negative amount lowers
        // faith but never below 0.
        int before = tenths(player);
        int after = SanaeFaithRules.clamp(before + tenths);
        if (before != after) {
            player.setAttached(FAITH, after);
        }
    }

    /**
     * Returns false and changes nothing when whole experience can't cover the part of the cost
     * that faith leaves unpaid.
     */
    static boolean spend(ServerPlayer player, int cost) {
        int before = tenths(player);
        var payment = SanaeFaithRules.payment(before, cost,
                player.getAttachedOrElse(EXPERIENCE_CREDIT, 0));
        if (GoheiSpirit.availableWholeExperience(player) < payment.experience()) {
            return false;
        }
        if (payment.experience() > 0) {
            player.giveExperiencePoints(-payment.experience());
        }
        if (payment.faith() > 0) {
            // before is clamped and payment.faith never exceeds it, so stored faith can't go
            // negative.
            player.setAttached(FAITH, before - payment.faith());
        }
        if (payment.change() != player.getAttachedOrElse(EXPERIENCE_CREDIT, 0)) {
            player.setAttached(EXPERIENCE_CREDIT, payment.change());
        }
        return true;
    }

    public static boolean holding(Player player) {
        return player.getMainHandItem().is(ModItems.SANAE_GOHEI)
                || player.getOffhandItem().is(ModItems.SANAE_GOHEI);
    }

    public static boolean carrying(Player player) {
        // Counts a gohei anywhere in the inventory, not just in the hands.
        return holding(player) || player.getInventory().contains(stack -> stack.is(ModItems.SANAE_GOHEI));
    }

    public static boolean hostile(LivingEntity entity) {
        return entity instanceof Enemy
                || entity.getType().getCategory() == MobCategory.MONSTER;
    }

    public static boolean isEnemy(Player player, LivingEntity target) {
        // Self, dead, spectating or allied targets are never enemies.
        if (target == player || !target.isAlive() || target.isSpectator() || player.isAlliedTo(target)) {
            return false;
        }
        if (target instanceof Player other) {
            // Other players count only when not in creative and the server's player-harm rules
            // allow it.
            return !other.isCreative() && player.canHarmPlayer(other);
        }
        // The player's own pets are excluded even when hostile or targeting the player.
        if (target instanceof TamableAnimal pet && pet.isOwnedBy(player)) {
            return false;
        }
        return hostile(target) || TARGET_DUMMY.equals(BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()))
                || target instanceof Mob mob && mob.getTarget() == player;
    }

    private static void prayNearMob(ServerPlayer player, long time) {
        ServerLevel level = player.level();
        // At full faith there is nothing to gain, so any prayer is dropped.
        if (tenths(player) >= SanaeFaithRules.MAX) {
            PRAYERS.remove(player);
            return;
        }
        Prayer prayer = PRAYERS.get(player);
        // Keeps the current prayer only while its mob is in the same level and still eligible;
        // otherwise a new mob is chosen below.
        if (prayer != null && prayer.mob().level() == level && canPrayTo(player, prayer.mob(), time)) {
            long age = time - prayer.since();
            // Calls come every 5 ticks and since is a call time, so age rises by 5; after 40 ticks
            // the mob goes on a 14400-tick cooldown and the player gets 2 experience points and
            // 3.0 faith.
            if (age >= SanaeFaithRules.MOB_PRAYER_TICKS) {
                prayer.mob().setAttached(PRAYER_READY,
                        time + SanaeFaithRules.MOB_COOLDOWN_TICKS);
                player.giveExperiencePoints(2);
                gain(player, 30);
                prayerDust(level, prayer.mob(), 12);
                prayerDust(level, player, 8);
                SanaeEffectPayload.send(level, SanaeEffectPayload.Kind.PRAYER_BLOOM,
                        player.getBoundingBox().getCenter(), new Vec3(0, 1, 0), 0.86,
                        0xB0FFD0);
                PRAYERS.remove(player);
            } else if (age % 10L == 0L) {
                sendPrayerGather(player, prayer.mob());
            }
            return;
        }
        PRAYERS.remove(player);
        // The box search narrows candidates, canPrayTo enforces the 5-block distance, and the
        // closest mob is chosen.
        level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(SanaeFaithRules.PRAYER_RADIUS),
                        mob -> canPrayTo(player, mob, time)).stream()
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .ifPresent(mob -> {
                    PRAYERS.put(player, new Prayer(mob, time));
                    sendPrayerGather(player, mob);
                });
    }

    /**
     * since is the game time when praying to mob began.
     */
    private record Prayer(Mob mob, long since) {}

    private static void sendPrayerGather(ServerPlayer player, Mob mob) {
        Vec3 start = mob.getBoundingBox().getCenter();
        // The effect runs from the mob's centre to just above the player's centre; the direction
        // is the full offset, not normalized.
        Vec3 goal = player.getBoundingBox().getCenter().add(0, 0.23, 0);
        SanaeEffectPayload.send(player.level(), SanaeEffectPayload.Kind.PRAYER_GATHER, start,
                goal.subtract(start), 0.86, 0x9CF7B4);
    }

    private static boolean canPrayTo(ServerPlayer player, Mob mob, long time) {
        // A mob with no cooldown attachment reads as ready; hostile mobs, mobs with any target,
        // and mobs beyond 5 blocks or out of sight are refused.
        return mob.isAlive() && !hostile(mob) && mob.getTarget() == null
                && mob.getAttachedOrElse(PRAYER_READY, 0L) <= time
                && mob.distanceToSqr(player) <= 25.0 && player.hasLineOfSight(mob);
    }

    /**
     * True when no other living entity within 5 blocks exists; armor stands are ignored, but
     * unlike canPrayTo, hostiles and players count.
     */
    static boolean noNearbyCreature(ServerPlayer player) {
        return player.level().getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(SanaeFaithRules.PRAYER_RADIUS),
                        mob -> mob != player && mob.isAlive() && !mob.isSpectator()
                                && !(mob instanceof ArmorStand)
                                && mob.distanceToSqr(player) <= 25.0)
                .isEmpty();
    }

    static void prayerDust(ServerLevel world, LivingEntity entity, int count) {
        // Spawns at 65% of the entity's height with a small spread.
        world.sendParticles(PRAYER_DUST, entity.getX(),
                entity.getY() + entity.getBbHeight() * 0.65, entity.getZ(), count,
                0.25, 0.35, 0.25, 0.025);
    }

    /**
     * Returns 0 to 10, the whole 10.0-faith steps, only when that hand holds the gohei and the
     * player is alive, visible and not spectating.
     */
    public static int lightTier(Player player, InteractionHand hand) {
        return player.getItemInHand(hand).is(ModItems.SANAE_GOHEI)
                && player.isAlive() && !player.isSpectator() && !player.isInvisible()
                ? SanaeFaithRules.tiers(tenths(player)) : 0;
    }

    static void starLaunched(ServerPlayer player, int slot) {
        // Records the launch of slot at the player's level time and stores the new recovery state,
        // which then syncs.
        player.setAttached(ORBIT_STARS,
                starRecovery(player).fire(slot, player.level().getGameTime()));
    }

    public static SanaeStarRecovery starRecovery(Player player) {
        return player.getAttachedOrElse(ORBIT_STARS, SanaeStarRecovery.EMPTY);
    }

    private SanaeFaith() {}
}
