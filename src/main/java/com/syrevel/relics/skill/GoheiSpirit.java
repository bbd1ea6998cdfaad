/*
 * Server-side abilities of the Hakurei Gohei, each paid for in experience counted in half points,
 * where a leftover half point is kept as credit. `initialize` wires three handlers. An attack hook
 * charges each main-hand swing and records it for `consumePaidAttack`. A per-tick pass charges the
 * passive buffs, applies Weakness when the player has no spirit, and runs Mending repairs. A stop
 * hook clears the in-memory maps. `barrier` is called from outside while the item is in use; it
 * hits and pushes entities in a sphere, with per-player hit gates kept in `BARRIER_CONTACTS`.
 * `burst` spends a fixed cost and applies a cooldown held in a persistent attachment.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.enchantment.GoheiEnchantments;
import com.syrevel.relics.item.ModItems;
import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.golem.AbstractGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Experience-fuelled abilities of the Hakurei Gohei: paid swings, passive buffs, Mending repairs,
 * the barrier and the burst.
 */
public final class GoheiSpirit {
    /**
     * One recorded swing: the target's entity id, the player's `tickCount` at the swing, and
     * whether the cost was actually paid.
     */
    private record PaidAttack(int entityId, int tick, boolean paid) {}
    /**
     * At most one entry per player; a later swing overwrites the earlier one, and weak keys let
     * departed player objects be collected.
     */
    private static final Map<ServerPlayer, PaidAttack> ATTACKS = new WeakHashMap<>();

    // Per-player barrier hit gates, dropped once the barrier has not been used for a while.
    private static final Map<ServerPlayer, BarrierContact> BARRIER_CONTACTS = new WeakHashMap<>();

    public static final ResourceKey<DamageType> GOHEI_MELEE = ResourceKey.create(
            Registries.DAMAGE_TYPE, SyrevelRelics.id("gohei_melee"));
    /**
     * Resolved through the level's registry in `damageSource` on every use, so `getOrThrow` fails
     * there if no damage type is registered under this key.
     */
    public static final ResourceKey<DamageType> EXTERMINATION = ResourceKey.create(
            Registries.DAMAGE_TYPE, SyrevelRelics.id("extermination"));

    // Per-player counters, persisted and kept across death.
    private static final AttachmentType<Integer> HALF_CREDIT = AttachmentRegistry.create(
            SyrevelRelics.id("gohei_half_xp"), b -> b.persistent(Codec.INT).copyOnDeath());
    /**
     * Ticks since the last main-hand passive payment, compared against an interval of 100 in
     * `tick`.
     */
    private static final AttachmentType<Integer> MAIN_TICKS = AttachmentRegistry.create(
            SyrevelRelics.id("gohei_main_ticks"), b -> b.persistent(Codec.INT).copyOnDeath());
    /**
     * Ticks since the last off-hand passive payment, compared against an interval of 60.
     */
    private static final AttachmentType<Integer> OFF_TICKS = AttachmentRegistry.create(
            SyrevelRelics.id("gohei_off_ticks"), b -> b.persistent(Codec.INT).copyOnDeath());
    /**
     * Absolute overworld game time at which the burst becomes usable again; a missing value reads
     * as 0, meaning ready.
     */
    private static final AttachmentType<Long> BURST_READY = AttachmentRegistry.create(
            SyrevelRelics.id("gohei_burst_ready"), b -> b.persistent(Codec.LONG).copyOnDeath());

    /**
     * Must run once at startup; each call registers the handlers again.
     */
    public static void initialize() {
        // Returns PASS, so the vanilla attack always goes ahead; the cost is charged at swing time
        // whether or not the hit later lands.
        AttackEntityCallback.EVENT.register((user, world, hand, target, hit) -> {
            if (user instanceof ServerPlayer p && !p.isSpectator()
                    && hand == InteractionHand.MAIN_HAND
                    && p.getMainHandItem().is(ModItems.HAKUREI_GOHEI)) {
                // If `spend` fails the swing is still recorded, but with paid false, so
                // `consumePaidAttack` rejects it.
                ATTACKS.put(p, new PaidAttack(target.getId(), p.tickCount, spend(p, GoheiMath.MELEE_COST_HALVES)));
            }
            return InteractionResult.PASS;
        });
        // Players are ticked first; then barrier gates are dropped when the player is dead, has
        // changed level, or has not used the barrier for more than 10 ticks (used at 200 means
        // removed at 211).
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) tick(p);
            BARRIER_CONTACTS.entrySet().removeIf(e -> !e.getKey().isAlive()
                    || e.getKey().level() != e.getValue().world
                    || e.getValue().world.getGameTime() - e.getValue().used > 10L);
        });
        // Clearing here keeps entries from a stopped server from lingering into the next one in
        // the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            ATTACKS.clear();
            BARRIER_CONTACTS.clear();
        });
    }

    /** Consumes the recorded swing; true only if it was paid for this target in this tick. */
    public static boolean consumePaidAttack(ServerPlayer player, LivingEntity target) {
        // Removing rather than reading means a recorded swing can be consumed at most once, even
        // when the check fails.
        PaidAttack paid = ATTACKS.remove(player);
        // Example: a swing recorded at tick 500 against entity 42 matches only a call for entity
        // 42 while `tickCount` is still 500.
        return paid != null && paid.paid && paid.entityId == target.getId() && paid.tick == player.tickCount;
    }

    // ------------------------------------------------------------------
    // Experience accounting and state
    // ------------------------------------------------------------------

    public static long availableWholeExperience(ServerPlayer p) {
        // Points for the current level plus the progress bar converted to points and rounded;
        // progress 0.5 with 7 points needed adds round(3.5) = 4.
        return GoheiMath.experienceAtLevel(p.experienceLevel)
                + Math.max(0, Math.round(p.experienceProgress * p.getXpNeededForNextLevel()));
    }

    public static boolean hasSpirit(ServerPlayer p) {
        // A stored half-point credit alone also counts as spirit, even with no whole experience
        // left.
        return availableWholeExperience(p) > 0L || p.getAttachedOrElse(HALF_CREDIT, 0) > 0;
    }

    public static boolean isBarrierActive(LivingEntity e) {
        // The barrier counts as active only for a living, non-spectator server player who is using
        // the Gohei and still has spirit.
        return e instanceof ServerPlayer p && p.isAlive() && !p.isSpectator()
                && p.isUsingItem() && p.getUseItem().is(ModItems.HAKUREI_GOHEI)
                && hasSpirit(p);
    }

    public static boolean canSpend(ServerPlayer p, int halfPoints) {
        // Same calculation as `spend`, but it changes nothing.
        GoheiMath.Payment payment = GoheiMath.payment(p.getAttachedOrElse(HALF_CREDIT, 0), halfPoints);
        return availableWholeExperience(p) >= payment.wholePoints();
    }

    /** Deducts only whole experience points; a leftover half point is kept as credit. */
    public static boolean spend(ServerPlayer p, int halfPoints) {
        // The payment combines the stored credit with the requested half points to decide how many
        // whole points to take.
        GoheiMath.Payment payment = GoheiMath.payment(p.getAttachedOrElse(HALF_CREDIT, 0), halfPoints);
        // Checked before anything is deducted, so a failed payment leaves both the experience and
        // the credit untouched.
        if (availableWholeExperience(p) < payment.wholePoints()) return false;
        // Giving negative points removes whole experience, lowering levels as needed.
        p.giveExperiencePoints(-payment.wholePoints());
        p.setAttached(HALF_CREDIT, payment.remainingHalfPoint());
        return true;
    }

    public static long time(ServerPlayer p) {
        // The overworld clock is used so the burst cooldown runs on one timeline in every
        // dimension.
        return p.level().getServer().overworld().getGameTime();
    }

    public static int burstCooldown(ServerPlayer p) {
        // An unset value reads as 0, which is always in the past, giving a cooldown of 0.
        long ready = p.getAttachedOrElse(BURST_READY, 0L);
        // Remaining ticks clamped to 0..100; ready 1100 at time 1030 gives 70, and a ready time
        // far ahead is capped at 100.
        return (int) Math.max(0L, Math.min(100L, ready - time(p)));
    }

    // ------------------------------------------------------------------
    // EXTERMINATION damage
    // ------------------------------------------------------------------

    public static boolean susceptible(LivingEntity e) {
        // The result selects the higher damage paths in `GoheiEnchantments`.
        return e.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD)
                || e.getType().builtInRegistryHolder().is(EntityTypeTags.ARTHROPOD);
    }

    public static DamageSource damageSource(ServerLevel world, ServerPlayer attacker) {
        // The attacker is both the direct and the causing entity of the damage.
        return new DamageSource(world.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(EXTERMINATION), attacker, attacker);
    }

    // ------------------------------------------------------------------
    // Server tick: passive effects and Mending
    // ------------------------------------------------------------------

    private static boolean passivePayment(ServerPlayer p, AttachmentType<Integer> counter, int interval) {
        // Counts up once per call; with interval 100, calls 1 to 99 only store the count and call
        // 100 pays and resets to 0.
        int ticks = p.getAttachedOrElse(counter, 0) + 1;
        if (ticks >= interval) {
            // The counter is reset only after a successful payment; otherwise it waits to retry next tick.
            if (!spend(p, GoheiMath.HOLD_COST_HALVES)) {
                // Storing interval - 1 makes the next call reach the interval again, so payment is
                // retried every tick until it succeeds.
                p.setAttached(counter, interval - 1);
                return false;
            }
            ticks = 0;
        }
        p.setAttached(counter, ticks);
        // Returns whether spirit remains after any payment, which gates the hand's effects.
        return hasSpirit(p);
    }

    private static void tick(ServerPlayer p) {
        // Dead or spectating players get neither buffs nor Mending.
        if (!p.isAlive() || p.isSpectator()) return;

        boolean mainGohei = p.getMainHandItem().is(ModItems.HAKUREI_GOHEI);
        boolean offGohei = p.getOffhandItem().is(ModItems.HAKUREI_GOHEI);
        if (mainGohei || offGohei) {
            if (hasSpirit(p)) {
                // Short-circuiting means a hand's counter advances only while that hand holds the
                // Gohei; both hands may be charged in the same tick.
                boolean mainActive = mainGohei && passivePayment(p, MAIN_TICKS, 100);
                boolean offActive = offGohei && passivePayment(p, OFF_TICKS, 60);
                // Checked again because the payments above may have used the last experience.
                if (hasSpirit(p)) {
                    if (mainActive || offActive) {
                        // A 4-tick duration refreshed every tick lets the effects lapse soon after
                        // the conditions stop; the off hand raises Speed from amplifier 1 to 2.
                        p.addEffect(new MobEffectInstance(MobEffects.SPEED, 4, offActive ? 2 : 1,
                                false, false, false));
                        p.addEffect(new MobEffectInstance(MobEffects.LUCK, 4, 6, false, false, false));
                    }
                    if (offActive) {
                        p.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, 4, 1, false, false, false));
                    }
                    // Particles are emitted every 10 ticks rather than every tick.
                    if (p.tickCount % 10 == 0) {
                        p.level().sendParticles(ParticleTypes.END_ROD, p.getX(), p.getY() + 1.0,
                                p.getZ(), 3, 0.45, 0.5, 0.45, 0.015);
                    }
                }
            }

            // Covers both a player who had no spirit and one who just spent the last of it this
            // tick.
            if (!hasSpirit(p)) {
                p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 4, 0, false, false, false));
                // Without spirit the barrier cannot be held.
                if (p.isUsingItem() && p.getUseItem().is(ModItems.HAKUREI_GOHEI)) p.releaseUsingItem();
            }
        }

        // Every 20 ticks the whole inventory is scanned for Gohei stacks.
        if (p.tickCount % 20 == 0) {
            Holder.Reference<Enchantment> mending = p.level().registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(Enchantments.MENDING);
            for (int i = 0; i < p.getInventory().getContainerSize(); ++i) {
                ItemStack stack = p.getInventory().getItem(i);
                // `spend` comes last in the condition, so only damaged stacks with Mending are
                // charged; each such stack costs one payment and regains 2 durability.
                if (stack.is(ModItems.HAKUREI_GOHEI) && stack.isDamaged()
                        && EnchantmentHelper.getItemEnchantmentLevel(mending, stack) > 0
                        && spend(p, GoheiMath.MENDING_COST_HALVES)) {
                    // Clamped so a stack with 1 damage returns to 0 rather than going negative.
                    stack.setDamageValue(Math.max(0, stack.getDamageValue() - 2));
                }
            }
        }

    }

    // ------------------------------------------------------------------
    // The Gohei spirit field
    // ------------------------------------------------------------------

    private static Vec3 center(ServerPlayer p) {
        // The middle of the bounding box, not the feet position, is used as the centre of the
        // field.
        return p.getBoundingBox().getCenter();
    }

    /**
     * Tests sphere and box overlap using the point of the box nearest to the centre.
     */
    private static boolean intersectsSphere(Entity entity, Vec3 center, double radius) {
        AABB box = entity.getBoundingBox();
        // Example: box x from 2 to 3 and centre x 0 give dx = 2; a centre inside the box gives 0
        // on every axis.
        double dx = Math.clamp(center.x, box.minX, box.maxX) - center.x;
        double dy = Math.clamp(center.y, box.minY, box.maxY) - center.y;
        double dz = Math.clamp(center.z, box.minZ, box.maxZ) - center.z;
        return GoheiMath.insideSphere(dx, dy, dz, radius);
    }

    /**
     * Pushes an entity radially away from `center`, or reflects it when it is a projectile.
     */
    private static void push(Entity entity, Vec3 center, double strength, boolean projectile) {
        Vec3 direction = entity.getBoundingBox().getCenter().subtract(center);
        // An entity centred on the field would give a near-zero direction, so straight up is used
        // instead.
        if (direction.lengthSqr() < 1.0E-6) direction = new Vec3(0.0, 1.0, 0.0);
        direction = direction.normalize();
        if (projectile && entity instanceof Projectile p) {
            // Reflect projectiles outward with at least their current speed.
            double speed = Math.max(strength, p.getDeltaMovement().length());
            // The deflection is applied first and the velocity is then overwritten, so the
            // projectile leaves radially outward at no less than its incoming speed.
            p.deflect(ProjectileDeflection.REVERSE, null,
                    p.getOwner() == null ? null : EntityReference.of(p.getOwner()), false);
            p.setDeltaMovement(direction.scale(speed));
        } else {
            Vec3 movement = entity.getDeltaMovement();
            // A negative dot product means the entity is moving toward the centre.
            double inwardSpeed = movement.dot(direction);
            // Removes that inward part; movement (-0.4, 0, 0) with direction (1, 0, 0) becomes (0,
            // 0, 0).
            if (inwardSpeed < 0.0) movement = movement.subtract(direction.scale(inwardSpeed));
            // Keeps a quarter of the remaining motion and adds the push plus 0.15 upward; the
            // example above with strength 0.9 yields (0.9, 0.15, 0).
            entity.setDeltaMovement(movement.scale(0.25).add(direction.scale(strength))
                    .add(0.0, 0.15, 0.0));
        }
        entity.needsSync = true;
        // A player's own motion is driven by their client, so the server sends it the new velocity
        // directly.
        if (entity instanceof ServerPlayer sp) {
            sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
        }
    }

    /**
     * Called while the Gohei is in use; any entity inside the sphere may be hit and is pushed on
     * every call.
     */
    public static void barrier(ServerPlayer p, int elapsed) {
        ServerLevel world = p.level();
        Vec3 center = center(p);
        long now = world.getGameTime();
        BarrierContact contact = BARRIER_CONTACTS.get(p);
        // Hit gates are reused only in the same world; after a level change a fresh gate starts.
        GoheiBarrierRules.Contacts contacts = contact == null || contact.world != world
                ? new GoheiBarrierRules.Contacts() : contact.gate;
        // Re-stored with the current time on every call, which keeps the tick-handler pruning from
        // dropping it.
        BARRIER_CONTACTS.put(p, new BarrierContact(world, contacts, now));
        ItemStack gohei = p.getUseItem();
        // NaN marks the base damage as not yet computed, so it is worked out at most once per call
        // and only if something is hit.
        float baseDamage = Float.NaN;
        // A cube of side twice the radius encloses the sphere; `intersectsSphere` then makes the
        // exact test.
        double searchSize = GoheiBarrierRules.RADIUS * 2.0;
        for (Entity entity : world.getEntities(p, AABB.ofSize(center, searchSize,
                searchSize, searchSize),
                e -> !e.isRemoved() && !e.isSpectator())) {
            if (!intersectsSphere(entity, center, GoheiBarrierRules.RADIUS)) continue;
            // Friendly living entities are neither hit nor pushed.
            if (entity instanceof LivingEntity friend && friendlyBurstTarget(p, friend)) continue;
            // Hits need a living, non-armor-stand target in line of sight that the gate allows at
            // this time.
            if (entity instanceof LivingEntity living && living.isAlive()
                    && !(living instanceof ArmorStand)
                    && p.hasLineOfSight(living)
                    && contacts.tryHit(living.getId(), now)) {
                if (Float.isNaN(baseDamage)) baseDamage = barrierAttackDamage(p, gohei);
                barrierHit(world, p, living, gohei, baseDamage);
            }
            // The player's own mount is left alone; every other entity inside the sphere is pushed,
            // and projectiles are reflected, whether or not it was hit.
            if (entity == p.getVehicle()) continue;
            // Projectiles are passed with the projectile flag so they are reflected; all other
            // entities take the ordinary push.
            push(entity, center, 0.9, true);
        }
    }

    private static float barrierAttackDamage(ServerPlayer p, ItemStack gohei) {
        AttributeInstance damage = p.getAttribute(Attributes.ATTACK_DAMAGE);
        // Falls back to 5 damage when the player has no attack damage attribute.
        if (damage == null) return 5.0F;
        // In the main hand, the live value already includes the Gohei's main-hand modifiers.
        if (p.getUsedItemHand() == InteractionHand.MAIN_HAND) return (float) damage.getValue();

        // Used from the off hand: compute the damage as if the Gohei were held in the main hand.
        AttributeInstance recalculated = new AttributeInstance(damage.getAttribute(), ignored -> {});
        recalculated.replaceFrom(damage);
        // Strips the main-hand item's main-hand modifiers and the Gohei's off-hand modifiers, then
        // adds the Gohei's main-hand ones.
        p.getMainHandItem().forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            if (attribute.equals(damage.getAttribute())) recalculated.removeModifier(modifier.id());
        });
        gohei.forEachModifier(EquipmentSlot.OFFHAND, (attribute, modifier) -> {
            if (attribute.equals(damage.getAttribute())) recalculated.removeModifier(modifier.id());
        });
        gohei.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            if (attribute.equals(damage.getAttribute())) recalculated.addOrUpdateTransientModifier(modifier);
        });
        return (float) recalculated.getValue();
    }

    private static void barrierHit(ServerLevel world, ServerPlayer attacker, LivingEntity target,
            ItemStack gohei, float baseDamage) {
        // The physical part uses the item's damage source, adjusted by the Gohei's enchantments
        // for this target.
        DamageSource physicalSource = gohei.getItem().getItemDamageSource(attacker);
        float physical = EnchantmentHelper.modifyDamage(world, gohei, target,
                physicalSource, baseDamage);
        // If the physical hit does not land, the extra damage and post-attack effects are skipped.
        if (!target.hurtServer(world, physicalSource, physical)) return;

        // Extra damage with the EXTERMINATION source, scaled by target max health and
        // susceptibility.
        target.hurtServer(world, damageSource(world, attacker),
                GoheiEnchantments.melee(gohei, target.getMaxHealth(), susceptible(target), false));
        // Mirror the bookkeeping of an ordinary melee hit.
        attacker.setLastHurtMob(target);
        EnchantmentHelper.doPostAttackEffectsWithItemSource(world, target, physicalSource, gohei);
    }

    /** Identifies entities that must not be damaged or diverted by a player's Gohei area effects. */
    public static boolean friendlyBurstTarget(ServerPlayer player, LivingEntity target) {
        // Excludes the player, allies, any ageable mob, golems, allays, entities with an owner,
        // and players that cannot be harmed or are in creative or spectator mode.
        return target == player || player.isAlliedTo(target)
                || target instanceof AgeableMob
                || target instanceof AbstractGolem
                || target instanceof Allay
                || target instanceof TraceableEntity traceable && traceable.getOwner() != null
                || target instanceof Player other && (!player.canHarmPlayer(other) || other.isCreative() || other.isSpectator());
    }

    public static boolean burst(ServerPlayer p) {
        // The cooldown is checked first, so no experience is taken while the burst is cooling
        // down.
        if (burstCooldown(p) > 0 || !spend(p, GoheiMath.BURST_COST_HALVES)) return false;
        // The burst becomes ready again 100 ticks later on the overworld clock.
        p.setAttached(BURST_READY, time(p) + 100L);
        ServerLevel world = p.level();
        Vec3 center = center(p);
        // A 16-block cube around the centre; the 8-block sphere test below trims its corners.
        for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class,
                AABB.ofSize(center, 16.0, 16.0, 16.0),
                entity -> !friendlyBurstTarget(p, entity)
                        && entity.isAlive() && !entity.isSpectator())) {
            if (!intersectsSphere(e, center, 8.0)) continue;
            // Damage uses the main-hand stack for enchantments, whichever hand the burst came
            // from.
            e.hurtServer(world, damageSource(world, p),
                    GoheiEnchantments.burst(p.getMainHandItem(), e.getMaxHealth(), susceptible(e)));
            // Projectiles are not reflected here; burst targets are only living entities, and they
            // take the ordinary push.
            push(e, center, 1.4, false);
            // Each target gets Slowness II, Weakness and Glowing for 400 ticks.
            e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 400, 1));
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 400, 0));
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 400, 0));
        }
        // A 48-point ring of particles at radius 3 moving outward.
        sphereParticles(world, center, 3.0, 48, true);
        return true;
    }

    /** Spreads points evenly over a sphere along a Fibonacci spiral. */
    private static void sphereParticles(ServerLevel world, Vec3 center, double radius, int points,
            boolean burst) {
        for (int i = 0; i < points; ++i) {
            // Heights step evenly from near 1 to near -1; with 48 points the first is 1 - 1/48,
            // about 0.979.
            double z = 1.0 - 2.0 * (i + 0.5) / points;
            // Radius of the horizontal circle at that height on a unit sphere.
            double horizontal = Math.sqrt(1.0 - z * z);
            // Golden angle in radians.
            double theta = i * 2.399963229728653;
            Vec3 direction = new Vec3(Math.cos(theta) * horizontal, z, Math.sin(theta) * horizontal);
            Vec3 position = center.add(direction.scale(radius));
            // Burst particles fly outward; otherwise they drift slowly inward.
            Vec3 velocity = direction.scale(burst ? 0.12 : -0.045);
            // With a count of 0, the offset arguments act as the particle's velocity, scaled by
            // the final speed of 1.0.
            world.sendParticles(ParticleTypes.END_ROD, position.x, position.y, position.z,
                    0, velocity.x, velocity.y, velocity.z, 1.0);
        }
    }

    /**
     * Stores the gate, the world it belongs to, and the last game time of use in that world, which
     * the tick handler uses for pruning.
     */
    private record BarrierContact(ServerLevel world, GoheiBarrierRules.Contacts gate, long used) {}
}
