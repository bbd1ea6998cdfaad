/*
 * Finds the nearest sky altar structure position within RANGE blocks of an origin, spreading the
 * work over level ticks with a 2 ms budget per tick. Each level gets a State that holds candidate
 * lists per 256-block cell, a cache of checked chunks, and pending probes. Callers queue a Search
 * through request. Each tick first drains finished probes, then runs inspect for each queued
 * search, then prewarms around players when idle. inspect walks candidate chunks nearest first,
 * answers from the cache and starts probes for unknown chunks. A probe runs a terrain check
 * off-thread, then requests the chunk up to STRUCTURE_STARTS and caches the structure target it
 * finds.
 */
package com.syrevel.relics.worldgen;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.mixin.SkyAltarChunkFutureAccessor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ChunkResult;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Util;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

public final class SkyAltarLocator {
	public static final int RANGE = 8192;
	/**
	 * WARM_RANGE is 4096 blocks, half of RANGE, so idle prewarming covers a smaller area than a
	 * real search.
	 */
	private static final int WARM_RANGE = 128 * 32;
	private static final int CELL_SIZE = 256;
	/**
	 * This is half the diagonal of a cell, ceil(hypot(128, 128)) = 182: the farthest any block of
	 * a cell can lie from the cell's center.
	 */
	private static final int CELL_PADDING = (int) Math.ceil(Math.hypot(CELL_SIZE / 2, CELL_SIZE / 2));
	private static final int MAX_PROBES = 16;
	private static final int MAX_CHUNK_REQUESTS = 4;
	/**
	 * Weak keys let an unloaded level's state be collected, and SERVER_STOPPED also clears the
	 * states of the stopping server.
	 */
	private static final Map<ServerLevel, State> STATES = new WeakHashMap<>();

	private record Cell(int x, int z) {
		static Cell at(BlockPos position) {
			return new Cell(Math.floorDiv(position.getX(), CELL_SIZE),
				Math.floorDiv(position.getZ(), CELL_SIZE));
		}
		BlockPos center() {
			return new BlockPos(x * CELL_SIZE + CELL_SIZE / 2, 0, z * CELL_SIZE + CELL_SIZE / 2);
		}
	}
	private record Candidate(ChunkPos chunk, double distanceToCenter) {}
	/**
	 * deadline is a game time; done receives the target, or null when the search expires, stops
	 * being valid, or finds nothing in range.
	 */
	private record Search(BlockPos origin, BooleanSupplier valid, Consumer<BlockPos> done, long deadline) {}
	/**
	 * complete means the answer is final, and target may then be null, meaning no altar lies
	 * within the range.
	 */
	private record Match(BlockPos target, boolean complete) {}

	private static final class Probe {
		// Off-thread terrain check; the chunk request is only made once it passes.
		final CompletableFuture<Boolean> terrain;
		/**
		 * This stays null until the terrain check passes and a request slot is free; once set, the
		 * probe counts as an active chunk request against MAX_CHUNK_REQUESTS.
		 */
		CompletableFuture<ChunkResult<ChunkAccess>> chunk;
		Probe(CompletableFuture<Boolean> terrain) {
			this.terrain = terrain;
		}
	}

	private record Generation(Holder.Reference<Structure> structure,
		ChunkGenerator generator,
		RandomState random,
		LevelHeightAccessor height,
		ChunkGeneratorStructureState placementState,
		List<RandomSpreadStructurePlacement> placements) {
		/**
		 * Captures the structure and generator objects once so background threads can reuse them.
		 * Only random-spread placements are kept, so other placement kinds are never searched.
		 * Throws if sky_altar is missing from the structure registry.
		 */
		static Generation capture(ServerLevel level) {
			var structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
				.getOrThrow(ResourceKey.create(Registries.STRUCTURE,
					SyrevelRelics.id("sky_altar")));
			var source = level.getChunkSource();
			var state = source.getGeneratorState();
			var placements = state.getPlacementsForStructure(structure).stream()
				.filter(RandomSpreadStructurePlacement.class::isInstance)
				.map(RandomSpreadStructurePlacement.class::cast).toList();
			return new Generation(structure, source.getGenerator(), source.randomState(),
				LevelHeightAccessor.create(level.getMinY(), level.getHeight()), state, placements);
		}
		List<Candidate> candidates(Cell cell) {
			// Padding covers every origin inside the cell, not just its center.
			var center = cell.center();
			int centerChunkX = center.getX() >> 4;
			int centerChunkZ = center.getZ() >> 4;
			int radius = RANGE + CELL_PADDING;
			var candidates = new HashSet<ChunkPos>();
			for (var placement : placements) {
				int spacing = placement.spacing();
				// Gives the number of placement regions to scan in each direction, plus one. For
				// example, with spacing 32 and radius 8374: 8374/16/32 + 1 = 17, so a 35 by 35
				// grid of regions.
				int regionRadius = radius / 16 / spacing + 1;
				for (int ox = -regionRadius; ox <= regionRadius; ox++) {
					for (int oz = -regionRadius; oz <= regionRadius; oz++) {
						var potential = placement.getPotentialStructureChunk(
							placementState.getLevelSeed(), centerChunkX + ox * spacing,
							centerChunkZ + oz * spacing);
						// Keeps only potential chunks inside the padded radius that the placement
						// still accepts; the set drops duplicates produced by overlapping
						// placements.
						if (distanceSquared(center, potential) <= (long) radius * radius
							&& placement.isStructureChunk(placementState, potential.x(),
							potential.z())) candidates.add(potential);
					}
				}
			}
			// Sorted by distance to the cell center, nearest first.
			return candidates.stream()
				.map(chunk -> new Candidate(chunk,
					Math.sqrt(distanceSquared(center, chunk))))
				.sorted(Comparator.comparingDouble(Candidate::distanceToCenter)).toList();
		}
		/**
		 * Runs on a background thread and is true when SkyAltarStructure.findSite finds a site at
		 * this chunk, with biomes limited to the structure's own list.
		 */
		boolean canGenerate(ChunkPos position) {
			return SkyAltarStructure.findSite(generator, generator.getBiomeSource(), height,
				random, position, structure.value().biomes()::contains).isPresent();
		}
	}

	private static final class State {
		final Generation generation;
		/**
		 * Keeps up to 8 recent cell windows; an evicted window is recomputed the next time it is
		 * needed.
		 */
		final Map<Cell, CompletableFuture<List<Candidate>>> windows = lru(8);
		/**
		 * Caches up to 8192 chunk results: a present value is the altar target, and an empty one
		 * means no altar in that chunk.
		 */
		final Map<ChunkPos, Optional<BlockPos>> checked = lru(8192);
		/**
		 * This map is insertion-ordered and not bounded by lru; inspect keeps its size within
		 * MAX_PROBES.
		 */
		final Map<ChunkPos, Probe> pending = new LinkedHashMap<>();
		final ArrayDeque<Search> searches = new ArrayDeque<>();
		BlockPos warmOrigin;
		long nextWarmTick;
		int nextWarmPlayer;
		State(ServerLevel level) {
			this.generation = Generation.capture(level);
		}
		/**
		 * With ensure set, starts the cell's candidate computation on the background executor if
		 * it is absent. Either way, returns null until the computation finishes, so callers retry
		 * on a later tick. A failed computation is removed so that the next ensuring call restarts
		 * it.
		 */
		List<Candidate> candidates(BlockPos origin, boolean ensure) {
			var cell = Cell.at(origin);
			var future = ensure
				? windows.computeIfAbsent(cell, c -> CompletableFuture.supplyAsync(
				() -> generation.candidates(c),
				Util.backgroundExecutor().forName("sky altar candidates")))
				: windows.get(cell);
			if (future == null || !future.isDone()) return null;
			if (future.isCompletedExceptionally()) {
				windows.remove(cell);
				return null;
			}
			return future.getNow(null);
		}
	}

	/**
	 * Uses an access-ordered LinkedHashMap that drops the least recently used entry as soon as the
	 * size exceeds capacity.
	 */
	private static <K, V> Map<K, V> lru(int capacity) {
		return new LinkedHashMap<>(16, 0.75F, true) {
			@Override protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > capacity;
			}
		};
	}

	/**
	 * Answers only from data already computed: ensure false schedules no candidate work and limit
	 * 0 starts no probes. Returns null both when nothing is known yet and when the final answer is
	 * that no altar lies in range.
	 */
	public static BlockPos cachedTarget(ServerLevel level, BlockPos origin) {
		var state = STATES.get(level);
		if (state == null || state.checked.isEmpty()) return null;
		var candidates = state.candidates(origin, false);
		if (candidates == null) return null;
		var match = inspect(level, state, origin, RANGE, candidates, 0);
		return match.complete ? match.target : null;
	}

	// Queues a search that is worked on during level ticks; false when the queue is full.
	public static boolean request(ServerLevel level, BlockPos origin, BooleanSupplier stillValid,
		Consumer<BlockPos> onComplete) {
		var state = STATES.computeIfAbsent(level, State::new);
		// Each level allows at most 8 queued searches, and each search expires 1,200 game ticks
		// after it is requested.
		if (state.searches.size() >= 8) return false;
		state.searches.addLast(new Search(origin.immutable(), stillValid, onComplete,
			level.getGameTime() + 1_200));
		return true;
	}

	public static void initialize() {
		ServerLifecycleEvents.SERVER_STOPPED.register(server ->
			STATES.keySet().removeIf(level -> level.getServer() == server));
		ServerTickEvents.END_LEVEL_TICK.register(SkyAltarLocator::tick);
	}

	/**
	 * A level gets a state here only if it is the overworld and has players present, whereas
	 * request creates one for any level.
	 */
	private static void tick(ServerLevel level) {
		var state = STATES.get(level);
		if (state == null) {
			if (!level.dimension().equals(Level.OVERWORLD) || level.players().isEmpty()) return;
			state = STATES.computeIfAbsent(level, State::new);
		}
		long deadline = System.nanoTime() + 2_000_000L;
		pollProbes(level, state, deadline);
		// Unresolved work remains queued, so later requests are not starved.
		for (int searched = state.searches.size();
			searched > 0 && System.nanoTime() < deadline; searched--) {
			var search = state.searches.removeFirst();
			if (!search.valid.getAsBoolean() || level.getGameTime() >= search.deadline) {
				search.done.accept(null);
				continue;
			}
			var candidates = state.candidates(search.origin, true);
			if (candidates == null) {
				state.searches.addLast(search);
				continue;
			}
			// A search may start up to 8 new probes per tick; an incomplete match puts it back in
			// the queue to continue next tick.
			var match = inspect(level, state, search.origin, RANGE, candidates, 8);
			if (match.complete) {
				search.done.accept(match.target);
			} else {
				state.searches.addLast(search);
			}
		}
		// Prewarming uses leftover budget only, and only when no search is waiting.
		if (System.nanoTime() < deadline && state.searches.isEmpty()
			&& level.dimension().equals(Level.OVERWORLD)) {
			prewarm(level, state);
		}
	}

	private static void prewarm(ServerLevel level, State state) {
		var players = level.players();
		if (players.isEmpty()) {
			state.warmOrigin = null;
			return;
		}
		long now = level.getGameTime();
		if (now >= state.nextWarmTick) {
			// Picks one player per 20 ticks in rotation; floorMod keeps the index in range even
			// after the counter overflows to negative.
			int index = Math.floorMod(state.nextWarmPlayer++, players.size());
			state.warmOrigin = players.get(index).blockPosition();
			state.nextWarmTick = now + 20L;
		}
		if (state.warmOrigin == null) return;
		var candidates = state.candidates(state.warmOrigin, true);
		if (candidates != null) {
			var match = inspect(level, state, state.warmOrigin, WARM_RANGE, candidates, 4);
			// Clearing the origin stops prewarm work until the next 20-tick refresh picks a
			// player.
			if (match.complete) state.warmOrigin = null;
		}
	}

	private static Match inspect(ServerLevel level, State state, BlockPos origin, int range,
		List<Candidate> candidates, int limit) {
		long limitSquared = (long) range * range;
		// Starting one above the limit lets any in-range match replace it.
		long bestSquared = limitSquared + 1;
		long nearestUnknown = Long.MAX_VALUE;
		BlockPos best = null;
		int remainingProbeSlots = Math.min(limit, MAX_PROBES - state.pending.size());
		var probes = remainingProbeSlots > 0
			? new ArrayList<ChunkPos>(remainingProbeSlots) : List.<ChunkPos>of();
		double maxDistance = range + (double) CELL_PADDING;
		var border = level.getWorldBorder();
		for (var candidate : candidates) {
			// Candidates are sorted by distance to the cell center, and the origin lies within
			// CELL_PADDING of that center. So once a candidate is beyond range plus padding, no
			// later one can be in range; with range 8192 the scan stops past 8374.
			if (candidate.distanceToCenter > maxDistance) break;
			var chunk = candidate.chunk;
			long distance = distanceSquared(origin, chunk);
			// A candidate that ties the current best is skipped, so the earlier of two equally
			// distant matches in candidate order stays.
			if (distance > limitSquared || distance >= bestSquared
				|| !border.isWithinBounds(chunk.getMiddleBlockX(),
				chunk.getMiddleBlockZ())) continue;
			var cached = state.checked.get(chunk);
			if (cached == null) {
				nearestUnknown = Math.min(nearestUnknown, distance);
				if (probes.size() < remainingProbeSlots && !state.pending.containsKey(chunk)) {
					probes.add(chunk);
				}
			} else if (cached.isPresent()) {
				best = cached.get();
				bestSquared = distance;
				// Tightening maxDistance ends the scan once remaining candidates are too far to
				// beat this match.
				maxDistance = Math.sqrt(bestSquared) + CELL_PADDING;
			}
		}
		// Complete once no unchecked candidate could be closer than the best match.
		if (nearestUnknown >= bestSquared) return new Match(best, true);
		for (var chunk : probes) {
			// Probes collected before a closer match turned up are dropped here.
			if (distanceSquared(origin, chunk) < bestSquared) startProbe(level, state, chunk);
		}
		return new Match(null, false);
	}

	private static void startProbe(ServerLevel level, State state, ChunkPos position) {
		// A chunk that is already loaded is read directly and cached, skipping both the terrain
		// check and the chunk request.
		var loaded = level.getChunkSource().getChunkNow(position.x(), position.z());
		if (loaded != null) {
			state.checked.put(position, Optional.ofNullable(targetFrom(loaded,
				state.generation.structure.value())));
			return;
		}
		var generation = state.generation;
		var terrain = CompletableFuture.supplyAsync(
			() -> generation.canGenerate(position),
			Util.backgroundExecutor().forName("sky altar terrain"));
		state.pending.put(position, new Probe(terrain));
	}

	/**
	 * Allows at most 2 new chunk requests per tick and 4 active ones in total, visiting probes in
	 * insertion order until the deadline.
	 */
	private static void pollProbes(ServerLevel level, State state, long deadline) {
		int activeChunks = 0;
		for (var probe : state.pending.values()) if (probe.chunk != null) activeChunks++;
		int startableChunks = Math.min(2, MAX_CHUNK_REQUESTS - activeChunks);
		var iterator = state.pending.entrySet().iterator();
		while (iterator.hasNext() && System.nanoTime() < deadline) {
			var entry = iterator.next();
			var position = entry.getKey();
			var probe = entry.getValue();
			if (probe.chunk != null) {
				if (!probe.chunk.isDone()) continue;
				// A failed or empty chunk result caches nothing, so a later inspect probes that
				// chunk again.
				if (!probe.chunk.isCompletedExceptionally()) {
					var result = probe.chunk.getNow(null);
					var chunk = result == null ? null : result.orElse(null);
					if (chunk != null) {
						state.checked.put(position, Optional.ofNullable(targetFrom(chunk,
							state.generation.structure.value())));
					}
				}
				iterator.remove();
				continue;
			}
			if (!probe.terrain.isDone()) continue;
			// A failed terrain check caches nothing, while a false result caches "no altar" so the
			// chunk is not probed again while it stays cached.
			if (probe.terrain.isCompletedExceptionally()) {
				iterator.remove();
			} else if (!probe.terrain.getNow(false)) {
				state.checked.put(position, Optional.empty());
				iterator.remove();
			} else if (startableChunks > 0) {
				probe.chunk = ((SkyAltarChunkFutureAccessor) level.getChunkSource())
					.divinity$requestChunk(position.x(), position.z(),
						ChunkStatus.STRUCTURE_STARTS, true);
				startableChunks--;
			}
		}
	}

	private static BlockPos targetFrom(ChunkAccess chunk, Structure structure) {
		var start = chunk.getStartForStructure(structure);
		if (start == null || !start.isValid()) return null;
		// The target is the first piece's bounding-box center horizontally, 8 blocks below the
		// box's top.
		var box = start.getPieces().getFirst().getBoundingBox();
		return new BlockPos(box.getCenter().getX(), box.maxY() - 8, box.getCenter().getZ());
	}

	/**
	 * Measures horizontal distance only; long arithmetic keeps squared distances beyond about
	 * 46,341 blocks from overflowing int.
	 */
	private static long distanceSquared(BlockPos origin, ChunkPos chunk) {
		long dx = (long) chunk.getMiddleBlockX() - origin.getX();
		long dz = (long) chunk.getMiddleBlockZ() - origin.getZ();
		return dx * dx + dz * dz;
	}

	private SkyAltarLocator() {}
}
