/*
 * Fires a short-lived cone of scarlet pellets from a muzzle point and deals damage along each
 * pellet's path on the server. configure stores the caster's rotation, a row index and the spawn
 * game time in synced data, so client and server derive the same pellet directions and age. Each
 * server tick sweeps from the distance reached at the last processed age to the current one. It
 * gathers candidates once from the union of all pellet segments, then tests each pellet's segment
 * against that shared list. The entity discards itself when expired or when the caster is gone,
 * dead, spectating or in another level, and a loaded copy is removed at once.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.skill.HisouScarletRules;
import com.syrevel.relics.skill.HisouSwordQiRules;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Synchronised scarlet cone.
 */
public final class HisouScarletWaveEntity extends Entity implements TraceableEntity {
	public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(
			Registries.DAMAGE_TYPE, SyrevelRelics.id("hisou_scarlet_stream"));
	/**
	 * Caster yaw and pitch at firing; together with ROW they determine the pellet directions
	 * returned by directions().
	 */
	private static final EntityDataAccessor<Float> YAW = SynchedEntityData.defineId(
			HisouScarletWaveEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> PITCH = SynchedEntityData.defineId(
			HisouScarletWaveEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Integer> ROW = SynchedEntityData.defineId(
			HisouScarletWaveEntity.class, EntityDataSerializers.INT);
	/**
	 * Game time when configure ran; the default of -1 marks an unconfigured wave, for which age()
	 * reports 18 ticks.
	 */
	private static final EntityDataAccessor<Long> BORN = SynchedEntityData.defineId(
			HisouScarletWaveEntity.class, EntityDataSerializers.LONG);
	/**
	 * Entity id of the caster, readable through casterId(); the server tick resolves the caster
	 * through owner instead.
	 */
	private static final EntityDataAccessor<Integer> CASTER_ID = SynchedEntityData.defineId(
			HisouScarletWaveEntity.class, EntityDataSerializers.INT);

	private EntityReference<LivingEntity> owner;
	/**
	 * Cached direction list, rebuilt only when the synced yaw, pitch or row differs from the
	 * cached values; NaN never compares equal, so the first call always computes.
	 */
	private List<Vec3> directions = List.of();
	private float cachedYaw = Float.NaN;
	private float cachedPitch = Float.NaN;
	private int cachedRow = -1;
	/**
	 * Last age whose segment was swept; starting at -1 makes the first sweep begin at distance(0).
	 */
	private int lastAge = -1;
	/**
	 * One contact tracker per pellet index, so a receiver recorded by one pellet can still be
	 * struck by another pellet in the same tick.
	 */
	private final HisouSwordQiRules.TickContacts[] contacts = new HisouSwordQiRules.TickContacts[HisouScarletRules.PELLETS];

	public HisouScarletWaveEntity(EntityType<? extends HisouScarletWaveEntity> type, Level level) {
		super(type, level);
		setNoGravity(true);
		noPhysics = true;
		// Array slots start null, so every tracker must exist before tick indexes into it.
		for (int index = 0; index < contacts.length; index++) contacts[index] = new HisouSwordQiRules.TickContacts();
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder data) {
		data.define(YAW, 0F).define(PITCH, 0F).define(ROW, 0).define(BORN, -1L);
		data.define(CASTER_ID, -1);
	}

	/**
	 * Sets the muzzle position and the firing data on the server. The caster's rotation is copied
	 * once, so the cone keeps its firing direction even as the caster turns.
	 */
	public void configure(ServerPlayer caster, Vec3 muzzle, int row) {
		owner = EntityReference.of(caster);
		setPos(muzzle);
		entityData.set(CASTER_ID, caster.getId());
		entityData.set(YAW, caster.getYRot());
		entityData.set(PITCH, caster.getXRot());
		entityData.set(ROW, row);
		entityData.set(BORN, level().getGameTime());
	}

	@Override
	public LivingEntity getOwner() {
		return EntityReference.getLivingEntity(owner, level());
	}

	public int row() {
		return entityData.get(ROW);
	}

	public int casterId() {
		return entityData.get(CASTER_ID);
	}

	/**
	 * Ticks since BORN plus the partial tick, floored at 0. For example, born at 100 with game
	 * time 105 and partial 0.25 gives 5.25.
	 */
	public double age(float partial) {
		long born = entityData.get(BORN);
		return born < 0L ? 18.0 : Math.max(0F, level().getGameTime() - born + partial);
	}

	public List<Vec3> directions() {
		float yaw = entityData.get(YAW);
		float pitch = entityData.get(PITCH);
		int nextRow = row();
		if (cachedYaw != yaw || cachedPitch != pitch || cachedRow != nextRow) {
			directions = HisouScarletRules.directions(yaw, pitch, nextRow);
			cachedYaw = yaw;
			cachedPitch = pitch;
			cachedRow = nextRow;
		}
		return directions;
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		return false;
	}

	/**
	 * Renders within 128 blocks; the comparison uses the squared distance.
	 */
	@Override
	public boolean shouldRenderAtSqrDistance(double distance) {
		return distance < 128.0 * 128.0;
	}

	@Override
	public void tick() {
		super.tick();
		// Clients never sweep; they drop the entity once tickCount passes 37.
		if (!(level() instanceof ServerLevel level)) {
			if (tickCount > 37) discard();
			return;
		}
		// Only whole ticks are used, because the cast truncates the float age.
		int age = (int) age(0F);
		LivingEntity caster = getOwner();
		if (HisouScarletRules.expired(age) || caster == null || !caster.isAlive()
				|| caster.isSpectator() || caster.level() != level) {
			discard();
			return;
		}
		// Each whole age is swept at most once, and nothing is swept after TRAVEL_TICKS, though
		// the entity stays until expired() reports it.
		if (age <= lastAge || age > HisouScarletRules.TRAVEL_TICKS) return;

		// The segment covers the distance moved since the last sweep; for example, lastAge 3 and
		// age 4 sweep from distance(3) to distance(4). The collision radius uses the farther
		// distance.
		double fromDistance = HisouScarletRules.distance(Math.max(0, lastAge));
		double toDistance = HisouScarletRules.distance(age);
		double radius = HisouScarletRules.radius(toDistance);
		List<Vec3> pellets = directions();
		// Bit i marks pellet i as sweepable this tick; an int holds bits only for indices 0 to 31.
		int validBits = 0;
		AABB search = null;
		for (int index = 0; index < pellets.size(); index++) {
			Vec3 direction = pellets.get(index);
			Vec3 segmentStart = position().add(direction.scale(fromDistance));
			Vec3 segmentEnd = position().add(direction.scale(toDistance));
			BlockPos endpoint = BlockPos.containing(segmentEnd);
			// A pellet whose end lies in an unloaded chunk or outside the world border is skipped,
			// and its bit stays clear.
			if (!level.hasChunkAt(endpoint) || !level.getWorldBorder().isWithinBounds(endpoint)) continue;
			validBits |= 1 << index;
			AABB bounds = new AABB(segmentStart, segmentEnd).inflate(radius);
			// Grows a single box covering every sweepable segment for one broad entity query.
			search = search == null ? bounds : search.minmax(bounds);
		}
		// Recorded before the early return, so an age with no sweepable pellet is not retried.
		lastAge = age;
		if (search == null) return;
		// Broad filter: candidates whose box lies more than 20 blocks from the wave origin are
		// dropped.
		final double maxDistanceSquared = 400.0;
		/// Collect one conservative candidate set, then test every pellet's
		/// segment against this same snapshot.
		List<Entity> candidates = level.getEntities(this, search, target -> {
			if (!valid(target, caster)) return false;
			return target.getBoundingBox().distanceToSqr(position()) <= maxDistanceSquared;
		});
		// The wave is the direct source and the caster is the attacker.
		DamageSource source = new DamageSource(level.registryAccess()
				.lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DAMAGE), this, caster);
		for (int index = 0; index < pellets.size(); index++) {
			if ((validBits & (1 << index)) == 0) continue;
			HisouSwordQiRules.TickContacts hits = contacts[index];
			hits.beginTick(level.getGameTime());
			Vec3 segmentStart = position().add(pellets.get(index).scale(fromDistance));
			Vec3 segmentEnd = position().add(pellets.get(index).scale(toDistance));
			for (Entity target : candidates) {
				Entity receiver = receiver(target);
				// valid is checked again because an earlier hit this tick may have killed the
				// receiver; the receiver's UUID is used, so all parts of one phantom count as one.
				if (!valid(target, caster) || hits.contains(receiver.getUUID())) continue;
				AABB bounds = target.getBoundingBox().inflate(radius);
				// A hit occurs when the segment starts inside the target box inflated by the
				// radius, or crosses that box.
				if (bounds.contains(segmentStart) || bounds.clip(segmentStart, segmentEnd).isPresent()) {
					// Damage is dealt only when record accepts the receiver's UUID.
					if (hits.record(receiver.getUUID())) target.hurtServer(level, source, HisouScarletRules.DAMAGE_PER_TICK);
				}
			}
		}
	}

	/**
	 * Maps a phantom part to the phantom that owns it, so damage and bookkeeping land on the whole
	 * body; other entities map to themselves.
	 */
	private static Entity receiver(Entity target) {
		return target instanceof CelestialPhantomPartEntity part && part.owner() != null
				? part.owner() : target;
	}

	/**
	 * Excludes the caster, dead or spectating receivers, armor stands, targets that refuse
	 * projectiles, allies, the caster's own tamed animals, creative players, and players the
	 * casting player may not harm.
	 */
	private static boolean valid(Entity target, LivingEntity caster) {
		Entity receiver = receiver(target);
		if (receiver == caster || !receiver.isAlive() || receiver.isSpectator()
				|| receiver instanceof ArmorStand || !target.canBeHitByProjectile()
				|| caster.isAlliedTo(receiver)) return false;
		if (receiver instanceof TamableAnimal pet && pet.isOwnedBy(caster)) return false;
		return !(receiver instanceof Player player && (player.isCreative()
				|| caster instanceof Player owner && !owner.canHarmPlayer(player)));
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		// A saved wave is discarded on load, and addAdditionalSaveData writes nothing.
		discard();
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		// Transient visual entity.
	}
}
