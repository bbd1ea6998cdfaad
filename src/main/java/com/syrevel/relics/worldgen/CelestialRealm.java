/*
 * Links altars to temples in the celestial dimension and moves living entities between them.
 * Entering binds the altar's key to a temple in CelestialTempleState. If that temple is not ready,
 * the entity is parked, frozen and hidden, above the entrance while a build job is queued. A
 * server end-tick handler places queued blocks in batches, moves parked entities in once their
 * temple is ready or releases them, and then drives the battle and the bell ritual. The job queue
 * and the waiting list are per-server in-memory maps dropped when the server stops, while the
 * waiting flags live in entity tags.
 */
package com.syrevel.relics.worldgen;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.block.SkyAltarBlocks;
import com.syrevel.relics.network.CelestialTravelPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/** The celestial realm: temple building, travel in and out, and the void return. */
public final class CelestialRealm {
	public static final ResourceKey<Level> WORLD = ResourceKey.create(
			Registries.DIMENSION, SyrevelRelics.id("celestial_realm"));

	private CelestialRealm() {}

	public static boolean isCelestial(Level world) {
		return world.dimension().equals(WORLD);
	}

	/** Blocks placed per server tick by the running build job. */
	private static final int BLOCKS_PER_TICK = 2048;

	/**
	 * The plan always covers the current layout. When the stored revision is older than
	 * CelestialTempleBuilder.REVISION, previous also holds the old layout, and air placements are
	 * appended after all new placements for old positions the new layout no longer uses. At the
	 * current revision previous stays null, and the tick handler then places every block
	 * unconditionally.
	 */
	private static Job createJob(String key, CelestialTempleState.Binding binding) {
		List<CelestialTempleBuilder.Placement> plan = new ArrayList<>(CelestialTempleBuilder.plan(
				binding.center(), binding.slot()));
		Map<BlockPos, BlockState> previous = null;
		// Temples built by an older revision: remember the old layout so edited blocks
		// can be kept, and clear old blocks the current layout no longer places.
		if (binding.revision() < CelestialTempleBuilder.REVISION) {
			previous = new HashMap<>();
			if (binding.revision() == 1) {
				for (CelestialTempleLegacyBuilder.Placement p
						: CelestialTempleLegacyBuilder.plan(binding.center(), binding.slot()))
					previous.put(p.pos(), p.state());
			} else if (binding.revision() == CelestialTempleV2Builder.REVISION) {
				for (CelestialTempleV2Builder.Placement p
						: CelestialTempleV2Builder.plan(binding.center(), binding.slot()))
					previous.put(p.pos(), p.state());
			} else if (binding.revision() == CelestialTempleV3Builder.REVISION) {
				for (CelestialTempleV3Builder.Placement p
						: CelestialTempleV3Builder.plan(binding.center(), binding.slot()))
					previous.put(p.pos(), p.state());
			} else {
				// Any older revision other than 1, V2 or V3 is read as the V4 layout.
				for (CelestialTempleV4Builder.Placement p
						: CelestialTempleV4Builder.plan(binding.center(), binding.slot()))
					previous.put(p.pos(), p.state());
			}
			// Once the bell was used, the approach is not rebuilt.
			if (binding.bellUsed())
				plan.removeIf(p -> p.pos().getZ() < binding.center().getZ() - CelestialTempleBuilder.HALL_RADIUS);
			// These are the positions the new plan covers. An old position found here is
			// overwritten by its new placement instead of being cleared.
			HashSet<BlockPos> newPositions = new HashSet<>();
			for (CelestialTempleBuilder.Placement p : plan)
				newPositions.add(p.pos());
			for (var old : previous.entrySet())
				if (!newPositions.contains(old.getKey()))
					plan.add(new CelestialTempleBuilder.Placement(old.getKey(), Blocks.AIR.defaultBlockState()));
		}
		// preserveEdits follows binding.built(). The tick handler uses it to decide whether mined
		// blocks of the old layout are refilled.
		return new Job(key, plan.iterator(), previous, binding.built());
	}

	/**
	 * Holds one job queue per server, with at most one job per temple key. The tick handler only
	 * works on the first job in insertion order, so temples are built one after another.
	 */
	private static final Map<MinecraftServer, LinkedHashMap<String, Job>> JOBS = new WeakHashMap<>();

	/**
	 * source is the dimension the waiting entity must stay in, which enter sets to the realm
	 * itself. started is the overworld game time when the wait began.
	 */
	private record Pending(String key, ResourceKey<Level> source, long started) {
	}

	/**
	 * Restores the gravity, invulnerability and invisibility recorded before the wait,
	 * removes the wait tags and tells a player that travel has ended.
	 */
	private static void releaseWaiting(LivingEntity e) {
		if (!e.entityTags().contains("celestial_wait"))
			return;
		// Each flag is restored from a tag recorded in enter: an entity that was invisible before
		// the wait stays invisible, and without the tag the flag is cleared.
		e.setNoGravity(e.entityTags().contains("celestial_wait_gravity"));
		e.setInvulnerable(e.entityTags().contains("celestial_wait_invulnerable"));
		e.setInvisible(e.entityTags().contains("celestial_wait_invisible"));
		e.removeTag("celestial_wait");
		e.removeTag("celestial_wait_gravity");
		e.removeTag("celestial_wait_invulnerable");
		e.removeTag("celestial_wait_invisible");
		if (e instanceof ServerPlayer p)
			ServerPlayNetworking.send(p, new CelestialTravelPayload(false));
	}

	private static final Map<MinecraftServer, Map<UUID, Pending>> PENDING = new WeakHashMap<>();

	public static String key(ServerLevel world, BlockPos pos) {
		// The key joins the dimension identifier and the block coordinates with slashes, for
		// example minecraft:overworld/10/64/-5. returnToEntrance parses it back.
		return world.dimension().identifier() + "/" + pos.getX() + "/" + pos.getY() + "/" + pos.getZ();
	}

	/**
	 * Binds the altar to a temple, resetting a failed battle, and queues a build job
	 * while the temple is not ready.
	 */
	public static CelestialTempleState.Binding prepare(ServerLevel source, BlockPos altar) {
		var server = source.getServer();
		String key = key(source, altar);
		var binding = CelestialTempleState.get(server).bind(key);
		// A failed battle is cleaned up and the binding reset. Rebinding then fetches the fresh
		// binding for the same key.
		if (binding.battle().failed()) {
			CelestialTempleBattle.cleanup(server, binding, key);
			CelestialTempleState.get(server).reset(key);
			binding = CelestialTempleState.get(server).bind(key);
		}
		// This copy exists because binding may be reassigned above, and the lambda needs an
		// effectively final variable.
		var buildBinding = binding;
		// computeIfAbsent keeps a single job per key, so repeated calls during a build do not
		// restart it. Nothing is queued while the realm is not loaded.
		if (!binding.ready() && server.getLevel(WORLD) != null)
			JOBS.computeIfAbsent(server, s -> new LinkedHashMap<>())
					.computeIfAbsent(key, k -> createJob(k, buildBinding));
		return binding;
	}

	/** Enter the realm, or return to the activating altar when already inside. */
	public static void enter(ServerLevel source, BlockPos portal, LivingEntity entity) {
		if (entity.isOnPortalCooldown() || !entity.isAlive() || entity.isSpectator()
				|| entity.isPassenger())
			return;
		if (isCelestial(source)) {
			returnToEntrance(source, portal, entity);
			return;
		}
		ServerLevel destination = source.getServer().getLevel(WORLD);
		if (destination == null) {
			if (entity instanceof ServerPlayer user)
				user.sendOverlayMessage(Component.translatable("message.syrevel-relics.realm_unavailable"));
			return;
		}
		var pending = PENDING.computeIfAbsent(source.getServer(), k -> new HashMap<>());
		// An entity that is already waiting ignores further portal contact.
		if (pending.containsKey(entity.getUUID()))
			return;
		if (entity instanceof ServerPlayer user)
			ServerPlayNetworking.send(user, new CelestialTravelPayload());
		CelestialTempleState.Binding binding = CelestialTempleState.get(source.getServer())
				.bind(key(source, portal));
		// A ready temple with a failed battle takes the waiting path instead, so that prepare at
		// the end can reset it.
		if (binding.ready() && !binding.battle().failed()) {
			transfer(destination, entity, binding);
			if (entity instanceof ServerPlayer p)
				ServerPlayNetworking.send(p, new CelestialTravelPayload(false));
			return;
		}
		// Hold the entity above the entrance, frozen and protected, until the temple is built.
		Entity moved = entity.teleport(new TeleportTransition(
				destination,
				Vec3.atBottomCenterOf(binding.center().offset(0, 30, CelestialTempleBuilder.ENTRY_CENTER_Z)),
				Vec3.ZERO, 0.0f, 0.0f,
				TeleportTransition.PLACE_PORTAL_TICKET));
		// Each flag is recorded as a tag before it is forced on, so releaseWaiting can restore it.
		// Only a living entity returned by the teleport is tracked as pending.
		if (moved instanceof LivingEntity living) {
			if (living.isNoGravity())
				living.addTag("celestial_wait_gravity");
			if (living.isInvulnerable())
				living.addTag("celestial_wait_invulnerable");
			if (living.isInvisible())
				living.addTag("celestial_wait_invisible");
			living.addTag("celestial_wait");
			living.setNoGravity(true);
			living.setInvulnerable(true);
			living.setInvisible(true);
			// The cooldown is 1200 ticks, matching the 20 * 60 wait timeout in the tick handler.
			living.setPortalCooldown(20 * 60);
			pending.put(living.getUUID(), new Pending(key(source, portal), WORLD,
					source.getServer().overworld().getGameTime()));
		}
		prepare(source, portal);
	}

	private static void transfer(ServerLevel destination, LivingEntity entity,
			CelestialTempleState.Binding binding) {
		// After the bell while the boss lives, arrive in the temple; otherwise at the entrance.
		BlockPos arrival = binding.center().offset(0, 1, binding.bellUsed() && !binding.defeated() ? 0 : CelestialTempleBuilder.ENTRY_CENTER_Z);
		entity.fallDistance = 0.0;
		var transferred = entity.teleport(new TeleportTransition(
				destination, Vec3.atBottomCenterOf(arrival), Vec3.ZERO, 0.0f, 0.0f,
				TeleportTransition.PLACE_PORTAL_TICKET));
		if (transferred != null) {
			// The fall distance is reset on the returned entity as well, because a teleport across
			// dimensions can return a new entity object.
			transferred.fallDistance = 0.0;
			transferred.setPortalCooldown(80);
		}
	}

	/** Sends an entity at a defeated temple's return portal back to the altar that opened it. */
	private static void returnToEntrance(ServerLevel source, BlockPos portal,
			LivingEntity entity) {
		// Scans all temples for a defeated one whose return portal is this block. Only the first
		// match is used.
		for (var e : CelestialTempleState.get(source.getServer()).entries().entrySet()) {
			CelestialTempleState.Binding b = e.getValue();
			if (!b.defeated() || !b.center().offset(0, 1, CelestialTempleBuilder.ENTRY_CENTER_Z).equals(portal))
				continue;
			// A dimension identifier's path may contain slashes, so the last three parts are taken
			// as coordinates and the rest is rejoined as the dimension. For example,
			// minecraft:overworld/10/64/-5 gives minecraft:overworld and 10, 64, -5.
			String[] parts = e.getKey().split("/");
			int n = parts.length;
			if (n < 4)
				return;
			String dimension = String.join("/", Arrays.copyOf(parts, n - 3));
			ServerLevel destination = source.getServer().getLevel(ResourceKey.create(Registries.DIMENSION,
					Identifier.parse(dimension)));
			if (destination == null)
				return;
			// The entity lands at the altar's block centre on x and 2.5 blocks along z, facing yaw
			// 180.
			Vec3 arrival = new Vec3(Integer.parseInt(parts[n - 3]) + 0.5,
					Integer.parseInt(parts[n - 2]), Integer.parseInt(parts[n - 1]) + 2.5);
			var transferred = entity.teleport(new TeleportTransition(
					destination, arrival, Vec3.ZERO, 180.0f, 0.0f,
					TeleportTransition.PLACE_PORTAL_TICKET));
			if (transferred != null) {
				transferred.fallDistance = 0.0;
				transferred.setPortalCooldown(100);
			}
			return;
		}
	}

	/**
	 * Queues a job for each defeated, ready temple whose boss is not loaded, whose return portal
	 * block is missing and which has no job already. The job has a null previous, so its approach
	 * blocks and portal overwrite whatever stands there.
	 */
	private static void restoreVictoriousApproaches(MinecraftServer server, ServerLevel world) {
		for (var e : CelestialTempleState.get(server).entries().entrySet()) {
			var b = e.getValue();
			if (!b.defeated() || !b.ready()
					|| world.getEntity(CelestialBellRitual.bossId(e.getKey())) != null)
				continue;
			BlockPos portal = b.center().offset(0, 1, CelestialTempleBuilder.ENTRY_CENTER_Z);
			if (world.getBlockState(portal).is(SkyAltarBlocks.PORTAL))
				continue;
			var jobs = JOBS.computeIfAbsent(server, s -> new LinkedHashMap<>());
			if (jobs.containsKey(e.getKey()))
				continue;
			// Rebuild the approach and place the return portal.
			List<CelestialTempleBuilder.Placement> plan = new ArrayList<>();
			for (var placement : CelestialTempleBuilder.plan(b.center(), b.slot()))
				if (placement.pos().getZ() < b.center().getZ() - CelestialTempleBuilder.HALL_RADIUS)
					plan.add(placement);
			plan.add(new CelestialTempleBuilder.Placement(portal, SkyAltarBlocks.PORTAL.defaultBlockState()));
			jobs.put(e.getKey(), new Job(e.getKey(), plan.iterator(), null, false));
		}
	}

	public static void initialize() {
		CelestialTempleBattle.initialize();
		// Dropping both maps when the server stops leaves no jobs or waits to run against a later
		// server.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			JOBS.remove(server);
			PENDING.remove(server);
		});
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			var world = server.getLevel(WORLD);
			if (world == null) return;
			// Approaches are checked once every 20 ticks.
			if (server.getTickCount() % 20 == 0)
				restoreVictoriousApproaches(server, world);
			var jobs = JOBS.get(server);
			if (jobs != null && !jobs.isEmpty()) {
				// Only the first queued job advances, by up to 2048 placements this tick.
				var job = jobs.values().iterator().next();
				for (int i = 0; i < BLOCKS_PER_TICK && job.blocks().hasNext(); i++) {
					CelestialTempleBuilder.Placement block = job.blocks().next();
					if (job.previous() != null) {
						BlockState actual = world.getBlockState(block.pos());
						BlockState old = job.previous().get(block.pos());
						// A position from the old layout is replaced only while it still holds its
						// old state, or when it is air and edits are not preserved. With
						// preserveEdits, old stone a player mined stays air. A position new to the
						// layout is filled only if it is air.
						if (old != null) {
							// Replace a block still matching the old layout, or a mined one
							// when edits need not be kept.
							if (actual.equals(old)
									|| (actual.isAir() && !job.preserveEdits()))
								world.setBlock(block.pos(), block.state(), 18);
						} else if (actual.isAir())
							world.setBlock(block.pos(), block.state(), 18);
					} else
						world.setBlock(block.pos(), block.state(), 18);
				}
				// The job is finished and dequeued once its iterator is exhausted; a job with no
				// placements finishes on the first tick it is reached.
				if (!job.blocks().hasNext()) {
					CelestialTempleState.get(server).finish(job.key());
					jobs.remove(job.key());
				}
			}
			var waiting = PENDING.get(server);
			if (waiting != null) {
				var it = waiting.entrySet().iterator();
				while (it.hasNext()) {
					var e = it.next();
					var item = e.getValue();
					ServerLevel sourceWorld = server.getLevel(item.source());
					var candidate = sourceWorld == null ? null : sourceWorld.getEntity(e.getKey());
					LivingEntity entity = candidate instanceof LivingEntity l ? l : null;
					// The wait ends without a transfer if the entity is gone, dead, riding, a
					// spectator or out of the realm, or after 1200 ticks of overworld game time.
					// An entity that is still found is released.
					if (entity == null || !entity.isAlive() || entity.isPassenger()
							|| entity.isSpectator()
							|| !entity.level().dimension().equals(item.source())
							|| server.overworld().getGameTime() - item.started() > 20 * 60) {
						if (entity != null)
							releaseWaiting(entity);
						it.remove();
						continue;
					}
					CelestialTempleState.Binding binding = CelestialTempleState.get(server)
							.bind(item.key());
					// Motion and fall distance are zeroed every tick to keep the parked entity in
					// place.
					entity.setDeltaMovement(Vec3.ZERO);
					entity.fallDistance = 0.0;
					if (binding.ready()) {
						it.remove();
						// Releasing first restores the recorded flags before the entity is moved
						// into the temple.
						releaseWaiting(entity);
						transfer(world, entity, binding);
					}
				}
			}
			// Release waiting entities that no longer have a pending transfer.
			for (var entity : world.getAllEntities())
				if (entity instanceof LivingEntity living
						&& living.entityTags().contains("celestial_wait")
						&& (waiting == null || !waiting.containsKey(living.getUUID())))
					releaseWaiting(living);
			// The battle tick runs before the ritual tick on every server tick.
			CelestialTempleBattle.tick(server, world);
			CelestialBellRitual.tick(server, world);
			// Players falling out of the realm drop into the overworld from high above.
			for (var player : List.copyOf(world.players())) {
				if (player.isAlive() && player.getY() < -16.0) {
					Vec3 pos = new Vec3(player.getX(), 800.0, player.getZ());
					// Horizontal speed is kept and the entity falls at least 0.1 blocks per tick.
					Vec3 velocity = new Vec3(player.getDeltaMovement().x,
							Math.min(-0.1, player.getDeltaMovement().y), player.getDeltaMovement().z);
					player.fallDistance = 0.0;
					player.teleport(new TeleportTransition(
							server.overworld(), pos, velocity, player.getYRot(), player.getXRot(),
							TeleportTransition.PLACE_PORTAL_TICKET));
					player.setPortalCooldown(80);
				}
			}
		});
	}

	/**
	 * A build job: blocks yields the remaining placements, and a null previous means every
	 * placement is applied unconditionally.
	 */
	private record Job(String key, Iterator<CelestialTempleBuilder.Placement> blocks,
			Map<BlockPos, BlockState> previous, boolean preserveEdits) {
	}
}
