/*
 * Models a gravity-free spike that can hover beside a holder until it is launched, with HELD,
 * HOLDER and OFFSET synced to clients. On the server, each tick splits flight into four
 * quarter-tick substeps, and each substep seeks a target and then moves with collision checks.
 * Charged spikes home through HomingMotion, spread out over the owner's other charged spikes, and
 * can strike a surviving victim again. Uncharged spikes steer within a cone around the caster's
 * aim and are discarded on their first hit. The server discards the spike when its owner dies or
 * is missing, when its lifetime runs out, at unloaded chunks or the world border, and when it hits
 * a block. The client interpolates position or follows the hover point, and keeps a trail of
 * recent frames.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.enchantment.GoheiEnchantments;
import com.syrevel.relics.skill.SeekingSpikeRules;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class SeekingSpikeEntity extends Entity implements TraceableEntity {
	/**
	 * Damage type used to build the DamageSource for each spike hit in moveStep.
	 */
	public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
			SyrevelRelics.id("weeping_spike"));
	private static final EntityDataAccessor<Boolean> HELD = SynchedEntityData
			.defineId(SeekingSpikeEntity.class, EntityDataSerializers.BOOLEAN);
	/**
	 * Entity id of the hover holder; it stays -1 until hoverAt sets it.
	 */
	private static final EntityDataAccessor<Integer> HOLDER = SynchedEntityData
			.defineId(SeekingSpikeEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Vector3fc> OFFSET = SynchedEntityData
			.defineId(SeekingSpikeEntity.class, EntityDataSerializers.VECTOR3);

	/**
	 * Weak keys let entries for casters that no longer exist be collected. The map limits the
	 * launch sound to once every 2 game ticks per caster, across all of that caster's spikes.
	 */
	private static final Map<LivingEntity, Long> LAST_LAUNCH_SOUND = new WeakHashMap<>();

	private int malice;
	/**
	 * Clamped to 0..10, so 14 becomes 10; the value is passed to GoheiEnchantments.spike when
	 * damage is computed.
	 */
	public void setMalice(int level) { this.malice = Math.clamp(level, 0, 10); }

	private EntityReference<LivingEntity> owner;
	private boolean charged;
	/**
	 * Counts launched ticks, not substeps, and is compared against the lifetime, returnAfter and
	 * nextSearch.
	 */
	private int flightTicks;
	/**
	 * aimOrigin and aimDirection are set only by launchContinuous; while aimDirection is zero,
	 * seekContinuous does nothing.
	 */
	private Vec3 aimOrigin = Vec3.ZERO;
	private Vec3 aimDirection = Vec3.ZERO;
	private final SeekingSpikeRules.HitHistory hitTargets = new SeekingSpikeRules.HitHistory();
	/**
	 * Flight tick before which no new target search runs; each search pushes it 4 ticks ahead.
	 */
	private int nextSearch;
	/**
	 * Until flightTicks reaches this value, a charged spike coasts and cannot hit; each hit sets
	 * it to 12 ticks ahead.
	 */
	private int returnAfter;
	private java.util.UUID lastVictim;
	private LivingEntity target;
	private final InterpolationHandler interpolator = new InterpolationHandler(this, 2);
	private final SeekingSpikeRules.HomingMotion homing = new SeekingSpikeRules.HomingMotion();

	@Override
	public InterpolationHandler getInterpolation() {
		return interpolator;
	}

	public record TrailFrame(Vec3 position, float yaw, float pitch) {
	}
	/**
	 * Newest frame first, capped at 84 frames; filled only on the client.
	 */
	private final ArrayDeque<TrailFrame> trail = new ArrayDeque<>();

	public List<TrailFrame> trail() {
		// An immutable copy is returned, so callers cannot alter the deque.
		return List.copyOf(trail);
	}

	public SeekingSpikeEntity(EntityType<? extends SeekingSpikeEntity> type, Level world) {
		super(type, world);
		setNoGravity(true);
	}

	public void configure(LivingEntity caster, boolean charged, boolean held) {
		this.owner = EntityReference.of(caster);
		this.charged = charged;
		// Must run before launch: charged decides speed, lifetime, seek mode, damage and whether
		// victims are recorded.
		entityData.set(HELD, held);
	}

	@Override
	public LivingEntity getOwner() {
		return EntityReference.getLivingEntity(owner, level());
	}

	public void hoverAt(LivingEntity holder, Vec3 offset) {
		entityData.set(HOLDER, holder.getId());
		entityData.set(OFFSET, new Vector3f((float) offset.x, (float) offset.y, (float) offset.z));
		// The spike snaps to its hover spot at once instead of waiting for the next tick.
		setPos(hoverPosition(1f));
		setDeltaMovement(Vec3.ZERO);
	}

	public Vec3 hoverPosition(float partialTick) {
		Entity holder = level().getEntity(entityData.get(HOLDER));
		if (holder == null) {
			return position();
		}
		Vector3fc o = entityData.get(OFFSET);
		// The time passed in lags the current game time by one tick and is smoothed by
		// partialTick.
		var hover = SeekingSpikeRules.hoverOffset(getUUID(), o.x(), o.y(), o.z(), level().getGameTime() + partialTick - 1f);
		return holder.getPosition(partialTick).add(hover.x, hover.y, hover.z);
	}

	public Vec3 hoverCenter(float partialTick) {
		Entity holder = level().getEntity(entityData.get(HOLDER));
		// Only the vertical part of the offset is applied, so this is the point on the holder's
		// axis that the spike hovers around.
		return holder == null ? position() : holder.getPosition(partialTick).add(0, entityData.get(OFFSET).y(), 0);
	}

	public boolean held() {
		return entityData.get(HELD);
	}

	public void launch(Vec3 direction) {
		if (held()) {
			// A held spike is moved to its hover spot before HELD is cleared, so flight starts
			// where it was shown.
			setPos(hoverPosition(1f));
		}
		entityData.set(HELD, false);
		flightTicks = 0;
		setDeltaMovement(direction.normalize().scale(charged ? SeekingSpikeRules.CHARGED_SPEED : SeekingSpikeRules.CONTINUOUS_SPEED));
		updateFacing();
		if (level() instanceof ServerLevel world) {
			LivingEntity caster = getOwner();
			long now = world.getGameTime();
			// The default Long.MIN_VALUE / 2 keeps now minus the default from overflowing, so the
			// first launch always plays the sound; Long.MIN_VALUE itself would wrap to a negative
			// gap.
			if (caster == null || now - LAST_LAUNCH_SOUND.getOrDefault(caster, Long.MIN_VALUE / 2) >= 2L) {
				world.playSound(null, getX(), getY(), getZ(), SoundEvents.BREEZE_SHOOT, SoundSource.PLAYERS, 0.28f, 1.35f);
				if (caster != null) {
					LAST_LAUNCH_SOUND.put(caster, now);
				}
			}
		}
	}

	private void impactSound(ServerLevel world, Vec3 position) {
		var replacement = Blocks.OBSIDIAN.defaultBlockState();
		// Uses the break sound of obsidian's sound type.
		var sound = replacement.getSoundType().getBreakSound();
		world.playSound(null, position.x, position.y, position.z, sound, SoundSource.PLAYERS, 0.65f, 0.9f);
	}

	public void launchContinuous(LivingEntity caster) {
		aimOrigin = caster.getEyePosition();
		aimDirection = caster.getViewVector(1f).normalize();
		// The cast means this may only be called on the server.
		var world = (ServerLevel) level();
		var hit = world.clip(new ClipContext(aimOrigin, aimOrigin.add(aimDirection.scale(SeekingSpikeRules.SEEK_RANGE)),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		// The spike flies toward the first block along the caster's view, or toward the ray's end
		// at SEEK_RANGE.
		var aim = hit.getType() == HitResult.Type.MISS ? aimOrigin.add(aimDirection.scale(SeekingSpikeRules.SEEK_RANGE))
				: hit.getLocation();
		launch(aim.subtract(position()));
		// dt 0 makes seekContinuous only search for a target, without steering; if one is found,
		// the spike is pointed straight at its centre.
		seekContinuous(world, caster, 0);
		if (target != null) {
			setDeltaMovement(target.getBoundingBox().getCenter().subtract(position()).normalize().scale(SeekingSpikeRules.CONTINUOUS_SPEED));
			updateFacing();
		}
	}

	/** Scores how well an entity lies along the launch aim; lower is better, infinite outside the cone. */
	private double aimScore(LivingEntity e) {
		var delta = e.getBoundingBox().getCenter().subtract(aimOrigin);
		double distance = delta.length();
		double along = delta.dot(aimDirection);
		if (distance < 1.0e-6 || distance > SeekingSpikeRules.SEEK_RANGE || along <= 0) {
			return Double.POSITIVE_INFINITY;
		}
		// Entities crossed by the aim ray rank ahead of those merely inside the cone.
		if (e.getBoundingBox().inflate(0.15)
				.clip(aimOrigin, aimOrigin.add(aimDirection.scale(SeekingSpikeRules.SEEK_RANGE))).isPresent()) {
			// Entities crossed by the ray score distance / SEEK_RANGE, which is at most 1.
			return distance / SeekingSpikeRules.SEEK_RANGE;
		}
		double cosine = along / distance;
		// Cone entities score from 2 up to about 6.41, since cos 15 degrees is about 0.966. An
		// entity 10 degrees off-axis at half range scores 2 + 1.52 + 0.5 = 4.02, so every ray hit
		// still ranks ahead of it.
		return cosine >= Math.cos(Math.toRadians(15.0))
				? 2.0 + (1.0 - cosine) * 100.0 + distance / SeekingSpikeRules.SEEK_RANGE
				: Double.POSITIVE_INFINITY;
	}

	private void seekContinuous(ServerLevel world, LivingEntity caster, double dt) {
		// A charged spike, or one not launched through launchContinuous, has a zero aimDirection
		// and skips this method.
		if (aimDirection.lengthSqr() < 0.5) {
			return;
		}
		if (target == null || !valid(target, caster) || !visible(world, target)
				|| distanceToSqr(target) > SeekingSpikeRules.SEEK_RANGE * SeekingSpikeRules.SEEK_RANGE) {
			target = null;
			// Since flightTicks only advances once per tick, the three later substeps of a failed
			// search return here.
			if (flightTicks < nextSearch) {
				return;
			}
			nextSearch = flightTicks + 4;
			// The search is centred on the caster's aim origin, not on the spike. It also needs a
			// clear view from the spike and line of sight from the caster.
			target = world.getEntitiesOfClass(LivingEntity.class, new AABB(aimOrigin, aimOrigin)
					.inflate(SeekingSpikeRules.SEEK_RANGE)).stream()
					.filter(e -> valid(e, caster) && Double.isFinite(aimScore(e)) && visible(world, e) && caster.hasLineOfSight(e))
					.min(Comparator.comparingDouble(this::aimScore)).orElse(null);
		}
		if (target == null || dt <= 0) {
			return;
		}
		var aim = target.getBoundingBox().getCenter().subtract(position());
		if (aim.lengthSqr() < 1.0e-8) {
			return;
		}
		var v = getDeltaMovement();
		var steered = SeekingSpikeRules.steer(new Vector3d(v.x, v.y, v.z),
				new Vector3d(aim.x, aim.y, aim.z), Math.toRadians(24.0) * dt);
		setDeltaMovement(steered.x * SeekingSpikeRules.CONTINUOUS_SPEED, steered.y * SeekingSpikeRules.CONTINUOUS_SPEED, steered.z * SeekingSpikeRules.CONTINUOUS_SPEED);
	}

	private void updateFacing() {
		Vec3 v = getDeltaMovement();
		// atan2(-x, z) matches Minecraft yaw, and pitch is negated so that climbing gives a
		// negative value.
		setYRot((float) Math.toDegrees(Math.atan2(-v.x, v.z)));
		setXRot((float) -Math.toDegrees(Math.atan2(v.y, Math.sqrt(v.x * v.x + v.z * v.z))));
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(HELD, false);
		builder.define(HOLDER, -1);
		builder.define(OFFSET, new Vector3f());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput view) {
		returnAfter = view.getIntOr("ReturnAfter", 0);
		// A missing or unparsable LastVictim leaves lastVictim null through the caught exception.
		try { lastVictim = java.util.UUID.fromString(view.getStringOr("LastVictim", "")); }
		catch (IllegalArgumentException ignored) { lastVictim = null; }
		malice = view.getIntOr("Malice", 0);
		owner = EntityReference.read(view, "Owner");
		charged = view.getBooleanOr("Charged", false);
		entityData.set(HELD, view.getBooleanOr("Held", false));
		flightTicks = view.getIntOr("FlightTicks", 0);
		aimOrigin = new Vec3(view.getDoubleOr("AimX", 0), view.getDoubleOr("AimY", 0), view.getDoubleOr("AimZ", 0));
		aimDirection = new Vec3(view.getDoubleOr("AimDX", 0), view.getDoubleOr("AimDY", 0), view.getDoubleOr("AimDZ", 0));
		hitTargets.load(view.getStringOr("HitTargets", ""));
		if (held()) {
			// A loaded held spike is treated as expired and is discarded on its next tick.
			flightTicks = SeekingSpikeRules.lifetime(charged);
		}
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput view) {
		view.putInt("ReturnAfter", returnAfter);
		// Written only when present; the reader falls back to null when it is absent.
		if (lastVictim != null) view.putString("LastVictim", lastVictim.toString());
		view.putInt("Malice", malice);
		EntityReference.store(owner, view, "Owner");
		view.putBoolean("Charged", charged);
		view.putBoolean("Held", held());
		view.putDouble("AimX", aimOrigin.x);
		view.putDouble("AimY", aimOrigin.y);
		view.putDouble("AimZ", aimOrigin.z);
		view.putDouble("AimDX", aimDirection.x);
		view.putDouble("AimDY", aimDirection.y);
		view.putDouble("AimDZ", aimDirection.z);
		view.putInt("FlightTicks", flightTicks);
		view.putString("HitTargets", hitTargets.save());
	}

	@Override
	public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
		// Returning false means the spike takes no damage.
		return false;
	}

	private boolean valid(LivingEntity e, LivingEntity caster) {
		return e.isAlive() && !e.isSpectator() && e != caster && !caster.isAlliedTo(e)
				&& (charged || !hitTargets.contains(e.getUUID()))
				&& (!(e instanceof Player player) || !player.isCreative())
				&& (!(caster instanceof Player attacker) || !(e instanceof Player victim) || attacker.canHarmPlayer(victim));
	}

	private boolean visible(ServerLevel world, LivingEntity e) {
		// Clear means no block collider lies between the spike and the entity's centre; fluids are
		// ignored.
		return world.clip(new ClipContext(position(), e.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
	}

	private void seek(ServerLevel world, LivingEntity caster, double dt) {
		if (flightTicks < returnAfter) {
			// After a hit, the spike coasts until returnAfter.
			homing.coast();
			return;
		}
		// A live, valid last victim is chased again, and the range and visibility checks below are
		// skipped for it.
		if (lastVictim != null) {
			var previous = world.getEntity(lastVictim);
			if (previous instanceof LivingEntity living && valid(living, caster)) {
				target = living;
			} else {
				lastVictim = null;
			}
		}
		if (target == null || !valid(target, caster)
				|| (lastVictim == null && (distanceToSqr(target) > SeekingSpikeRules.SEEK_RANGE * SeekingSpikeRules.SEEK_RANGE || !visible(world, target)))) {
			target = null;
			if (flightTicks < nextSearch) {
				return;
			}
			nextSearch = flightTicks + 4;
			Map<UUID, Integer> locks = new HashMap<>();
			// Counts how many of the caster's other launched charged spikes within 192 blocks are
			// locked on each entity. targetScore weighs that count with distance, so a volley
			// spreads over several targets.
			for (var other : world.getEntitiesOfClass(SeekingSpikeEntity.class, getBoundingBox().inflate(192.0),
					e -> e != this && !e.isRemoved() && !e.held() && e.charged && e.getOwner() == caster)) {
				if (other.target != null && other.target.isAlive()) {
					locks.merge(other.target.getUUID(), 1, Integer::sum);
				}
			}
			target = world.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(SeekingSpikeRules.SEEK_RANGE)).stream()
					.filter(e -> valid(e, caster) && distanceToSqr(e) <= SeekingSpikeRules.SEEK_RANGE * SeekingSpikeRules.SEEK_RANGE)
					.sorted(Comparator.comparingDouble(e -> SeekingSpikeRules.targetScore(locks.getOrDefault(e.getUUID(), 0), distanceToSqr(e))))
					.filter(e -> visible(world, e)).findFirst().orElse(null);
		}
		if (target != null) {
			var delta = target.getBoundingBox().getCenter().subtract(position());
			double distance = delta.length();
			if (distance < 1.0e-6) {
				return;
			}
			// The lead shrinks near the target: at a distance of 1.5, the second factor is 0.5.
			// The aim then adds 0.4 times the lead times the target's velocity.
			double lead = Math.min(2.0, distance / SeekingSpikeRules.CHARGED_SPEED) * Math.min(1.0, distance / 3.0);
			var aim = delta.add(target.getDeltaMovement().scale(lead * 0.4));
			var v = getDeltaMovement();
			var steered = homing.advance(new Vector3d(v.x, v.y, v.z), new Vector3d(aim.x, aim.y, aim.z), dt);
			setDeltaMovement(steered.x, steered.y, steered.z);
		}
	}

	@Override
	public void tick() {
		super.tick();
		if (level() instanceof ServerLevel world) {
			LivingEntity caster = getOwner();
			// A held spike loaded from save has flightTicks set to its lifetime, so it is
			// discarded here.
			if (caster == null || !caster.isAlive() || flightTicks >= SeekingSpikeRules.lifetime(charged)) {
				discard();
				return;
			}
			// Held spikes neither age nor move on the server.
			if (held()) {
				return;
			}
			flightTicks++;
			// Quarter-tick substeps keep the collision sweep short for fast spikes; once moveStep
			// reports a discard, the loop stops.
			for (int step = 0; step < 4; step++) {
				if (charged) seek(world, caster, 0.25);
				else seekContinuous(world, caster,
						0.25);
				if (!moveStep(world, caster, 0.25)) {
					return;
				}
			}
			updateFacing();
			// Particles appear every other flight tick.
			if (flightTicks % 2 == 0) {
				particles(world, position(), 1);
			}
			return;
		}
		if (held()) {
			// On the client a held spike skips interpolation and places itself at the locally
			// computed hover point.
			interpolator.cancel();
			setPos(hoverPosition(1f));
			trail.clear();
		} else {
			interpolator.interpolate();
		}
		if (held()) {
			trail.clear();
		} else if (trail.isEmpty() || trail.peekFirst().position().distanceToSqr(position()) > 1.0e-4) {
			trail.addFirst(new TrailFrame(position(), getYRot(), getXRot()));
			while (trail.size() > 84) {
				trail.removeLast();
			}
		}
	}

	private boolean moveStep(ServerLevel world, LivingEntity caster, double dt) {
		Vec3 start = position();
		Vec3 end = start.add(getDeltaMovement().scale(dt));
		// The spike is discarded if the step would end in an unloaded chunk or outside the world
		// border.
		if (!world.hasChunkAt(BlockPos.containing(end)) || !world.getWorldBorder().isWithinBounds(BlockPos.containing(end))) {
			discard();
			return false;
		}
		var block = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		Vec3 stop = block.getType() == HitResult.Type.BLOCK ? block.getLocation() : end;
		// Candidates come from the spike's box swept along the path and inflated by 0.2.
		List<LivingEntity> candidates = world.getEntitiesOfClass(LivingEntity.class,
				getBoundingBox().expandTowards(stop.subtract(start)).inflate(0.2));
		// Removes invalid entities, charged spikes still coasting, entities other than a live
		// locked last victim, and entities whose 0.12-inflated box neither contains the start nor
		// meets the segment.
		candidates.removeIf(e -> !valid(e, caster)
				|| (charged && (flightTicks < returnAfter || lastVictim != null && target != null && target.isAlive() && e != target))
				|| (!e.getBoundingBox().inflate(0.12).contains(start)
						&& e.getBoundingBox().inflate(0.12).clip(start, stop).isEmpty()));
		// Strike the entity whose hitbox the path enters first.
		candidates.sort(Comparator.comparingDouble(e -> e.getBoundingBox().inflate(0.12).clip(start, stop).orElse(start).distanceToSqr(start)));
		for (LivingEntity victim : candidates) {
			// An uncharged spike skips a victim when record returns false.
			if (!charged && !hitTargets.record(victim.getUUID())) continue;
			impactSound(world, victim.getBoundingBox().getCenter());
			var source = new DamageSource(world.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DAMAGE), this, caster);
			if (victim.hurtServer(world, source, GoheiEnchantments.spike(malice, victim.getMaxHealth(), charged))) {
				// Wither at amplifier 1 (Wither II) is applied only when the damage actually
				// landed.
				victim.addEffect(new MobEffectInstance(MobEffects.WITHER, SeekingSpikeRules.witherTicks(charged), 1), caster);
			}
			// A charged spike locks onto a surviving victim, coasts 12 ticks, and may search again
			// immediately once the coast ends.
			target = charged && victim.isAlive() ? victim : null;
			lastVictim = target == null ? null : target.getUUID();
			returnAfter = flightTicks + 12;
			nextSearch = 0;
			if (!charged) {
				// An uncharged spike is spent on its first hit.
				setPos(stop);
				discard();
				return false;
			}
			// A charged spike strikes at most one entity per substep.
			break;
		}
		setPos(stop);
		if (block.getType() == HitResult.Type.BLOCK) {
			impactSound(world, stop);
			discard();
			return false;
		}
		return true;
	}

	public static void particles(ServerLevel world, Vec3 pos, int count) {
		// Two dust colours are emitted at the same point, each with count particles.
		world.sendParticles(new DustParticleOptions(0xA63DFF, 0.65f), pos.x, pos.y, pos.z, count, 0.12, 0.12, 0.12, 0.01);
		world.sendParticles(new DustParticleOptions(0x100B16, 0.6f), pos.x, pos.y, pos.z, count, 0.12, 0.12, 0.12, 0.01);
	}
}
