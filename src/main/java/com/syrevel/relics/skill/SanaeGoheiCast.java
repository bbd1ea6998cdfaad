/*
 * Runs the server side of a gohei's held-use spells, keeping one Cast record per player that begin
 * creates, tick advances with the held charge, and release or cancel tears down. A crouching start
 * either spawns a daystar that launches once ready, or pays for a kuji-kiri, unless flat ground
 * with no creature nearby leaves the crouch to prayer, which tick then turns into faith. A
 * standing hold past the short-press threshold grows a scarlet bullet in front of the eye and
 * fires it at full charge, while a short standing tap fires one orbiting star. Attacks pay faith
 * through pay; stop and cancel discard any entity still attached to the cast.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.entity.ModEntities;
import com.syrevel.relics.entity.SanaeBulletEntity;
import com.syrevel.relics.entity.SanaeDaystarEntity;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.network.SanaeEffectPayload;
import com.syrevel.relics.sound.DivinitySounds;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class SanaeGoheiCast {
    /**
     * Weak keys let a player object that is no longer referenced drop out with its cast; begin
     * replaces any earlier entry, so each player has at most one.
     */
    private static final Map<ServerPlayer, Cast> CASTS = new WeakHashMap<>();

    public static void begin(ServerPlayer player, InteractionHand hand) {
        // Ends the previous cast first so its kuji, drawing or daystar does not outlive the new
        // record.
        cancel(player);
        Cast cast = new Cast(player, hand);
        CASTS.put(player, cast);
        // Standing casts do nothing more here; their work waits for tick and release to see how
        // long the use was held.
        if (!cast.crouching) {
            return;
        }
        if (SanaeGoheiModes.isDaystar(cast.stack)) {
            SanaeDaystarEntity daystar = new SanaeDaystarEntity(ModEntities.SANAE_DAYSTAR, cast.level);
            daystar.prepare(player);
            if (!cast.level.addFreshEntity(daystar)) { stop(player); return; }
            cast.daystar = daystar;
            player.sendOverlayMessage(SanaeGoheiModes.daystarLabel());
            return;
        }
        // A crouch aimed at the top of a block, with no creature nearby, is left to prayer in
        // tick, and nothing is paid here.
        if (groundPrayerTarget(player, cast) != null && SanaeFaith.noNearbyCreature(player)) return;
        int faith = SanaeFaith.tenths(player);
        // Damage is taken before paying, so the faith tiers reflect the balance before the cost is
        // removed.
        float damage = damage(player, cast, faith);
        // On failure pay has already shown the insufficient-faith message; stop also ends item
        // use.
        if (!pay(player, 40)) { stop(player); return; }
        cast.kuji = new SanaeKujiKiri(player, damage);
        player.swing(cast.hand, true);
        player.sendOverlayMessage(SanaeKujiKiri.label());
    }

    /**
     * The charge is the number of ticks held. An active daystar or kuji takes over every tick and
     * returns early, so charge-based logic only runs for casts that have neither.
     */
    public static void tick(ServerPlayer player, int charge) {
        Cast cast = CASTS.get(player);
        if (cast == null) return;
        if (!cast.valid(player)) { stop(player); return; }
        if (cast.daystar != null) {
            if (cast.daystar.isRemoved()) stop(player);
            else if (cast.daystar.ready()) {
                float damage = damage(player, cast, SanaeFaith.tenths(player));
                if (pay(player, SanaeDaystarRules.COST)) {
                    cast.daystar.launch(player, damage);
                    cast.daystar = null;
                    player.getCooldowns().addCooldown(cast.stack, SanaeDaystarRules.COOLDOWN_TICKS);
                    player.swing(cast.hand, true);
                }
                stop(player);
            }
            return;
        }
        if (cast.kuji != null) {
            if (!cast.kuji.tick(player)) stop(player);
            return;
        }
        // Below the short press nothing happens, so release can still treat the use as a tap.
        if (charge < SanaeFaithRules.SHORT_PRESS_TICKS) return;
        if (cast.crouching) { pray(player, cast); return; }
        // The drawing bullet is paid for and spawned once, on the first long-press tick; a failed
        // payment or spawn stops the use.
        if (cast.drawing == null && !beginDrawing(player, cast)) { stop(player); return; }
        int drawTicks = 18;
        // Draw ramps from 0 to 1 over 18 ticks past the short-press threshold; 9 ticks past it
        // gives 0.5, so drawAt receives 2.5.
        float draw = Math.clamp((charge - SanaeFaithRules.SHORT_PRESS_TICKS) / (float) drawTicks, 0, 1);
        Vec3 direction = player.getLookAngle();
        Vec3 eye = player.getEyePosition();
        BlockHitResult block = cast.level.clip(new ClipContext(eye, eye.add(direction.scale(1.55)),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Keeps the drawing 0.12 in front of any block the 1.55 ray hits, but never nearer than
        // 0.25; a wall at 1.0 places it at 0.88.
        double distance = Math.min(1.55, Math.max(0.25, block.getLocation().distanceTo(eye) - 0.12));
        cast.drawing.drawAt(eye.add(direction.scale(distance)), direction, 5 * draw);
        if (charge >= SanaeFaithRules.CHARGE_TICKS) {
            cast.drawing.launchScarlet(direction);
            Vec3 launch = cast.drawing.position();
            SanaeEffectPayload.send(cast.level, SanaeEffectPayload.Kind.SCARLET_RELEASE, launch, direction,
                cast.drawing.radius(), SanaeBulletEntity.RED);
            // Cleared before stop so cancel does not discard the bullet that was just launched.
            cast.drawing = null;
            player.getCooldowns().addCooldown(cast.stack, 18);
            player.swing(cast.hand, true);
            stop(player);
        }
    }

    /**
     * A standing tap released before the short-press threshold fires a star unless the item is on
     * cooldown; every release then cancels, discarding an unfinished drawing or daystar.
     */
    public static void release(ServerPlayer player, int charge) {
        Cast cast = CASTS.get(player);
        if (cast != null && !cast.crouching && cast.valid(player) && charge < SanaeFaithRules.SHORT_PRESS_TICKS
            && !player.getCooldowns().isOnCooldown(cast.stack)) {
            fireStar(player, cast);
        }
        cancel(player);
    }

    /**
     * Drops a cast whose conditions no longer hold, without calling stopUsingItem.
     */
    static void cleanup(ServerPlayer player) { Cast cast = CASTS.get(player); if (cast != null && !cast.valid(player)) cancel(player); }
    static void cancel(ServerPlayer player) {
        Cast cast = CASTS.remove(player);
        if (cast == null) return;
        if (cast.kuji != null) cast.kuji.end(player);
        if (cast.drawing != null) cast.drawing.discard();
        if (cast.daystar != null) cast.daystar.discard();
    }

    private static void stop(ServerPlayer player) { cancel(player); player.stopUsingItem(); }

    /**
     * Prayer needs faith below MAX and a ground target; losing the target resets progress. The
     * creature check runs every 4 ticks and is cached in emptyArea, and GROUND_PRAYER_TICKS
     * consecutive qualifying ticks grant 10 tenths.
     */
    private static void pray(ServerPlayer player, Cast cast) {
        if (SanaeFaith.tenths(player) >= SanaeFaithRules.MAX) return;
        Vec3 target = groundPrayerTarget(player, cast);
        if (target == null) { cast.groundTicks = 0; cast.areaCheckAt = 0; return; }
        if (player.tickCount >= cast.areaCheckAt) {
            cast.emptyArea = SanaeFaith.noNearbyCreature(player);
            cast.areaCheckAt = player.tickCount + 4;
        }
        if (!cast.emptyArea) { cast.groundTicks = 0; return; }
        cast.groundTicks++;
        // The ring effect plays on ground ticks 1, 11, 21 and so on.
        if (cast.groundTicks % 10 == 1) SanaeEffectPayload.send(cast.level, SanaeEffectPayload.Kind.GROUND_PRAYER,
            target, new Vec3(0, 1, 0), 0.92, 8448174);
        if (cast.groundTicks >= SanaeFaithRules.GROUND_PRAYER_TICKS) {
            cast.groundTicks = 0;
            // Checked again uncached because emptyArea may be up to 4 ticks old.
            if (!SanaeFaith.noNearbyCreature(player)) return;
            SanaeFaith.gain(player, 10);
            SanaeFaith.prayerDust(cast.level, player, 10);
            SanaeEffectPayload.send(cast.level, SanaeEffectPayload.Kind.PRAYER_BLOOM, target,
                new Vec3(0, 1, 0), 1.15, 10876868);
        }
    }

    /**
     * Only on the ground, and only when a 5-block look ray lands on the top face of a block;
     * otherwise null.
     */
    private static Vec3 groundPrayerTarget(ServerPlayer player, Cast cast) {
        if (!player.onGround()) return null;
        Vec3 eye = player.getEyePosition();
        BlockHitResult hit = cast.level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(5)),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.getType() == HitResult.Type.BLOCK && hit.getDirection() == Direction.UP ? hit.getLocation() : null;
    }

    private static boolean beginDrawing(ServerPlayer player, Cast cast) {
        int faith = SanaeFaith.tenths(player);
        float damage = damage(player, cast, faith);
        if (!pay(player, SanaeFaithRules.SCARLET_COST)) return false;
        cast.drawing = new SanaeBulletEntity(ModEntities.SANAE_BULLET, cast.level);
        int tiers = SanaeFaithRules.tiers(faith);
        cast.drawing.configure(player, SanaeBulletEntity.Kind.DRAWING, player.getEyePosition(), Vec3.ZERO,
            damage, tiers, 1.65 + tiers * 0.035, SanaeBulletEntity.RED);
        if (!cast.level.addFreshEntity(cast.drawing)) return false;
        cast.level.playSound(null, cast.drawing, DivinitySounds.SANAE_SCARLET_DRAW, SoundSource.PLAYERS,
            0.72F, 1);
        return true;
    }

    private static void fireStar(ServerPlayer player, Cast cast) {
        int faith = SanaeFaith.tenths(player);
        float damage = damage(player, cast, faith);
        int tiers = SanaeFaithRules.tiers(faith);
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Range is 23 plus the tiers rounded down to even: 3 tiers give 3 / 2 * 2 = 2, so 25.
        Vec3 target = targetPoint(player, 23 + tiers / 2 * 2);
        Vec3 center = player.position().add(0, player.getBbHeight() * 0.6, 0);
        long time = cast.level.getGameTime();
        double seconds = time / 20.0;
        double phase = SanaeStarOrbit.phase(player);
        SanaeStarRecovery recovery = SanaeFaith.starRecovery(player);
        // Zero when no star has been launched yet, so the opposite-side term adds nothing to any
        // score.
        Vec3 lastDirection = recovery.lastSlot() < 0 ? Vec3.ZERO : horizontal(SanaeStarOrbit.sample(
            recovery.lastSlot(), player.getBbHeight(), seconds, phase).offset());
        int bestSlot = -1;
        int fallbackSlot = -1;
        double bestScore = Double.NEGATIVE_INFINITY;
        double fallbackScore = Double.NEGATIVE_INFINITY;
        Vec3 bestStart = eye;
        for (int slot = 0; slot < SanaeStarOrbit.count(tiers); slot++) {
            if (!recovery.ready(slot, time)) continue;
            SanaeStarOrbit.Star candidate = SanaeStarOrbit.sample(
                slot, player.getBbHeight(), seconds, phase);
            Vec3 start = center.add(candidate.offset());
            // Favours stars on the opposite side from the previously launched one
            double differentOffset = -lastDirection.dot(horizontal(candidate.offset()));
            // Score sums how closely the star lies along the look from the eye, a 0.93-weighted
            // preference for the side opposite the last launch, and 0.16 per unit of star radius.
            double score = start.subtract(eye).normalize().dot(look) + differentOffset * 0.93
                + candidate.radius() * 0.16;
            // The fallback tracks the best ready slot before the target and line-of-sight checks
            // and is used only when no slot passes them.
            if (score > fallbackScore) { fallbackScore = score; fallbackSlot = slot; }
            // Skips a star whose target lies less than 0.35 ahead of it along the look, or that a
            // block separates from the eye.
            if (score <= bestScore || target.subtract(start).dot(look) < 0.35) continue;
            if (cast.level.clip(new ClipContext(eye, start, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player)).getType() != HitResult.Type.MISS) continue;
            bestScore = score;
            bestSlot = slot;
            bestStart = start;
        }
        if (bestSlot < 0) bestSlot = fallbackSlot;
        // A fallback slot still fires from the eye, since bestStart is only moved by a slot that
        // passed every check. With no ready slot, nothing is paid and no cooldown is added.
        if (bestSlot < 0 || !pay(player, SanaeFaithRules.STAR_COST)) return;
        SanaeStarOrbit.Star star = SanaeStarOrbit.sample(bestSlot, player.getBbHeight(), seconds, phase);
        SanaeBulletEntity bullet = new SanaeBulletEntity(ModEntities.SANAE_BULLET, cast.level);
        double visualRadius = Math.clamp(star.radius(), 0.21, 0.85);
        int color = star.color();
        Vec3 direction = target.subtract(bestStart).normalize();
        // Guards a target that coincides with the start, where normalize gives a zero vector.
        if (direction.lengthSqr() < 1.0E-8) direction = look;
        bullet.configure(player, SanaeBulletEntity.Kind.STAR, bestStart,
            direction.scale(SanaeBulletEntity.Kind.STAR.speed()), damage, tiers, visualRadius, color);
        if (cast.level.addFreshEntity(bullet)) {
            SanaeFaith.starLaunched(player, bestSlot);
            player.swing(cast.hand, true);
            SanaeEffectPayload.send(cast.level, SanaeEffectPayload.Kind.STAR_RELEASE, bestStart,
                bullet.getDeltaMovement().normalize(), visualRadius + 0.31, color);
            playCastSound(cast.level, bestStart, DivinitySounds.SANAE_STAR_LAUNCH, 0.68F,
                1.08F - 0.18F * (float) visualRadius);
        }
        // Applied whenever a slot was paid for, even if the bullet failed to spawn.
        player.getCooldowns().addCooldown(cast.stack, SanaeFaithRules.SHORT_COOLDOWN_TICKS);
    }

    private static Vec3 horizontal(Vec3 vector) { return new Vec3(vector.x, 0, vector.z).normalize(); }

    /**
     * Returns where the look ray of the given range first hits a block, pulled back to the nearest
     * entry into an enemy's box, inflated by 0.18, that the ray crosses first.
     */
    private static Vec3 targetPoint(ServerPlayer player, double range) {
        ServerLevel level = player.level();
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(range));
        BlockHitResult block = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, player));
        Vec3 result = block.getLocation();
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(eye, result).inflate(0.35),
            candidate -> SanaeFaith.isEnemy(player, candidate))) {
            Vec3 hit = entity.getBoundingBox().inflate(0.18).clip(eye, result).orElse(null);
            if (hit != null && hit.distanceToSqr(eye) < result.distanceToSqr(eye)) result = hit;
        }
        return result;
    }

    private static float damage(ServerPlayer player, Cast cast, int faith) {
        // Applies the held stack's main-hand attack-damage modifiers to the player's base attack
        // damage.
        double base = cast.stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY)
            .compute(Attributes.ATTACK_DAMAGE, player.getAttributeBaseValue(Attributes.ATTACK_DAMAGE),
                EquipmentSlot.MAINHAND);
        // Floored at 1, then one point per faith tier; a computed 6 with 2 tiers gives 8.
        return (float) (Math.max(1, base) + SanaeFaithRules.tiers(faith));
    }

    static boolean pay(ServerPlayer player, int cost) {
        // Spend either succeeds in full or the player sees the insufficient-faith overlay.
        if (SanaeFaith.spend(player, cost)) return true;
        player.sendOverlayMessage(Component.translatable("message.syrevel-relics.sanae_insufficient"));
        return false;
    }

    private static void playCastSound(ServerLevel level, Vec3 position, SoundEvent event, float volume, float pitch) {
        level.playSound(null, position.x, position.y, position.z, event, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Captures the hand, stack instance, level and crouch state at begin, plus the entity and
     * prayer state the spell builds up.
     */
    private static final class Cast {
        final InteractionHand hand;
        final ItemStack stack;
        final ServerLevel level;
        final boolean crouching;
        SanaeBulletEntity drawing; SanaeKujiKiri kuji; SanaeDaystarEntity daystar; int groundTicks, areaCheckAt; boolean emptyArea;

        Cast(ServerPlayer player, InteractionHand hand) {
            this.hand = hand; stack = player.getItemInHand(hand); level = player.level(); crouching = player.isShiftKeyDown();
        }

        boolean valid(ServerPlayer player) {
            // The stack is compared by identity, and toggling crouch mid-use invalidates the cast,
            // so a crouch spell and a standing spell never share one use.
            return player.isUsingItem() && player.getUsedItemHand() == hand && player.getItemInHand(hand) == stack
                && stack.is(ModItems.SANAE_GOHEI) && player.isAlive() && !player.isSpectator()
                && player.level() == level && player.isShiftKeyDown() == crouching;
        }
    }

    private SanaeGoheiCast() {}
}
