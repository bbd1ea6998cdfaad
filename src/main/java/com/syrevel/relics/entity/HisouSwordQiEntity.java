/*
 * Moves a sword-qi blade along its caster's look direction and damages what it passes on the
 * server, while clients keep a position trail and interpolate. Each server tick takes a step
 * length from HisouSwordQiRules and gathers candidates near the segment. It inflates each
 * candidate's box by the blade's orientation-dependent extents, clips the segment against it, and
 * resolves contacts nearest first. Every hit moves the blade to the contact point, sends throttled
 * hit feedback and applies damage, and one sweep sound plays per tick. Life and distance flown are
 * saved, so expiry carries across reloads.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.network.HisouQiHitPayload;
import com.syrevel.relics.skill.HisouSwordQiRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/// Sword-qi projectile. The server gathers candidates from an inflated AABB,
/// then clips the blade's extents against each candidate's bounds.
public final class HisouSwordQiEntity extends Entity implements TraceableEntity {
	public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(
			Registries.DAMAGE_TYPE, SyrevelRelics.id("hisou_sword_qi"));
	/**
	 * Chosen at random in configure; variant() clamps it to 0..2 for readers.
	 */
	private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.defineId(
			HisouSwordQiEntity.class, EntityDataSerializers.INT);
	/**
	 * Random roll in degrees set in configure; it feeds the blade extents used for collision.
	 */
	private static final EntityDataAccessor<Float> ROLL = SynchedEntityData.defineId(
			HisouSwordQiEntity.class, EntityDataSerializers.FLOAT);

	/**
	 * Pairs a candidate with the point where the blade first reaches it and the squared distance
	 * from the tick's start, which orders the hits.
	 */
	private record Contact(Entity target, Vec3 position, double distance) {
	}

	/**
	 * Client-side position history: index 0 is the newest, and slots stay null until enough ticks
	 * have passed.
	 */
	private final Vec3[] trail = new Vec3[9];

	/**
	 * May return null during the first client ticks; indices outside 0..8 throw.
	 */
	public Vec3 trailPosition(int index) {
		return trail[index];
	}
	private final InterpolationHandler interpolation = new InterpolationHandler(this, 2);
	private final HisouSwordQiRules.TickContacts hits = new HisouSwordQiRules.TickContacts();
	/// Throttles hit feedback to one packet per struck entity per 3 ticks.
	private final Map<UUID, Long> feedbackTicks = new HashMap<>();
	private EntityReference<LivingEntity> owner;
	/**
	 * Server ticks elapsed and blocks flown; both feed HisouSwordQiRules.expired and are saved.
	 */
	private int life;
	private double travelled;

	public HisouSwordQiEntity(EntityType<? extends HisouSwordQiEntity> type, Level level) {
		super(type, level);
		setNoGravity(true);
		noPhysics = true;
	}

	public InterpolationHandler getInterpolation() {
		return interpolation;
	}

	@Override
	public LivingEntity getOwner() {
		return EntityReference.getLivingEntity(owner, level());
	}

	public int variant() {
		return Math.clamp(entityData.get(VARIANT), 0, 2);
	}

	public float roll() {
		return entityData.get(ROLL);
	}

	/**
	 * Derives yaw from horizontal velocity and falls back to the stored yaw when motion is near
	 * vertical or stopped. For example, velocity (-1, 0, 0) gives atan2(1, 0), which is 90
	 * degrees.
	 */
	public float flightYaw() {
		Vec3 v = getDeltaMovement();
		return v.x * v.x + v.z * v.z < 1.0E-10 ? getYRot()
				: (float) Math.toDegrees(Math.atan2(-v.x, v.z));
	}

	/**
	 * The pitch is negated, so upward motion gives a negative pitch; for example, velocity (0, 1,
	 * 1) gives -45 degrees.
	 */
	public float flightPitch() {
		Vec3 v = getDeltaMovement();
		return v.lengthSqr() < 1.0E-10 ? getXRot()
				: (float) -Math.toDegrees(Math.atan2(v.y, Math.hypot(v.x, v.z)));
	}

	/**
	 * Places the blade 0.4 blocks ahead of the caster's eye along the look vector. tick uses the
	 * velocity only for direction and takes the step size from HisouSwordQiRules.step.
	 */
	public void configure(Player caster) {
		owner = EntityReference.of(caster);
		entityData.set(VARIANT, random.nextInt(HisouSwordQiRules.VARIANTS));
		entityData.set(ROLL, random.nextFloat() * 360F);
		setYRot(caster.getYRot());
		setXRot(caster.getXRot());
		Vec3 direction = caster.getLookAngle().normalize();
		Vec3 eye = caster.getEyePosition();
		Vec3 muzzle = eye.add(direction.scale(0.4));
		setPos(muzzle);
		setDeltaMovement(direction.scale(HisouSwordQiRules.SPEED));
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder data) {
		data.define(VARIANT, 0);
		data.define(ROLL, 0F);
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		return false;
	}

	@Override
	public void tick() {
		super.tick();
		if (!(level() instanceof ServerLevel level)) {
			// Shifts the trail one slot older and puts the current position at the front.
			for (int index = trail.length - 1; index > 0; index--) {
				trail[index] = trail[index - 1];
			}
			trail[0] = position();
			interpolation.interpolate();
			// Clients drop the blade after 52 ticks; server expiry is ruled by life and travelled.
			if (tickCount > 52) discard();
			return;
		}
		LivingEntity caster = getOwner();
		// Expiry is checked before moving and again after, so a blade that is already expired on
		// load is removed at once.
		if (caster == null || !caster.isAlive() || caster.isSpectator()
				|| HisouSwordQiRules.expired(life, travelled)) {
			discard();
			return;
		}
		++life;
		hits.beginTick(level.getGameTime());
		Vec3 velocity = getDeltaMovement();
		// A near-zero velocity has no direction to normalize, so the blade is removed.
		if (velocity.lengthSqr() < 1.0E-8) {
			discard();
			return;
		}
		Vec3 direction = velocity.normalize();
		Vec3 start = position();
		// The step length depends on the distance already flown, not on the velocity's magnitude.
		Vec3 end = start.add(direction.scale(HisouSwordQiRules.step(travelled)));
		// The blade ends rather than entering an unloaded chunk or crossing the world border.
		if (!level.hasChunkAt(BlockPos.containing(end))
				|| !level.getWorldBorder().isWithinBounds(BlockPos.containing(end))) {
			discard();
			return;
		}
		Vec3 stop = end;
		// Inflating each candidate's box by these extents turns the blade-against-box test into a
		// plain segment clip.
		HisouSwordQiRules.Extents extent = HisouSwordQiRules.extents(
				flightYaw(), flightPitch(), roll());
		/// Record where the blade first reaches each candidate so hits are
		/// resolved in order along the path.
		List<Contact> contacts = new ArrayList<>();
		for (Entity candidate : level.getEntities(this,
				new AABB(start, stop).inflate(1.9), candidate -> valid(candidate, caster))) {
			AABB bounds = candidate.getBoundingBox();
			AABB expanded = bounds.inflate(extent.x(), extent.y(), extent.z());
			// A candidate already overlapping the start is hit at distance 0.
			Vec3 hit = expanded.contains(start)
					? start : expanded.clip(start, stop).orElse(null);
			if (hit != null) {
				contacts.add(new Contact(candidate, hit, hit.distanceToSqr(start)));
			}
		}
		// Nearest contacts are resolved first.
		contacts.sort(Comparator.comparingDouble(Contact::distance));
		boolean sounded = false;
		for (Contact contact : contacts) {
			Entity victim = contact.target();
			// Validity is rechecked because an earlier hit may have killed the target. hits.record
			// must also accept the receiver's UUID, so the parts of one phantom are struck once.
			if (!valid(victim, caster) || !hits.record(damageTarget(victim).getUUID())) continue;
			// The blade jumps to each contact, so the sound and the damage source's position are
			// there.
			setPos(contact.position());
			Holder.Reference<DamageType> type = level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DAMAGE);
			feedback(level, caster, victim);
			victim.hurtServer(level, new DamageSource(type, this, caster), HisouSwordQiRules.DAMAGE_PER_TICK);
			if (!sounded) {
				level.playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_ATTACK_SWEEP,
						SoundSource.PLAYERS, 0.65F, 1.3F);
				sounded = true;
			}
			// If the damage removed this blade, the remaining contacts and the move to stop are
			// skipped.
			if (isRemoved()) return;
		}
		// Otherwise the blade finishes at the step's end, and travelled adds the full step even
		// after contacts moved it.
		setPos(stop);
		travelled += start.distanceTo(stop);
		if (HisouSwordQiRules.expired(life, travelled)) discard();
	}

	private Entity damageTarget(Entity target) {
		return target instanceof CelestialPhantomPartEntity part && part.owner() != null
				? part.owner() : target;
	}

	/**
	 * For example, a hit at tick 100 sends, a hit at 102 is skipped because 2 is less than 3, and
	 * a hit at 103 sends. The key is the receiver's UUID, while the packet describes the struck
	 * entity itself.
	 */
	private void feedback(ServerLevel level, LivingEntity caster, Entity victim) {
		UUID id = damageTarget(victim).getUUID();
		long now = level.getGameTime();
		Long last = feedbackTicks.get(id);
		if (last != null && now - last < 3L) return;
		feedbackTicks.put(id, now);
		/// Sent to nearby players, plus the caster and the victim.
		Vec3 center = victim.getBoundingBox().getCenter();
		HisouQiHitPayload packet = new HisouQiHitPayload(victim.getId(), variant(),
				center.x, center.y, center.z,
				victim.getBbWidth(), victim.getBbHeight());
		// A set avoids a second packet when the caster or victim is already within 64 blocks.
		HashSet<ServerPlayer> observers = new HashSet<>(PlayerLookup.around(level, center, 64.0));
		if (caster instanceof ServerPlayer player) {
			observers.add(player);
		}
		if (victim instanceof ServerPlayer victimPlayer) {
			observers.add(victimPlayer);
		}
		for (ServerPlayer observer : observers) {
			ServerPlayNetworking.send(observer, packet);
		}
	}

	/**
	 * Also rejects receivers already recorded this tick; the pet and player checks look at the
	 * struck entity rather than the receiver.
	 */
	private boolean valid(Entity target, LivingEntity caster) {
		Entity receiver = damageTarget(target);
		if (receiver == caster || hits.contains(receiver.getUUID()) || !receiver.isAlive() || receiver.isSpectator()
				|| !target.canBeHitByProjectile() || caster.isAlliedTo(receiver)) return false;
		if (target instanceof TamableAnimal pet && pet.isOwnedBy(caster)) return false;
		return !(target instanceof Player p && (p.isCreative()
				|| caster instanceof Player o && !o.canHarmPlayer(p)));
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput value) {
		// Owner, progress and look are saved, so a reloaded blade resumes with the same variant
		// and roll.
		EntityReference.store(owner, value, "Owner");
		value.putInt("Life", life);
		value.putDouble("Travelled", travelled);
		value.putInt("Variant", variant());
		value.putFloat("Roll", roll());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput value) {
		owner = EntityReference.read(value, "Owner");
		// A missing Life defaults to MAX_LIFETIME, and a negative one becomes 0.
		life = Math.max(0, value.getIntOr("Life", HisouSwordQiRules.MAX_LIFETIME));
		travelled = value.getDoubleOr("Travelled", 0D);
		// Loaded values are sanitised: the variant is clamped to 0..2, and a non-finite roll is
		// reset to 0.
		entityData.set(VARIANT, Math.clamp(value.getIntOr("Variant", 0), 0, 2));
		float roll = value.getFloatOr("Roll", 0F);
		entityData.set(ROLL, Float.isFinite(roll) ? roll : 0F);
	}
}
