/*
 * Runs the server-side damage loop for the Mini Hakkero master spark while a player channels it.
 * On each use tick, tick checks and drains mana, then waits out the profile's charge. After that
 * it sweeps each beam segment through HakkeroQueryCache candidates and crystals, where it deals
 * damage, slows targets and sends hit markers, and finally passes the main-beam targets to
 * HakkeroFamiliars. The item's mode picks one of three Profiles, each tying beam length and radius
 * to a HakkeroCastRules spell. Two weak-keyed maps hold shared state: CONTACTS lets an end-of-tick
 * handler lift the slow, and HIT_FEEDBACK throttles hit packets per target.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.entity.CloudCrystalEntity;
import com.syrevel.relics.entity.CloudCrystalTargetEntity;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.network.HakkeroHitPayload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Mini Hakkero's normal, love-colored and supernova master spark releases. */
public final class HakkeroBeam {
    /**
     * Resolved from the level's damage-type registry on every firing tick, so getOrThrow throws
     * there if no entry with this id is registered.
     */
    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(
        Registries.DAMAGE_TYPE,
        SyrevelRelics.id("hakkero_beam")
    );

    /** Length of the visual charge animation in ticks. */
    public static final int CHARGE_TICKS = HakkeroCastRules.VISUAL_CHARGE_TICKS;
    public static final int TOTAL_TICKS = 72000;
    /** Length and radius of the standard cast. */
    public static final double LENGTH = 40.0;
    public static final double RADIUS = 0.9;
    /** Mana drained per tick, in tenths. */
    public static final int MANA_PER_TICK = HakkeroCastRules.MANA_PER_TICK;
    public static final double CAST_HEIGHT = -0.015;
    public static final double CAST_FORWARD = 0.5875;

    /**
     * A fixed modifier id lets slow detect an existing slow and removeSlow delete it without
     * holding on to the modifier object.
     */
    private static final Identifier SLOW_ID = SyrevelRelics.id("hakkero_contact_slow");
    /**
     * Level and game time of a target's latest beam contact, which the end-of-tick handler
     * compares to decide whether the slow still applies.
     */
    private record Contact(Level level, long time) {}
    /**
     * Last game time a hit marker was sent per entity; because the keys are weak, entries for
     * entities that are otherwise unreachable can be collected without explicit cleanup.
     */
    private static final Map<Entity, Long> HIT_FEEDBACK = new WeakHashMap<>();
    private static final Map<LivingEntity, Contact> CONTACTS = new WeakHashMap<>();
    /**
     * Must run once at startup, before any cast sends a HakkeroHitPayload, because it registers
     * the payload codec along with the familiar, query-cache and slow-cleanup hooks.
     */
    public static void initialize() {
        HakkeroFamiliars.initialize();
        HakkeroQueryCache.initialize();
        PayloadTypeRegistry.clientboundPlay().register(HakkeroHitPayload.ID, HakkeroHitPayload.CODEC);
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // An explicit iterator is used so that entries can be removed while the map is being
            // walked.
            Iterator<Map.Entry<LivingEntity, Contact>> iterator = CONTACTS.entrySet().iterator();
            while (iterator.hasNext()) {
                var entry = iterator.next();
                LivingEntity target = entry.getKey();
                Contact contact = entry.getValue();
                // Lift the slow once the target dies, changes level or was not hit this tick.
                if (!target.isAlive() || target.isRemoved() || target.level() != contact.level
                    || target.level().getGameTime() > contact.time) {
                    // Example: a target hit at game time 100 keeps its slow through the end of
                    // that tick; if no beam touches it during tick 101, then 101 > 100 and the
                    // modifiers are removed.
                    removeSlow(target);
                    iterator.remove();
                }
            }
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // Strips the slow from every tracked target and resets the hit throttle, so the static
            // maps carry nothing over into a later server run in the same process.
            CONTACTS.keySet().forEach(HakkeroBeam::removeSlow);
            CONTACTS.clear();
            HIT_FEEDBACK.clear();
        });
    }

    /**
     * Every hit refreshes the contact time, but the modifier is added only once, because
     * hasModifier prevents stacking. ADD_MULTIPLIED_TOTAL with -0.8 multiplies the final value by
     * 0.2, so a speed of 0.1 becomes 0.02.
     */
    private static void slow(LivingEntity target) {
        CONTACTS.put(target, new Contact(target.level(), target.level().getGameTime()));
        for (Holder<Attribute> attribute : List.of(Attributes.MOVEMENT_SPEED, Attributes.FLYING_SPEED)) {
            // Entities that lack one of the two speed attributes get null here and are skipped.
            AttributeInstance instance = target.getAttribute(attribute);
            if (instance != null && !instance.hasModifier(SLOW_ID)) {
                instance.addTransientModifier(new AttributeModifier(SLOW_ID, -0.8,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
    }

    /**
     * Removes the slow by id from both speed attributes, skipping any attribute the entity lacks.
     */
    private static void removeSlow(LivingEntity target) {
        for (Holder<Attribute> attribute : List.of(Attributes.MOVEMENT_SPEED, Attributes.FLYING_SPEED)) {
            AttributeInstance instance = target.getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(SLOW_ID);
            }
        }
    }

    /** All parameters needed by a sampled cast frame. */
    public record Profile(double length, double radius, HakkeroCastRules.Spell spell) {
        /**
         * Charge and cooldown are delegated to the spell, so HakkeroCastRules is the only place
         * they are defined.
         */
        public int chargeTicks() {
            return spell.chargeTicks();
        }

        public int cooldownTicks() {
            return spell.cooldownTicks();
        }
    }

    /**
     * NORMAL matches the standard 40-block, 0.9-radius cast; the larger modes charge longer (45
     * and 60 ticks against 30) for a longer, wider beam.
     */
    public static final Profile NORMAL = new Profile(40, 0.9, HakkeroCastRules.NORMAL);
    public static final Profile LOVE_COLORED = new Profile(75, 2.475, HakkeroCastRules.ULTIMATE);
    public static final Profile SUPERNOVA = new Profile(85, 4.8, HakkeroCastRules.SUPREME);

    public static boolean isHakkero(ItemStack stack) {
        return stack.is(ModItems.MINI_HAKKERO);
    }

    /** Resolves the active charge from the item currently in use. */
    public static Profile profile(LivingEntity user) {
        return profile(user.getUseItem());
    }

    /**
     * Modes 1 and 2 select the larger casts; every other mode value falls back to NORMAL.
     */
    public static Profile profile(ItemStack stack) {
        return switch (HakkeroModes.mode(stack)) {
            case 1 -> LOVE_COLORED;
            case 2 -> SUPERNOVA;
            default -> NORMAL;
        };
    }

    /**
     * Maps use ticks plus the partial-tick delta onto the shared 40-tick visual age, so all charge
     * lengths share one animation; for example, NORMAL at 15 ticks gives 15 * 40 / 30 = 20.
     */
    public static float visualAge(LivingEntity user, float delta) {
        return (float) profile(user).spell().visualAge(user.getTicksUsingItem() + delta);
    }

    /** Applies the cast variant's cooldown once its charge has completed. */
    public static void finishCasting(LivingEntity user) {
        // Only a server player still using a Mini Hakkero whose charge has completed gets a
        // cooldown; releasing at 20 ticks of NORMAL's 30-tick charge adds none.
        if (user instanceof ServerPlayer serverPlayer && isHakkero(user.getUseItem())) {
            Profile profile = profile(user);
            if (user.getTicksUsingItem() >= profile.chargeTicks()) {
                serverPlayer.getCooldowns().addCooldown(
                    user.getUseItem(),
                    profile.cooldownTicks()
                );
            }
        }
    }
    /**
     * Every user fires exactly one beam, so beamOrigin returns the center origin and tick's beam
     * loop runs once.
     */
    public static int beamCount(LivingEntity user) { return 1; }

    /**
     * The beam follows the interpolated view vector; the beam index does not change the direction.
     */
    public static Vec3 direction(LivingEntity user, float delta, int beam) {
        return user.getViewVector(delta);
    }

    /**
     * When more than one beam is fired, beams 0 and 1 sit 0.825 blocks to either side of the
     * center along a horizontal vector derived from yaw.
     */
    public static Vec3 beamOrigin(LivingEntity user, float delta, int beam) {
        Vec3 center = origin(user, delta);
        if (beamCount(user) == 1) return center;
        double yaw = Math.toRadians(user.getYRot(delta));
        Vec3 right = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
        return center.add(right.scale(beam == 0 ? -0.825 : 0.825));
    }

    /** True when either hand holds a Mini Hakkero. */
    public static boolean holding(LivingEntity holder) {
        return isHakkero(holder.getMainHandItem()) || isHakkero(holder.getOffhandItem());
    }

    /**
     * True only while a living holder is mid-use of a Mini Hakkero; HakkeroFamiliars skips such
     * players because tick drives their familiars.
     */
    public static boolean active(LivingEntity holder) {
        return holder.isAlive() && holder.isUsingItem() && isHakkero(holder.getUseItem());
    }

    /**
     * Builds forward and up vectors from interpolated pitch and yaw, then offsets the start point
     * from the feet. With pitch 0, up is (0, 1, 0), so the start point is 1.42125 - 0.1171875 =
     * 1.3040625 above the feet and 0.64227075 forward along the view.
     */
    public static Vec3 origin(LivingEntity user, float delta) {
        double pitch = Math.toRadians(user.getXRot(delta));
        double yaw = Math.toRadians(user.getYRot(delta));
        Vec3 forward = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 up = new Vec3(-Math.sin(yaw) * Math.sin(pitch), Math.cos(pitch), Math.cos(yaw) * Math.sin(pitch));
        return user.getPosition(delta).add(0, 1.42125, 0)
            .add(forward.scale(0.64227075))
            .add(up.scale(-0.1171875));
    }

    /**
     * Runs on both sides with age counting ticks of use, but only the server drains mana, deals
     * damage and drives familiars.
     */
    public static void tick(LivingEntity user, int age) {
        if (!(user instanceof Player caster) || !user.isAlive()) return;
        // Below 5 tenths of mana the channel ends; on the server, the player's mana is then
        // resynced.
        if (!HakkeroCastRules.canChannel(BroomMagic.mana(caster))) {
            user.stopUsingItem();
            if (user instanceof ServerPlayer serverPlayer) BroomMagic.resyncMana(serverPlayer);
            return;
        }
        if (user instanceof ServerPlayer serverPlayer) {
            // Drains 5 tenths (0.5 mana) per tick, including during the charge.
            BroomMagic.setMana(serverPlayer, BroomMagic.mana(serverPlayer) - MANA_PER_TICK);
        }
        user.setSprinting(false);
        // During the charge, familiars are updated with an empty target list; NORMAL first fires
        // at age 30.
        if (age < profile(user).chargeTicks()) {
            if (user instanceof ServerPlayer serverPlayer) HakkeroFamiliars.update(serverPlayer, age, List.of());
            return;
        }
        if (!(user instanceof ServerPlayer player)) return;
        Profile profile = profile(player);
        // The star barrage gets the same 1-based firing tick that is used for damage below: age 30
        // of NORMAL gives 30 - 30 + 1 = 1.
        HakkeroStarBarrage.tick(player, age - profile.chargeTicks() + 1);
        // Collects the entities hit by the main beam this tick, to be handed to the familiars at
        // the end.
        var mainTargets = new ArrayList<LivingEntity>();
        ServerLevel world = player.level();
        DamageSource source = new DamageSource(
            world.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DAMAGE_TYPE),
            player,
            player
        );
        for (int beam = 0; beam < beamCount(player); beam++) {
            Vec3 from = beamOrigin(player, 1F, beam);
            // The segment runs profile.length blocks along the view, and its box inflated by the
            // radius is the broad-phase query area.
            Vec3 to = from.add(direction(player, 1F, beam).scale(profile.length()));
            for (LivingEntity target : HakkeroQueryCache.candidates(world, player,
                new AABB(from, to).inflate(profile.radius()))) {
                // Crystal attack proxies are reached through their crystal below.
                if (target instanceof CloudCrystalTargetEntity) continue;
                // Narrow phase: the target's box, grown by the radius, is tested against the
                // segment, and a start point already inside the box also counts as a hit.
                AABB box = HakkeroQueryCache.box(target, profile.radius());
                if ((box.contains(from) || box.clip(from, to).isPresent())
                    && BroomCombat.canHit(player, target)) {
                    slow(target);
                    int firingTick = age - profile.chargeTicks() + 1;
                    // The periodic bonus scales with the target's max health: SUPERNOVA's interval
                    // is 1, so a 20-HP target takes 8 + 20 * 0.003 = 8.06 every tick.
                    float damage = profile.spell().damageAt(firingTick, target.getMaxHealth());
                    mainTargets.add(target);
                    boolean hit = target.hurtServer(world, source, damage);
                    feedback(player, target, hit);
                }
            }
            for (Entity target : HakkeroQueryCache.crystals(world, player,
                new AABB(from, to).inflate(profile.radius()))) {
                // This loop applies its own filters instead of BroomCombat.canHit: entities that
                // are dead, removed, unpickable, allied or out of the caster's sight are skipped.
                if (!target.isAlive() || target.isRemoved() || !target.isPickable()
                    || player.isAlliedTo(target) || !player.hasLineOfSight(target)) {
                    continue;
                }
                AABB box = HakkeroQueryCache.box(target, profile.radius());
                if (!box.contains(from) && box.clip(from, to).isEmpty()) continue;

                // Only a CloudCrystalEntity supplies a max health; any other entity gets no
                // periodic bonus, since 0 times the fraction is 0.
                float maxHealth = target instanceof CloudCrystalEntity crystal
                    ? crystal.getMaxHealth() : 0F;
                int firingTick = age - profile.chargeTicks() + 1;
                boolean hit = target.hurtServer(
                    world,
                    source,
                    profile.spell().damageAt(firingTick, maxHealth)
                );
                feedback(player, target, hit);
                // A surviving crystal hands its attack proxy to the familiars as a main-beam target.
                if (target instanceof CloudCrystalEntity crystal
                    && crystal.isAlive() && !crystal.isRemoved()) {
                    CloudCrystalTargetEntity proxy = crystal.attackTarget();
                    if (!mainTargets.contains(proxy)) mainTargets.add(proxy);
                }
            }
        }
        // Called after all beams, so the familiars see the full target list, including crystal
        // proxies.
        HakkeroFamiliars.update(player, age, mainTargets);
    }

    /** Sends one throttled hit marker to the caster, target and every tracker. */
    private static void feedback(ServerPlayer player, Entity target, boolean hit) {
        ServerLevel world = player.level();
        // At most one marker is sent per target every 3 game ticks, and the -100 default lets a
        // first hit through at any time; hits at 100, 101, 102 and 103 send markers at 100 and
        // 103.
        if (!hit || world.getGameTime() - HIT_FEEDBACK.getOrDefault(target, -100L) < 3L) return;
        HIT_FEEDBACK.put(target, world.getGameTime());
        Vec3 pos = target.getBoundingBox().getCenter();
        var packet = new HakkeroHitPayload(
            target.getId(), pos.x, pos.y, pos.z, target.getBbWidth(), target.getBbHeight()
        );
        // A set avoids sending twice when the caster, or the target player, is also tracking the
        // target.
        var recipients = new HashSet<ServerPlayer>();
        recipients.add(player);
        // Trackers are only looked up while the target is still in the world; a target removed by
        // this hit still produces a marker for the caster and, if it is a player, for itself.
        if (!target.isRemoved()) recipients.addAll(PlayerLookup.tracking(target));
        if (target instanceof ServerPlayer targetPlayer) recipients.add(targetPlayer);
        for (ServerPlayer recipient : recipients) ServerPlayNetworking.send(recipient, packet);
    }
}
