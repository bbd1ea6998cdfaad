/*
 * Keeps client-side records of slam fields, keyed by owner and seed, and on each client tick turns
 * the nearest fields' debris plans into block particles placed on real terrain. add registers a
 * field and end stamps its release time. tick drops fields that have faded out, takes up to three
 * nearest fields within 40 blocks, splits the particle and ground-probe budgets among them and
 * asks HisouDebrisRules.plan for spawns. surface resolves each spawn to a ground block through a
 * per-field column cache before spending a probe. All state is static and is cleared when the
 * level changes or the client disconnects.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.skill.HisouSlamRules;
import com.syrevel.relics.skill.HisouTerrainProbe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Client-only impact dust and broken terrain for slam fields. */
public final class HisouFissureDebris {
	private record Key(int owner, long seed) {
	}

	private record Column(int x, int z, int floor) {
	}

	private record Cell(int x, int z) {
	}

	private record Surface(Vec3 hit, BlockPos block, BlockState state, boolean full) {
	}

	private record Texture(BlockParticleOption burst, BlockParticleOption light) {
	}

	/**
	 * Up to 12 fields are stored, but only VISIBLE_FIELDS of them emit particles on a tick.
	 */
	private static final int MAX_FIELDS = 12;
	private static final int VISIBLE_FIELDS = HisouDebrisRules.MAX_FIELDS;
	private static final int GLOBAL_BUDGET = HisouDebrisRules.GLOBAL_BUDGET;
	private static final double VISIBLE_DISTANCE_SQUARED = 40 * 40;
	private static final double LINGER_TICKS = HisouSlamRules.FADE_TICKS;
	private static final int GROUND_PROBE_BUDGET = HisouDebrisRules.GROUND_PROBES;
	private static final int CONTACT_CELL_RADIUS = 3;
	private static final int ANCHOR_LIMIT = 768;
	private static final int CACHE_LIMIT = 512;
	private static final int STATE_LIMIT = 256;
	/**
	 * Insertion order lets add evict the oldest registered field first.
	 */
	private static final Map<Key, Field> FIELDS = new LinkedHashMap<>();
	/**
	 * Keyed by block-state identity; whole-map clears keep it at no more than STATE_LIMIT entries.
	 */
	private static final Map<BlockState, Texture> TEXTURES = new IdentityHashMap<>();
	private static ClientLevel world;
	/**
	 * Holds the last game time processed; Long.MIN_VALUE means none yet.
	 */
	private static long frameTime = Long.MIN_VALUE;

	private static final class Field {
		final long seed;
		final Vec3 center;
		final double start;
		final List<HisouDebrisRules.Anchor> seedAnchors;
		final Map<Cell, HisouDebrisRules.Anchor> contacts = new HashMap<>();
		/**
		 * The access-ordered map (third argument true) iterates from the least recently used
		 * column, and that column is evicted first.
		 */
		final Map<Column, Surface> surfaces = new LinkedHashMap<>(128, 0.75F, true);
		/**
		 * A negative value means the field has not been released.
		 */
		double end = -1;

		Field(long seed, Vec3 center, double start, List<HisouDebrisRules.Anchor> anchors) {
			this.seed = seed;
			this.center = center;
			this.start = start;
			ArrayList<HisouDebrisRules.Anchor> shuffled = new ArrayList<>(anchors);
			// Shuffling with Random(seed) fixes which anchors survive the ANCHOR_LIMIT cut, so the
			// plan stays stable across ticks.
			Collections.shuffle(shuffled, new Random(seed));
			if (shuffled.size() > ANCHOR_LIMIT) {
				shuffled.subList(ANCHOR_LIMIT, shuffled.size()).clear();
			}
			seedAnchors = List.copyOf(shuffled);
			// Contacts are built from the full anchor list, not the capped one, and keep the
			// widest anchor in each block cell.
			for (HisouDebrisRules.Anchor anchor : anchors) {
				Cell cell = new Cell((int) Math.floor(center.x + anchor.x()), (int) Math.floor(center.z + anchor.z()));
				HisouDebrisRules.Anchor prior = contacts.get(cell);
				if (prior == null || anchor.width() > prior.width()) {
					contacts.put(cell, anchor);
				}
			}
		}

		/**
		 * Searches the 7x7 cells around the point and returns the height of the nearest contact
		 * anchor, or 0 when none is found.
		 */
		double contactFloor(double x, double z) {
			int cellX = (int) Math.floor(center.x + x);
			int cellZ = (int) Math.floor(center.z + z);
			double best = Double.POSITIVE_INFINITY;
			double floor = 0;
			for (int dx = -CONTACT_CELL_RADIUS; dx <= CONTACT_CELL_RADIUS; dx++) {
				for (int dz = -CONTACT_CELL_RADIUS; dz <= CONTACT_CELL_RADIUS; dz++) {
					HisouDebrisRules.Anchor anchor = contacts.get(new Cell(cellX + dx, cellZ + dz));
					if (anchor == null) {
						continue;
					}
					double distance = (anchor.x() - x) * (anchor.x() - x) + (anchor.z() - z) * (anchor.z() - z);
					if (distance < best) {
						best = distance;
						floor = anchor.y();
					}
				}
			}
			return floor;
		}
	}

	/**
	 * Must be called once during client setup so that tick and the disconnect reset are hooked.
	 */
	public static void initialize() {
		ClientTickEvents.END_CLIENT_TICK.register(HisouFissureDebris::tick);
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
	}

	private static void clear() {
		FIELDS.clear();
		TEXTURES.clear();
		world = null;
		frameTime = Long.MIN_VALUE;
	}

	/**
	 * Any change of level, including to null, wipes fields and caches because they describe the
	 * old level.
	 */
	private static void sync(ClientLevel level) {
		if (world != level) {
			clear();
			world = level;
		}
	}

	static void add(int owner, long seed, Vec3 center, double start, List<HisouDebrisRules.Anchor> anchors) {
		ClientLevel level = Minecraft.getInstance().level;
		sync(level);
		if (level == null) {
			return;
		}
		Key key = new Key(owner, seed);
		// A repeated add keeps the first field's start and anchors.
		if (FIELDS.containsKey(key)) {
			return;
		}
		if (FIELDS.size() >= MAX_FIELDS) {
			FIELDS.remove(FIELDS.keySet().iterator().next());
		}
		FIELDS.put(key, new Field(seed, center, start, anchors));
	}

	static void end(int owner, long seed, double time) {
		Field field = FIELDS.get(new Key(owner, seed));
		// Only the first release time is kept; later end calls are ignored.
		if (field != null && field.end < 0) {
			field.end = time;
		}
	}

	private static void tick(Minecraft minecraft) {
		sync(minecraft.level);
		if (world == null || minecraft.player == null || minecraft.isPaused()) {
			return;
		}
		long gameTime = world.getGameTime();
		// Each game tick is processed at most once, even if the client tick fires again without
		// the game time moving.
		if (gameTime == frameTime) {
			return;
		}
		frameTime = gameTime;
		FIELDS.values().removeIf(field -> field.end >= 0 && gameTime - field.end >= LINGER_TICKS);

		Vec3 origin = minecraft.getCameraEntity() == null ? minecraft.player.position() : minecraft.getCameraEntity().position();
		List<Field> visible = FIELDS.values().stream()
				.filter(field -> origin.distanceToSqr(field.center) < VISIBLE_DISTANCE_SQUARED)
				.sorted(Comparator.comparingDouble(field -> origin.distanceToSqr(field.center)))
				.limit(VISIBLE_FIELDS)
				.toList();
		// Example: three visible fields each get 160 / 3 = 53 spawns.
		int baseBudget = GLOBAL_BUDGET / Math.max(1, visible.size());
		int probeBudget = GROUND_PROBE_BUDGET;
		for (int fieldIndex = 0; fieldIndex < visible.size(); fieldIndex++) {
			Field field = visible.get(fieldIndex);
			// The remaining probes are split by ceiling division among the fields still to come,
			// and unspent probes roll forward. From 48 probes and three fields, the first gets 16;
			// if it uses 10, the second gets ceil(38 / 2) = 19.
			int fieldProbeBudget = (probeBudget + visible.size() - fieldIndex - 1) / (visible.size() - fieldIndex);
			// The one-element array lets surface decrement the count in place.
			int[] remainingProbes = { fieldProbeBudget };
			// After release, age stops at the release time while releasedAge keeps growing.
			double elapsed = (field.end < 0 ? gameTime : field.end) - field.start;
			double releasedAge = field.end < 0 ? -1 : Math.max(0, gameTime - field.end);
			double cameraDistance = origin.distanceTo(field.center);
			for (HisouDebrisRules.Spawn piece : HisouDebrisRules.plan(
					field.seed,
					gameTime,
					elapsed,
					releasedAge,
					cameraDistance,
					baseBudget,
					field.seedAnchors)) {
				Surface surface = surface(minecraft, field, piece, remainingProbes);
				if (surface == null) {
					continue;
				}
				// When the texture cache is full and a new state arrives, the whole cache is
				// dropped rather than one entry.
				if (TEXTURES.size() >= STATE_LIMIT && !TEXTURES.containsKey(surface.state())) {
					TEXTURES.clear();
				}
				Texture texture = TEXTURES.computeIfAbsent(surface.state(), state -> new Texture(
						new BlockParticleOption(ParticleTypes.DUST_PILLAR, state),
						new BlockParticleOption(ParticleTypes.BLOCK, state)));
				// Plume pieces use the dust-pillar particle and the rest plain block particles,
				// lifted 0.025 above the hit.
				world.addParticle(piece.plume() ? texture.burst() : texture.light(),
						field.center.x + piece.x(),
						surface.hit().y + 0.025,
						field.center.z + piece.z(),
						piece.vx(),
						piece.vy(),
						piece.vz());
			}
			// Only the probes actually used come out of the shared budget.
			probeBudget -= fieldProbeBudget - remainingProbes[0];
		}
	}

	private static Surface surface(
			Minecraft minecraft,
			Field field,
			HisouDebrisRules.Spawn piece,
			int[] groundProbeBudget) {
		double worldX = field.center.x + piece.x();
		double worldZ = field.center.z + piece.z();
		// Crack pieces start the probe at their anchor's height, and other pieces at the nearest
		// contact anchor's height.
		double floor = field.center.y + (piece.kind() == HisouDebrisRules.Kind.CRACK
				? piece.reference()
				: field.contactFloor(piece.x(), piece.z()));
		Column column = new Column((int) Math.floor(worldX), (int) Math.floor(worldZ), (int) Math.floor(floor));
		Surface cached = field.surfaces.get(column);
		if (cached != null) {
			// A cached hit is reused when its block covers the whole cell footprint or lies within
			// 0.075 of this spawn, and only while that block is loaded and unchanged.
			boolean sameSurface = cached.full()
					|| Math.abs(cached.hit().x - worldX) < 0.075 && Math.abs(cached.hit().z - worldZ) < 0.075;
			if (sameSurface
					&& world.hasChunkAt(cached.block())
					&& world.getBlockState(cached.block()) == cached.state()) {
				return cached;
			}
		}
		// Once the probes are used up, spawns without a cache hit are skipped for this tick.
		if (groundProbeBudget[0] <= 0) {
			return null;
		}
		groundProbeBudget[0]--;
		BlockHitResult hit = HisouTerrainProbe.groundHit(world, minecraft.player, field.center, worldX, worldZ, floor);
		if (hit == null) {
			return null;
		}
		BlockPos pos = hit.getBlockPos();
		BlockState state = world.getBlockState(pos);
		if (state.isAir() || state.getRenderShape() == RenderShape.INVISIBLE) {
			return null;
		}
		var shape = state.getCollisionShape(world, pos).toAabbs();
		// A single collision box spanning the cell in x and z marks a full surface, which any
		// point in the column may reuse.
		boolean full = shape.size() == 1
				&& shape.get(0).minX <= 0.001 && shape.get(0).maxX >= 0.999
				&& shape.get(0).minZ <= 0.001 && shape.get(0).maxZ >= 0.999;
		Surface result = new Surface(hit.getLocation(), pos.immutable(), state, full);
		if (field.surfaces.size() >= CACHE_LIMIT && !field.surfaces.containsKey(column)) {
			field.surfaces.remove(field.surfaces.keySet().iterator().next());
		}
		field.surfaces.put(column, result);
		return result;
	}

	private HisouFissureDebris() {
	}
}
