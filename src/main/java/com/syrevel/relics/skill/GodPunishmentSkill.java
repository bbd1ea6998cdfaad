/*
 * Runs a timed area punishment. start sets a 400-step cooldown and a progress counter, removes
 * thrown ender pearls, and queues the first step. Each step holds every other living entity in
 * range in place, strikes lightning on a fixed rhythm and, on the first step only, applies effects
 * and heavy damage; it then queues the next step. tickCooldowns drives all timing by running the
 * queued steps once per call. finish restores AI to mobs that no other running cast still holds.
 */
package com.syrevel.relics.skill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 组件：神罚
 *
 * 按下：
 *   1. 清除持有者周围 128 格内的末影珍珠
 *   2. 持续 100 tick：冻结周围 128 格内除持有者外的所有存活生物并反复落雷
 *   3. 首个 tick 施加缓慢与失明，并造成 30 + 85% 最大生命值的伤害
 *
 * 冷却：400 tick（20 秒）
 */
public class GodPunishmentSkill {

    private static final Logger LOGGER = LoggerFactory.getLogger("GodPunishment");

    /** UUID → 冷却剩余. */
    private static final Map<UUID, Integer> COOLDOWN = new HashMap<>();
    /** UUID → 进度 (0~100 tick). */
    private static final Map<UUID, Integer> ACTIVE = new HashMap<>();

    /** 施法者 UUID → 该次施法冻结的实体 UUID. */
    private static final Map<UUID, Set<UUID>> FROZEN_BY = new HashMap<>();
    /** 下一次 tickCooldowns() 时执行的逐 tick 任务. */
    private static final List<Runnable> PENDING = new ArrayList<>();

    /**
     * A player with no entry, or an entry at zero or below, may cast.
     */
    public static boolean canUse(ServerPlayer player) {
        return COOLDOWN.getOrDefault(player.getUUID(), 0) <= 0;
    }

    public static void start(ServerPlayer player) {
        if (!canUse(player)) {
            player.sendOverlayMessage(Component.literal("§7神能冷却中"));
            return;
        }

        // The cooldown starts with the cast, so it covers the 100-step run plus 300 more steps,
        // and it blocks a second start while a run is active.
        COOLDOWN.put(player.getUUID(), 400);
        ACTIVE.put(player.getUUID(), 0);

        player.sendOverlayMessage(Component.literal("§6§l神罚·雷霆"));
        LOGGER.info("神罚开始: {}", player.getName().getString());

        // 清理末影珍珠
        clearPearls(player);

        // 启动 tick 循环
        MinecraftServer server = player.level().getServer();
        if (server != null) {
            // Each tick reschedules itself through tickCooldowns; ACTIVE is the only stop
            // condition.
            PENDING.add(() -> tick(player));
        }
    }

    /** 服务端逐 tick 逻辑 —— 经 tickCooldowns() 自调度. */
    private static void tick(ServerPlayer player) {
        // Once finish removes the progress entry, a queued step does nothing and queues no
        // successor, which ends the chain.
        if (!ACTIVE.containsKey(player.getUUID())) return;

        int t = ACTIVE.get(player.getUUID());
        // Working steps run with t from 0 to 99; the call that sees 100 only finishes, so a cast
        // spans 101 calls.
        if (t >= 100) { finish(player); return; }

        ServerLevel world = player.level();
        // A one-block box grown by 128 on every side, giving a cube 257 blocks wide.
        AABB area = new AABB(player.blockPosition()).inflate(128);
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area,
            e -> e != player && e.isAlive());

        for (LivingEntity tar : targets) {
            boolean isPlayerTar = tar instanceof Player;

            // 冻结
            tar.setDeltaMovement(0, 0, 0);
            // Only Mob entities have their AI switched off and recorded. Players and other living
            // entities are held only by zeroing their motion on each step.
            if (tar instanceof Mob mob) {
                mob.setNoAi(true);
                FROZEN_BY.computeIfAbsent(player.getUUID(), k -> new HashSet<>()).add(tar.getUUID());
            }

            // t==0：缓慢与失明 600 tick，并造成 30 + 85% 最大生命值的伤害。
            if (t == 0) {
                tar.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 600, 9));
                tar.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 600, 9));
                // 原点雷伤害来源，攻击者为持有者。
                DamageSource ds = new GodPunishmentDamageSource(world, player);
                // For example, a target with max health 20 is dealt 30 + 20 × 0.85 = 47.
                tar.hurtServer(world, ds, 30.0f + tar.getMaxHealth() * 0.85f);
            }

            // 落雷：玩家目标每 2 tick，其余每 6 tick
            if (isPlayerTar) {
                // Over t = 0 to 99, a player gets 50 bolts (even t) and any other target gets 17
                // (t = 0, 6, …, 96).
                if (t % 2 == 0) spawnLightning(world, tar);
            } else {
                if (t % 6 == 0) spawnLightning(world, tar);
            }
        }

        // 粒子特效（持有者周围）
        if (t % 2 == 0) {
            spawnParticles(world, player);
        }

        // Progress advances after the targets are handled, so the t == 0 branch runs only once per
        // cast.
        ACTIVE.put(player.getUUID(), t + 1);

        // 下一 tick
        MinecraftServer server = player.level().getServer();
        if (server != null) {
            PENDING.add(() -> tick(player));
        }
    }

    private static void spawnLightning(ServerLevel world, LivingEntity tar) {
        LightningBolt ln = new LightningBolt(EntityType.LIGHTNING_BOLT, world);
        ln.snapTo(tar.getX(), tar.getY(), tar.getZ());
        world.addFreshEntity(ln);
    }

    private static void spawnParticles(ServerLevel world, ServerPlayer p) {
        double x = p.getX(), y = p.getY() + 1.0, z = p.getZ();
        world.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 8, 1.8, 0.5, 1.8, 0.05);
        world.sendParticles(ParticleTypes.FLAME, x, y, z, 4, 1.2, 0.3, 1.2, 0.02);
    }

    /** 清理持有者周围的所有末影珍珠 */
    private static void clearPearls(ServerPlayer p) {
        AABB area = new AABB(p.blockPosition()).inflate(128);
        List<ThrownEnderpearl> pearls = p.level().getEntitiesOfClass(ThrownEnderpearl.class, area, e -> true);
        for (ThrownEnderpearl pearl : pearls) {
            pearl.discard();
        }
    }

    private static void finish(ServerPlayer player) {
        ACTIVE.remove(player.getUUID());
        // 恢复 AI 冻结的 Mob
        Set<UUID> mine = FROZEN_BY.remove(player.getUUID());
        for (UUID uid : mine == null ? new HashSet<UUID>() : mine) {
            // The caster's own set was removed first, so this check sees only the sets of other
            // running casts.
            if (FROZEN_BY.values().stream().anyMatch(s -> s.contains(uid))) continue;
            Entity ent = player.level().getEntity(uid);
            if (ent instanceof Mob mob) mob.setNoAi(false);
        }
        // Mobs still held by another running cast stay frozen until that cast finishes.
        player.sendOverlayMessage(Component.literal("§7神能冷却中"));
        LOGGER.info("神罚结束: {}", player.getName().getString());
    }

    public static void tickCooldowns() {
        // Values drop by one per call and never go below zero; entries that reach zero are
        // removed.
        COOLDOWN.replaceAll((k, v) -> Math.max(0, v - 1));
        COOLDOWN.entrySet().removeIf(e -> e.getValue() <= 0);
        // The queue is copied and cleared before the tasks run, so steps queued by those tasks
        // wait for the next call.
        List<Runnable> due = new ArrayList<>(PENDING);
        PENDING.clear();
        due.forEach(Runnable::run);
    }
}
