/*
 * Runs a short sprint dash for a player holding a broom. `start` checks the player's state,
 * charges magic and launches the player along their look direction, then records a per-player
 * `State`. Each server tick, `tick` advances that state: it keeps an offhand spear raised, sweeps
 * the path travelled since the last tick for hits, and ends the dash after `DASH_TICKS` or when a
 * condition fails. `clientMotion` records RIDE messages in separate maps, so `active` and `age`
 * can answer for entities that are not `ServerPlayer`s. `initialize` registers the tick,
 * disconnect and shutdown hooks.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.enchantment.BroomEnchantments;
import com.syrevel.relics.entity.RideableBroomEntity;
import com.syrevel.relics.item.MagicBroomItem;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.particle.DivinityParticles;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BroomDash {
    public static final int DASH_TICKS = 20;
    public static final int DASH_COST = 100;
    public static final double RIPTIDE_IMPULSE = 3.0;
    public static Predicate<net.minecraft.world.entity.player.Player> elytraControls = player -> false;
    /**
     * Weak keys release entries for discarded player objects; disconnect and server stop also
     * remove them explicitly.
     */
    private static final Map<ServerPlayer, State> STATES = new WeakHashMap<>();
    /**
     * Game time at which a RIDE message was first seen for an entity; `CLIENT_REFRESH` holds the
     * time of the latest one.
     */
    private static final Map<net.minecraft.world.entity.Entity, Long> CLIENT_START = new WeakHashMap<>();
    private static final Map<net.minecraft.world.entity.Entity, Long> CLIENT_REFRESH = new WeakHashMap<>();

    public static void clientMotion(net.minecraft.world.entity.Entity entity, int motionType, int charge) {
        long gameTime = entity.level().getGameTime();
        if (motionType == BroomCombat.RIDE) {
            // `putIfAbsent` keeps the first start time, so the RIDE resends every 10 ticks from
            // `tick` refresh liveness without resetting `age`; any other motion type clears both
            // entries.
            CLIENT_START.putIfAbsent(entity, gameTime);
            CLIENT_REFRESH.put(entity, gameTime);
        } else {
            CLIENT_START.remove(entity);
            CLIENT_REFRESH.remove(entity);
        }
    }

    public static void clearClient() {
        CLIENT_START.clear();
        CLIENT_REFRESH.clear();
    }

    /**
     * A server player is dashing exactly while it has a `State`. Other entities must be alive,
     * hold a broom and have been refreshed within 25 ticks. For example, a refresh at time 100
     * keeps the entity active through 124, leaving room for a missed 10-tick resend.
     */
    public static boolean active(net.minecraft.world.entity.Entity entity) {
        return entity instanceof ServerPlayer player
                ? STATES.containsKey(player)
                : entity instanceof LivingEntity living
                && living.isAlive()
                && com.syrevel.relics.item.MagicBroomItem.isBroom(living.getMainHandItem())
                && CLIENT_START.containsKey(entity)
                && entity.level().getGameTime() - CLIENT_REFRESH.getOrDefault(entity, 0L) < 25L;
    }

    /**
     * Server players count ticks since `started`; other entities count game time since the first
     * RIDE message. When there is no record, the default equals the current time, so the result is
     * 0.
     */
    public static float age(net.minecraft.world.entity.Entity entity) {
        if (entity instanceof ServerPlayer player) {
            State dash = STATES.get(player);
            return dash == null ? 0.0F : player.tickCount - dash.started;
        }
        return entity.level().getGameTime()
                - CLIENT_START.getOrDefault(entity, entity.level().getGameTime());
    }

    public static void start(ServerPlayer player) {
        ItemStack broom = player.getMainHandItem();
        // The `||` chain short-circuits, and `payForAttack` comes last, so magic is charged only
        // when every other check passes.
        if (active(player)
                || !player.isSprinting()
                || !BroomCombat.equipped(player)
                || !BroomMagic.magic(player)
                || MagicBroomItem.cooling(broom, player.level())
                || player.getCooldowns().isOnCooldown(broom)
                || player.isPassenger()
                || player.isFallFlying()
                || player.isShiftKeyDown()
                || !BroomMagic.payForAttack(player, DASH_COST)) {
            return;
        }

        State dash = new State();
        dash.started = player.tickCount;
        dash.weapon = broom;
        dash.world = player.level();
        dash.previous = player.position();
        STATES.put(player, dash);

        // Both broom items get the cooldown whichever one is held; the fresh stacks only identify
        // the item.
        player.getCooldowns().addCooldown(new ItemStack(ModItems.MAGIC_BROOM), DASH_TICKS);
        player.getCooldowns().addCooldown(new ItemStack(ModItems.LANTERN_BROOM), DASH_TICKS);

        // A grounded player is first moved up 1.2 blocks before the impulse is added.
        if (player.onGround()) {
            player.move(MoverType.SELF, new Vec3(0.0, 1.2F, 0.0));
        }
        // Adds 3.0 blocks per tick along the unit look vector to the existing velocity, rather
        // than replacing it.
        player.setDeltaMovement(player.getDeltaMovement().add(player.getLookAngle().normalize().scale(RIPTIDE_IMPULSE)));
        player.fallDistance = 0.0F;
        BroomCombat.motion(player, BroomCombat.RIDE, 0);
        // Sends the changed velocity to the player's own client.
        player.connection.send(new ClientboundSetEntityMotionPacket(player));
        dash.world.playSound(null, player, SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    public static void stop(ServerPlayer player) {
        State dash = STATES.remove(player);
        if (dash == null) {
            return;
        }
        // The spear use is ended only if this dash raised it and the offhand is still in use, so
        // an item the player raised is left alone.
        if (dash.raisedSpear && player.isUsingItem() && player.getUsedItemHand() == InteractionHand.OFF_HAND) {
            player.stopUsingItem();
        }
        player.fallDistance = 0.0F;
        BroomCombat.motion(player, BroomCombat.IDLE, 0);
    }

    /** Keeps the current dash alive on clients by resending its motion; nothing happens without one. */
    public static void keep(ServerPlayer player) {
        if (active(player)) {
            BroomCombat.motion(player, BroomCombat.RIDE, 0);
        }
    }

    /** The jump while riding boosts the broom the player rides, if any. */
    public static void boost(ServerPlayer player) {
        if (player.getVehicle() instanceof RideableBroomEntity broom) {
            broom.boost(player);
        }
    }

    public static void initialize() {
        // Every online player is ticked at the end of each server tick; those without a `State`
        // return at once.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                tick(player);
            }
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> STATES.remove(handler.player));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> STATES.clear());
    }

    private static void tick(ServerPlayer player) {
        State dash = STATES.get(player);
        if (dash == null) {
            return;
        }
        // Any failed condition ends the dash. The weapon test compares stack identity, so swapping
        // to a different broom stack ends it.
        if (!BroomCombat.equipped(player)
                || player.getMainHandItem() != dash.weapon
                || player.level() != dash.world
                || !BroomMagic.magic(player)
                || !player.isAlive()
                || player.isPassenger()
                || player.isFallFlying()
                || player.isShiftKeyDown()) {
            stop(player);
            return;
        }

        // An offhand item with a kinetic-weapon component is kept in use. When its use time
        // reaches `computeDamageUseDuration`, it is restarted so it stays raised for the whole
        // dash.
        KineticWeapon spear = player.getOffhandItem().get(DataComponents.KINETIC_WEAPON);
        if (spear != null) {
            if (player.isUsingItem() && player.getUsedItemHand() == InteractionHand.OFF_HAND) {
                if (player.getTicksUsingItem() >= spear.computeDamageUseDuration()) {
                    player.stopUsingItem();
                    player.startUsingItem(InteractionHand.OFF_HAND);
                }
            } else {
                player.startUsingItem(InteractionHand.OFF_HAND);
                // Set only when the dash itself starts the use, which lets `stop` lower only
                // spears it raised.
                dash.raisedSpear = true;
            }
        } else if (dash.raisedSpear) {
            if (player.isUsingItem() && player.getUsedItemHand() == InteractionHand.OFF_HAND) {
                player.stopUsingItem();
            }
            dash.raisedSpear = false;
        }

        player.fallDistance = 0.0F;
        // Resends RIDE at ages 0, 10, 20 and so on, keeping clients inside the 25-tick window
        // checked by `active`.
        if ((player.tickCount - dash.started) % 10 == 0) {
            BroomCombat.motion(player, BroomCombat.RIDE, 0);
        }

        Vec3 current = player.position();
        Vec3 previous = dash.previous;
        // Updated before the sweep, so the next tick sweeps from the current position.
        dash.previous = current;
        // Dash hits deal 4.8 times the attack damage, and `dash.hits` persists for the whole dash,
        // so each target is struck at most once per dash.
        hitAlongPath(player, dash.weapon, previous, current, dash.hits, 4.8);

        // The dash ends on the tick where the age reaches 20.
        if (age(player) >= DASH_TICKS) {
            stop(player);
        }
    }

    /**
     * Damages living entities touched by the segment swept since the previous tick,
     * each at most once per set of hits.
     */
    public static void hitAlongPath(
            ServerPlayer player,
            ItemStack weapon,
            Vec3 previous,
            Vec3 current,
            Set<UUID> hits,
            double damageRatio
    ) {
        ServerLevel world = player.level();
        // The density enchantment level sets the extra reach, the damage multiplier and the
        // max-health bonus used below.
        int density = BroomEnchantments.density(player.registryAccess(), weapon);
        double searchRadius = BroomEnchantments.radius(density);
        // Broad phase: the player's box is stretched back to the previous position and widened by
        // 0.35 plus the reach horizontally and 0.35 vertically.
        AABB searchArea = player.getBoundingBox()
                .expandTowards(previous.subtract(current))
                .inflate(0.35 + searchRadius, 0.35, 0.35 + searchRadius);
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, searchArea)) {
            if (!BroomCombat.canHit(player, target) || hits.contains(target.getUUID())) {
                continue;
            }

            // Narrow phase: the target box is grown by half the player's size plus the same
            // margins, then tested against the segment at the player's mid-height.
            AABB hurtbox = target.getBoundingBox().inflate(
                    player.getBbWidth() * 0.5 + 0.35 + searchRadius,
                    player.getBbHeight() * 0.5 + 0.35,
                    player.getBbWidth() * 0.5 + 0.35 + searchRadius
            );
            Vec3 broomStart = previous.add(0.0, player.getBbHeight() * 0.5, 0.0);
            Vec3 broomEnd = current.add(0.0, player.getBbHeight() * 0.5, 0.0);
            // A target counts as touched if either endpoint lies inside the grown box or the
            // segment crosses it.
            if (!hurtbox.contains(broomStart) && !hurtbox.contains(broomEnd)
                    && hurtbox.clip(broomStart, broomEnd).isEmpty()) {
                continue;
            }

            DamageSource source = player.damageSources().playerAttack(player);
            // Base damage, for example 6 attack damage × 4.8 = 28.8.
            float sweep = (float) (player.getAttributeValue(Attributes.ATTACK_DAMAGE) * damageRatio);
            Vec3 direction = broomEnd.subtract(broomStart);
            Vec3 center = target.getBoundingBox().getCenter();
            // Projects the target's center onto the segment, with the parameter clamped to 0..1. A
            // zero-length segment uses its start point.
            double position = direction.lengthSqr() < 1.0E-8
                    ? 0.0
                    : Math.clamp(center.subtract(broomStart).dot(direction) / direction.lengthSqr(), 0.0, 1.0);
            Vec3 sampled = broomStart.add(direction.scale(position));
            // Distance from the nearest path point to the target's side, never negative.
            double distance = Math.max(0.0, center.distanceTo(sampled) - target.getBbWidth() * 0.5);
            // The blend is 0 within 0.7 blocks and reaches 1 at 0.7 plus the reach, so falloff
            // drops to 0.55. For example, with reach 2 and distance 1.7, the blend is 0.5 and the
            // falloff is 0.775. With no reach, the falloff stays 1.
            double blend = Math.clamp((distance - 0.7) / Math.max(0.01, searchRadius), 0.0, 1.0);
            double falloff = searchRadius == 0.0 ? 1.0 : 1.0 - 0.45 * blend;
            // Enchantment-modified damage times the density multiplier, plus a share of the
            // target's max health, all scaled by the falloff.
            float finalDamage = (float) ((EnchantmentHelper.modifyDamage(
                    world, weapon, target, source, sweep) * BroomEnchantments.multiplier(density)
                    + target.getMaxHealth() * BroomEnchantments.healthBonus(density)) * falloff);

            // The attack runs inside `hitWithTheft`, which may take a piece of equipment first;
            // the result reports whether `hurtServer` succeeded.
            boolean hurt = BroomFortune.hitWithTheft(player, target, weapon,
                    () -> target.hurtServer(world, source, finalDamage));
            // A rejected hit is not recorded, so the same target can be tried again on a later
            // tick.
            if (!hurt) {
                continue;
            }
            Vec3 impact = target.getBoundingBox().getCenter();
            world.sendParticles(
                    DivinityParticles.BROOM_HIT_CORE,
                    impact.x,
                    impact.y,
                    impact.z,
                    1,
                    0.0,
                    0.0,
                    0.0,
                    0.0
            );
            world.sendParticles(
                    DivinityParticles.BROOM_HIT_BLUE,
                    impact.x,
                    impact.y,
                    impact.z,
                    38,
                    0.3,
                    0.4,
                    0.3,
                    0.3
            );
            // Recording the UUID in the caller's set stops repeat hits for as long as that set is
            // reused.
            hits.add(target.getUUID());
            player.setLastHurtMob(target);
            EnchantmentHelper.doPostAttackEffectsWithItemSource(world, target, source, weapon);
        }
    }

    /**
     * Per-dash data, created in `start` and discarded in `stop`.
     */
    private static final class State {
        final Set<UUID> hits = new HashSet<>();
        int started;
        ItemStack weapon;
        ServerLevel world;
        Vec3 previous;
        boolean raisedSpear;
    }
}
