/*
 * Runs the boss fight that starts in a celestial temple once its bell is used. ALLOW_DEATH asks
 * revive whether a dying player inside the arena can be restored, and AFTER_DEATH records the
 * deaths that go through, marking the battle failed once every rostered player is dead. The
 * roster, the dead set and the per-player revive counts live in CelestialTempleState, and each
 * change is written as a new Battle record built from copied sets. tick adds living players
 * standing in the arena, and dissolve clears the bridge approach over 160 ticks from a plan cached
 * in APPROACH, which cleanup drops along with the boss and its crystals.
 */
package com.syrevel.relics.worldgen;

import com.syrevel.relics.entity.CloudCrystalEntity;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Temple approach dissolving and the two-revive boss-fight rules. */
public final class CelestialTempleBattle {
    // Whether the player is within the temple hall or its approach corridor.
    public static boolean inside(ServerPlayer p, CelestialTempleState.Binding b) {
        // Offsets are measured horizontally from the temple center, and the vertical check stops
        // players far above or below from counting.
        double x = p.getX() - b.center().getX();
        double z = p.getZ() - b.center().getZ();
        // The arena is the 78-block circle around the center or a 33-wide strip from relative z
        // -156 up to just short of the hall edge at -64. For example, a player at x 10, z -100 is
        // outside the circle (10100 > 6084) but inside the strip.
        return Math.abs(p.getY() - b.center().getY()) < 100 && (x * x + z * z <= 78 * 78
                || Math.abs(x) <= 16 && z >= -156
                        && z < -CelestialTempleBuilder.HALL_RADIUS);
    }

    /**
     * Per-world cache of each temple's approach placements, keyed by the center's short string;
     * dissolve fills it, and it is emptied by dissolve's last tick, by cleanup and on server stop.
     */
    private static final java.util.Map<ServerLevel, java.util.Map<String, java.util.List<CelestialTempleBuilder.Placement>>> APPROACH =
            new WeakHashMap<>();

    public static void initialize() {
        // Dropping every cached plan on shutdown means a later start rebuilds them from
        // CelestialTempleBuilder.plan.
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> APPROACH.clear());
        // Players inside an active battle get two revives; the third death
        // counts toward the team defeat.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) ->
                !(entity instanceof ServerPlayer player) || !revive(player));
        // Runs only for deaths that went through, because a successful revive makes the
        // ALLOW_DEATH handler return false and cancel the death.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (!(entity instanceof ServerPlayer player)) return;
            var server = player.level().getServer();
            var state = CelestialTempleState.get(server);
            for (var entry : state.entries().entrySet()) {
                var b = entry.getValue();
                // Only battles begun by the bell, not yet won and not already failed are tracked.
                if (!b.bellUsed() || b.defeated() || b.battle().failed()) continue;
                String id = player.getStringUUID();
                boolean present = CelestialRealm.isCelestial(player.level()) && inside(player, b);
                // A player who is already on the roster still adds to the dead set even when dying
                // outside the arena.
                if (!present && !b.battle().players().contains(id)) continue;
                var players = new java.util.HashSet<>(b.battle().players());
                var dead = new java.util.HashSet<>(b.battle().dead());
                if (present) players.add(id);
                // Every living player still inside the arena counts toward the roster.
                var world = server.getLevel(CelestialRealm.WORLD);
                for (var other : world.players()) {
                    if (other.isAlive() && !other.isSpectator()
                            && inside(other, b)) players.add(other.getStringUUID());
                }
                // failed becomes true once the dead set covers the whole roster. With roster {A,
                // B} and A already dead, B's death fails the battle, but a living player still
                // inside keeps it going.
                dead.add(id);
                boolean failed = dead.containsAll(players);
                state.battle(entry.getKey(), new CelestialTempleState.Battle(
                        List.copyOf(players), List.copyOf(dead), failed));
                if (failed) cleanup(server, b, entry.getKey());
            }
        });
    }

    /**
     * Returns true only when the death should be cancelled. The player must be in the celestial
     * realm, not in creative or spectator mode, and inside an active battle's arena; the first
     * binding that matches decides the result.
     */
    public static boolean revive(ServerPlayer player) {
        if (!CelestialRealm.isCelestial(player.level())
                || player.isCreative() || player.isSpectator()) return false;
        var state = CelestialTempleState.get(player.level().getServer());
        for (var entry : state.entries().entrySet()) {
            var b = entry.getValue();
            if (!b.bellUsed() || b.defeated() || b.battle().failed()
                    || !inside(player, b)) continue;
            String id = player.getStringUUID();
            int used = b.battle().revives().getOrDefault(id, 0);
            // The third death is not cancelled, so AFTER_DEATH records it.
            if (used >= 2) return false;

            var counts = new java.util.HashMap<>(b.battle().revives());
            counts.put(id, used + 1);
            var players = new java.util.HashSet<>(b.battle().players());
            players.add(id);
            var dead = new java.util.HashSet<>(b.battle().dead());
            dead.remove(id);
            state.battle(entry.getKey(), new CelestialTempleState.Battle(
                    List.copyOf(players), List.copyOf(dead), false, Map.copyOf(counts)));
            // Clears what the death would have reset: riding, health, effects, fire, fall
            // distance, motion and the cloud tags.
            player.stopRiding();
            player.setHealth(player.getMaxHealth());
            player.removeAllEffects();
            player.clearFire();
            player.fallDistance = 0;
            player.setDeltaMovement(Vec3.ZERO);
            player.removeTag("syrevel_relics_cloud_carried");
            player.removeTag("syrevel_relics_cloud_dropped");
            // The revived player lands one block above the hall floor, 60 blocks from the center
            // toward the bridge.
            var pos = b.center().offset(0, 1, -60);
            player.connection.teleport(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
            // Three seconds of Resistance V after the revive teleport.
            player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 60, 4));
            // Full hearts show the revives left after this one: used 0 shows one full and one
            // empty heart, and used 1 shows two empty hearts.
            player.sendOverlayMessage(Component.literal(
                            "❤".repeat(1 - used) + "♡".repeat(used + 1))
                    .withStyle(ChatFormatting.RED));
            return true;
        }
        return false;
    }

    /**
     * Keeps the roster current between deaths. Any living, non-spectator player in an arena joins
     * it and leaves the dead set, and the state is written only when a set changed, compared as
     * sets so that order is ignored.
     */
    public static void tick(MinecraftServer server, ServerLevel world) {
        var state = CelestialTempleState.get(server);
        for (var entry : state.entries().entrySet()) {
            var b = entry.getValue();
            if (!b.bellUsed() || b.defeated() || b.battle().failed()) continue;
            var players = new java.util.HashSet<>(b.battle().players());
            var dead = new java.util.HashSet<>(b.battle().dead());
            for (var p : world.players()) {
                if (p.isAlive() && !p.isSpectator() && inside(p, b)) {
                    players.add(p.getStringUUID());
                    dead.remove(p.getStringUUID());
                }
            }
            if (!players.equals(new java.util.HashSet<>(b.battle().players()))
                    || !dead.equals(new java.util.HashSet<>(b.battle().dead()))) {
                state.battle(entry.getKey(), new CelestialTempleState.Battle(
                        List.copyOf(players), List.copyOf(dead), false));
            }
        }
    }

    /** Removes this temple's boss and its cloud crystals and drops the cached
     *  approach plan. */
    public static void cleanup(MinecraftServer server, CelestialTempleState.Binding b, String key) {
        var world = server.getLevel(CelestialRealm.WORLD);
        if (world == null) return;
        var owner = CelestialBellRitual.bossId(key);
        var remove = new java.util.ArrayList<Entity>();
        // Entities are gathered first and discarded after the scan, so the entity collection is
        // not changed while it is being iterated.
        for (Entity entity : world.getAllEntities()) {
            if (entity.getUUID().equals(owner)
                    || entity instanceof CloudCrystalEntity crystal
                    && crystal.belongsTo(owner)) {
                remove.add(entity);
            }
        }
        remove.forEach(Entity::discard);
        // With the plan gone, a later dissolve for this center builds it again.
        var cache = APPROACH.get(world);
        if (cache != null) cache.remove(b.center().toShortString());
    }

    public static void dissolve(ServerLevel world, CelestialTempleState.Binding b, int tick) {
        // Ticks past 160 do nothing, and the plan is built once per center and kept to the
        // placements south of the hall edge.
        if (tick > 160) return;
        String key = b.center().toShortString();
        var cache = APPROACH.computeIfAbsent(world, w -> new java.util.HashMap<>());
        var blocks = cache.computeIfAbsent(key, k -> CelestialTempleBuilder.plan(b.center(), b.slot()).stream()
                .filter(p -> p.pos().getZ() < b.center().getZ()
                        - CelestialTempleBuilder.HALL_RADIUS)
                .toList());
        // The sweep edge moves from relative z -152 to -64 across ticks 0 to 160, and each tick
        // clears the rows between the previous edge and the current one. Tick 1 clears z -152,
        // tick 159 clears z -65, and ticks 0 and 160 clear nothing.
        int previous = -152 + (int) Math.floor(88.0 * tick / 160.0);
        int edge = -152 + (int) Math.floor(88.0 * (tick + 1) / 160.0);
        for (var p : blocks) {
            int z = p.pos().getZ() - b.center().getZ();
            // Remove the slice of the approach that the sweep crosses this tick.
            if (z >= previous && z < edge) {
                // Flag 18 (2 plus 16) sends the change to clients and skips neighbour block and
                // shape updates.
                world.setBlock(p.pos(), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 18);
                // Only surface-level blocks can spark, each with a one-in-five chance.
                if (p.pos().getY() == b.center().getY() && world.getRandom().nextInt(5) == 0) {
                    world.sendParticles(com.syrevel.relics.particle.DivinityParticles.RITUAL_SPARK_WHITE,
                            p.pos().getX() + 0.5, p.pos().getY() + 0.3, p.pos().getZ() + 0.5,
                            2, 0.3, 0.2, 0.3, 0.02);
                }
            }
        }
        // The final tick drops the cached plan for this center.
        if (tick == 160) cache.remove(key);
    }

    private CelestialTempleBattle() {}
}
