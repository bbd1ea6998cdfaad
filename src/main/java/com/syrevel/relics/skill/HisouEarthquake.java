/*
 * Runs a server-side ground-slam channel that opens a fissure in front of the caster. `start`
 * checks the caster, finds a ground point ahead and stores an Action per player. The end-of-tick
 * handler then locks the caster's facing and charges temperament each tick from tick 6. At the
 * contact tick it opens the fissure, and after that it damages, slows and pulls down targets
 * inside a radius that depends on age. Each state change is broadcast to nearby clients as a
 * numbered phase, and SLOWED remembers each target's last contact tick so the slow can be lifted
 * once contact stops.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.entity.CelestialPhantomEntity;
import com.syrevel.relics.item.HisouSwordItem;
import com.syrevel.relics.item.HisouSwordOwnership;
import com.syrevel.relics.network.HisouSlamPayload;
import com.syrevel.relics.sound.DivinitySounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 地符「不譲土壌の剣」の地割れ攻撃。サーバ側で詠唱状態・範囲ダメージ・減速を管理する。
 */
public final class HisouEarthquake {
    /**
     * Looked up from the damage-type registry with getOrThrow on every damage pass, so the key
     * must be present in the registry data.
     */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE, SyrevelRelics.id("hisou_earthquake")
    );

    /**
     * Immutable per-cast state; on impact it is replaced by a copy with the new center, the
     * caster's position as anchor and impacted set. The floors map is carried over into that copy,
     * so the floor cache persists for the whole cast.
     */
    private record Action(ServerLevel level, long start, InteractionHand hand, float yaw,
                          float pitch, long seed, Vec3 center, Vec3 anchor, boolean impacted,
                          Map<Long, Double> floors) {
    }
    /**
     * Keyed weakly by player, but disconnects still go through finish so observers receive the end
     * phase.
     */
    private static final Map<ServerPlayer, Action> ACTIONS = new WeakHashMap<>();
    /**
     * Level and game tick of the last tick in which the target was inside the field or being
     * pulled.
     */
    private record Contact(ServerLevel level, long tick) {
    }
    // 範囲内で接触した対象と接触tick。同じtick内に接触が更新されなければ減速を解除する。
    private static final Map<LivingEntity, Contact> SLOWED = new WeakHashMap<>();
    /**
     * ADD_MULTIPLIED_TOTAL with -0.8 multiplies the final value by 0.2, so a movement speed of 0.1
     * drops to 0.02.
     */
    private static final AttributeModifier SLOW = new AttributeModifier(
            SyrevelRelics.id("hisou_earthquake_slow"), -0.8,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    /**
     * Both ground and flying speed get the modifier, so airborne targets are slowed as well.
     */
    private static final List<Holder<Attribute>> SPEEDS = List.of(Attributes.MOVEMENT_SPEED,
            Attributes.FLYING_SPEED);

    /**
     * Must run once at mod setup, because the payload type has to be registered before any send.
     */
    public static void initialize() {
        PayloadTypeRegistry.clientboundPlay().register(HisouSlamPayload.ID, HisouSlamPayload.CODEC);
        // On shutdown the remaining speed modifiers are stripped before the weak maps are cleared,
        // so no entity keeps the slow.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            ACTIONS.clear();
            SLOWED.keySet().forEach(HisouEarthquake::removeSlow);
            SLOWED.clear();
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                finish(handler.player));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates over a copy because the loop removes entries from ACTIONS.
            for (ServerPlayer player : new ArrayList<>(ACTIONS.keySet())) {
                Action action = ACTIONS.get(player);
                if (action == null) {
                    continue;
                }
                // Age is measured in level game time from the start tick; the age >= 0 check below
                // ends the cast if that clock is behind the start.
                long age = action.level.getGameTime() - action.start;
                // 詠唱を続けられる間だけ維持し、着弾後は開始位置から動くと終了する。
                if (channeling(player) && player.getUsedItemHand() == action.hand
                        && player.isAlive() && !player.isSpectator()
                        && HisouSwordOwnership.mayCast(player, player.getUseItem())
                        && !player.isPassenger() && player.level() == action.level && age >= 0L
                        && player.onGround()
                        && (!action.impacted ||
                        player.position().distanceToSqr(action.anchor) <= 0.25)) {
                    // Temperament is only checked with canSpend at start; the real per-tick charge
                    // begins at age 6, and a failed charge ends the cast with phase 3.
                    if (age >= 6L && !HisouTemperament.spend(player, HisouTemperamentRules.SLAM_COST_PER_TICK)) {
                        send(player, action, 3);
                        ACTIONS.remove(player);
                        player.stopUsingItem();
                        continue;
                    }
                    // Facing is pinned to the start yaw and pitch every tick so the caster stays
                    // aimed along the fissure line.
                    player.setSprinting(false);
                    player.setYRot(action.yaw);
                    player.setXRot(action.pitch);
                    player.setYHeadRot(action.yaw);
                    player.yBodyRot = action.yaw;
                    // Ground is probed again at the contact tick from the current position. The
                    // caster's position at impact becomes the anchor, and later moving more than
                    // 0.5 blocks from it (squared distance 0.25) ends the cast.
                    if (age >= HisouSlamRules.CONTACT_TICK && !action.impacted) {
                        Vec3 center = ground(player, action.yaw);
                        if (center == null) {
                            // Phase 2 tells clients the slam found no top face to hit and was
                            // aborted.
                            send(player, action, 2);
                            ACTIONS.remove(player);
                            player.stopUsingItem();
                            continue;
                        }
                        action = new Action(action.level, action.start, action.hand,
                                action.yaw, action.pitch, action.seed, center,
                                player.position(), true, action.floors);
                        ACTIONS.put(player, action);
                        send(player, action, 1);
                        action.level.playSound(null, center.x, center.y, center.z,
                                DivinitySounds.HISOU_FISSURE_OPEN, SoundSource.PLAYERS,
                                2.5F, 1.0F);
                        action.level.playSound(null, center.x, center.y, center.z,
                                DivinitySounds.HISOU_FISSURE_ORIGINAL_OPEN,
                                SoundSource.PLAYERS, 2.5F, 1.0F);
                    } else if (action.impacted && age % 40L == 0L) {
                        // While planted, phase 4 is re-sent whenever the total age is a multiple
                        // of 40, for example at ages 40 and 80.
                        send(player, action, 4);
                    }
                    if (action.impacted) {
                        // Damage age starts at 0 on the impact tick because the contact tick is
                        // subtracted.
                        damage(player, action, age - HisouSlamRules.CONTACT_TICK);
                    }
                } else {
                    // Any broken condition ends the cast with phase 3 and stops the item use.
                    send(player, action, 3);
                    ACTIONS.remove(player);
                    player.stopUsingItem();
                }
            }
            // Runs after every action has dealt damage this tick, so a target keeps the slow only
            // if damage() stamped it with the current game time. A target that leaves the field
            // loses the modifier at the end of the first tick without contact.
            SLOWED.entrySet().removeIf(entry -> {
                LivingEntity target = entry.getKey();
                Contact contact = entry.getValue();
                if (target.isAlive() && target.level() == contact.level && contact.tick ==
                        contact.level.getGameTime()) {
                    return false;
                }
                removeSlow(target);
                return true;
            });
        });
    }

    public static boolean channeling(LivingEntity player) {
        return HisouSwordUse.slam(player);
    }

    /** 着弾(6tick)後も詠唱中かどうか。 */
    public static boolean planted(LivingEntity player) {
        // Uses the channel age kept by HisouSwordUse, not the Action map, so it can also be asked
        // client-side.
        return channeling(player) && HisouSwordUse.slamAge(player) >= HisouSlamRules.CONTACT_TICK;
    }

    public static void finish(ServerPlayer player) {
        // Removing first makes repeated calls harmless: phase 3 is sent only if an action existed.
        Action action = ACTIONS.remove(player);
        if (action != null) {
            send(player, action, 3);
        }
    }

    public static boolean start(ServerPlayer player, InteractionHand hand) {
        // Rejects a second cast while one is active, and casts while dead, spectating, riding,
        // airborne, not holding the sword in that hand, or not allowed to cast it.
        if (ACTIONS.containsKey(player) || !player.isAlive() || player.isSpectator()
                || player.isPassenger() || !player.onGround()
                || !HisouSwordItem.isHisouSword(player.getItemInHand(hand))
                || !HisouSwordOwnership.mayCast(player, player.getItemInHand(hand))) {
            return false;
        }
        if (!HisouTemperament.canSpend(player, HisouTemperamentRules.SLAM_COST_PER_TICK)) {
            // Resync sends the current temperament back after the refusal.
            HisouTemperament.resync(player);
            return false;
        }
        float yaw = player.getYRot();
        // This first ground point only proves a fissure can start here; it is probed again at the
        // contact tick.
        Vec3 ground = ground(player, yaw);
        if (ground == null) {
            return false;
        }
        // The random seed is sent with every phase so each client builds the same fissure shape.
        Action action = new Action(player.level(), player.level().getGameTime(), hand, yaw,
                player.getXRot(), player.getRandom().nextLong(), ground, player.position(),
                false, new HashMap<>());
        // The sword use is activated before the action is stored and broadcast, so channeling() is
        // already true on the next tick check.
        HisouSwordUse.activateSlam(player, hand, 0);
        ACTIONS.put(player, action);
        send(player, action, 0);
        return true;
    }

    private static void damage(ServerPlayer caster, Action action, long age) {
        // The radius depends on how long the fissure has been open; zero or less means nothing is
        // hit this tick.
        double radius = HisouSlamRules.radius(age);
        if (radius <= 0.0) {
            return;
        }
        Vec3 center = action.center;
        // Vertical search box runs from 12.5 below to 24 above the center, for example 51.5 to 88
        // for a center at y 64. Each target is then measured against its own floor.
        AABB area = new AABB(center.x - radius, center.y - 12.0 - 0.5, center.z - radius,
                center.x + radius, center.y + 12.0 + 12.0, center.z + radius);
        Holder.Reference<DamageType> type = action.level.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DAMAGE);
        DamageSource source = new DamageSource(type, caster, caster);
        for (LivingEntity target : action.level.getEntitiesOfClass(LivingEntity.class, area,
                entity -> validTarget(caster, entity))) {
            // Stops processing the remaining targets as soon as the caster dies, stops channeling
            // or changes level during the loop.
            if (!caster.isAlive() || !channeling(caster) || caster.level() != action.level) {
                break;
            }
            var box = target.getBoundingBox();
            // dx and dz reach the point of the target's box nearest the center, so they are 0 when
            // the center lies inside the box. This lets large mobs be hit by their edge.
            double dx = Math.clamp(center.x, box.minX, box.maxX) - center.x;
            double dz = Math.clamp(center.z, box.minZ, box.maxZ) - center.z;
            if (dx * dx + dz * dz > radius * radius) {
                continue;
            }

            // 床の高さは半ブロック格子ごとにこのActionの中でキャッシュする。
            double x = center.x + dx;
            double z = center.z + dz;
            // Cache key is the half-block cell of that nearest point with y fixed at 0; for
            // example x 3.7 gives cell 7 and x -0.2 gives -1.
            long key = BlockPos.asLong((int) Math.floor(x * 2.0), 0, (int) Math.floor(z * 2.0));
            // NaN is cached when no ground is found, so that cell is not probed again during this
            // cast.
            double floor = action.floors.computeIfAbsent(key, ignored -> {
                Vec3 ground = HisouTerrainProbe.ground(action.level, caster, center, x, z, center.y);
                return ground == null ? Double.NaN : ground.y;
            });
            // Targets whose box lies wholly below floor-0.5 or wholly above floor+12 are skipped.
            if (!Double.isFinite(floor) || box.maxY < floor - 0.5 || box.minY > floor + 12.0) {
                continue;
            }
            // Field membership is tested with the box's bottom and top heights taken relative to
            // the local floor.
            boolean inDamageRange = HisouSlamRules.inField(age, dx, dz,
                    box.minY - floor, box.maxY - floor);
            // 空中の対象は床まで遮られずに届く場合だけ引き下ろす。
            boolean canPull = (!(target instanceof CelestialPhantomEntity boss)
                    || !boss.isSummoningBarrage())
                    && (!target.onGround() && !target.isPassenger() && box.minY > floor + 0.06
                    && canReachFloor(action.level, target, floor));
            // A target is slowed if it is in the damage field or can be pulled. A
            // CelestialPhantomEntity summoning a barrage is never pulled.
            if (!inDamageRange && !canPull) {
                continue;
            }
            // Stamps contact with the current game time, which keeps the slow through this tick's
            // sweep.
            SLOWED.put(target, new Contact(action.level, action.level.getGameTime()));
            for (Holder<Attribute> speed : SPEEDS) {
                AttributeInstance attribute = target.getAttribute(speed);
                // Checking the modifier id first means each attribute carries the slow at most
                // once, however many ticks contact lasts.
                if (attribute != null && !attribute.hasModifier(SLOW.id())) {
                    attribute.addTransientModifier(SLOW);
                }
            }
            if (canPull) {
                pullDown(target, floor);
                // After a pull the field is tested again with the new height, so a target dragged
                // into range is hurt on the same tick.
                inDamageRange |= HisouSlamRules.inField(age, dx, dz,
                        target.getY() - floor,
                        target.getBoundingBox().maxY - floor);
            }
            if (inDamageRange) {
                // Damage amount is derived from the target's max health by HisouSlamRules.
                target.hurtServer(action.level, source,
                        HisouSlamRules.damage(target.getMaxHealth()));
            }
        }
    }

    private static void removeSlow(LivingEntity target) {
        for (Holder<Attribute> speed : SPEEDS) {
            AttributeInstance attribute = target.getAttribute(speed);
            if (attribute != null) {
                attribute.removeModifier(SLOW.id());
            }
        }
    }

    /** 足元から真下の床の上面まで遮られずに届くかを確認する。 */
    private static boolean canReachFloor(ServerLevel level, LivingEntity target, double floor) {
        Vec3 feet = target.position();
        // Casts straight down from the feet to 0.14 below the floor. It passes only if the first
        // block hit is a top face within 0.15 of the floor and the ray did not start inside a
        // block, so nothing blocks the path.
        var hit = level.clip(new ClipContext(feet, new Vec3(feet.x, floor - 0.14, feet.z),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
        return hit.getType() == HitResult.Type.BLOCK && hit.getDirection() == Direction.UP
                && !hit.isInside() && Math.abs(hit.getLocation().y - floor) < 0.15;
    }

    /** 対象を1tickあたり最大1.15ブロック床へ向けて下ろす。 */
    private static void pullDown(LivingEntity target, double floor) {
        // Descent equals the height above the floor plus a 0.04 overshoot (or minus 0.01 for
        // noPhysics entities), capped at 1.15. Feet at floor+3 move 1.15; feet at floor+0.5 move
        // 0.54.
        double descent = Math.min(1.15, target.getY() - floor + (target.noPhysics ? -0.01 : 0.04));
        Vec3 velocity = target.getDeltaMovement();
        if (target instanceof ServerPlayer player) {
            // プレイヤーはクライアント側で移動するため、速度を設定して送る。
            if (velocity.y <= -descent) {
                // A player already falling at least this fast is left alone.
                return;
            }
            player.setDeltaMovement(velocity.x, -descent, velocity.z);
            // The motion packet is needed because the client, not the server, moves the player.
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
        } else {
            // Other entities are moved directly on the server, so collision stops them at blocks.
            target.move(MoverType.SELF, new Vec3(0.0, -descent, 0.0));
            // 上昇中の速度は打ち消す。
            if (velocity.y > 0.0) {
                target.setDeltaMovement(velocity.x, 0.0, velocity.z);
            }
        }
    }

    private static boolean validTarget(ServerPlayer caster, LivingEntity target) {
        // Excludes the caster, dead entities, spectators and anything allied to the caster.
        if (target == caster || !target.isAlive() || target.isSpectator()
                || caster.isAlliedTo(target)) {
            return false;
        }
        if (target instanceof TamableAnimal pet && pet.isOwnedBy(caster)) {
            return false;
        }
        // Creative players and players the caster may not harm, such as with PvP off, are excluded
        // as well.
        return !(target instanceof Player player && (player.isCreative()
                || !caster.canHarmPlayer(player)));
    }

    private static Vec3 ground(ServerPlayer player, float yaw) {
        double angle = Math.toRadians(yaw);
        // In Minecraft yaw 0 faces +Z, so -sin and cos give the point FORWARD blocks ahead along
        // the horizontal facing.
        Vec3 point = player.position().add(-Math.sin(angle) * HisouSlamRules.FORWARD, 0.0,
                Math.cos(angle) * HisouSlamRules.FORWARD);
        // Casts from 0.9 above to 1.3 below that point; only an upward-facing block hit counts as
        // ground.
        var hit = player.level().clip(new ClipContext(point.add(0.0, 0.9, 0.0),
                point.add(0.0, -1.3, 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                player));
        return hit.getType() == HitResult.Type.BLOCK && hit.getDirection() == Direction.UP
                ? hit.getLocation() : null;
    }

    private static void send(ServerPlayer player, Action action, int phase) {
        Vec3 center = action.center;
        // The end sound plays only if the fissure actually opened.
        if (phase == 3 && action.impacted) {
            action.level.playSound(null, center.x, center.y, center.z,
                    DivinitySounds.HISOU_FISSURE_END, SoundSource.PLAYERS, 1.2F, 1.0F);
        }
        // Elapsed ticks are clamped to the int range because the payload carries an int age.
        var packet = new HisouSlamPayload(player.getId(), phase,
                action.hand == InteractionHand.OFF_HAND, action.yaw, center.x, center.y, center.z,
                action.seed, Math.clamp(action.level.getGameTime() - action.start,
                0, Integer.MAX_VALUE));
        // 中心から64ブロック以内のプレイヤーと、同じレベルにいる使用者本人へ送る。
        HashSet<ServerPlayer> recipients = new HashSet<>(PlayerLookup.around(action.level,
                center, 64.0));
        // The caster is added even when farther than 64 blocks, but only while in the cast's
        // level.
        if (player.level() == action.level) {
            recipients.add(player);
        }
        for (ServerPlayer observer : recipients) {
            ServerPlayNetworking.send(observer, packet);
        }
    }

    /**
     * Holds only static state, so it has no instances.
     */
    private HisouEarthquake() {
    }
}
