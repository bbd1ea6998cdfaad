/*
 * A server-driven projectile for six attack kinds. Each kind has an integer id, kept in synced
 * data, that selects its speed, lifetime, hitbox padding, block collision and damage. Once
 * configured with a caster, a position and an aim point, it holds for a synced countdown,
 * optionally gliding along a formation path. It then moves along its heading each tick, sweeping
 * that segment for living targets and blocks. Optional re-aiming bends the heading toward a
 * tracked target early in flight, and choreography modes scale its speed. Clients only interpolate
 * position and, for spikes and meteors, keep a short trail, while flight state is saved and
 * restored so a reloaded projectile resumes mid-flight.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.particle.DivinityParticles;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * getOwner resolves the stored caster reference; the server tick relies on it to decide whether
 * the projectile keeps existing.
 */
public final class CelestialBarrageEntity extends Entity implements TraceableEntity {
	/**
	 * Kind ids stored in the KIND synced value; a value outside this list falls to the default
	 * branches of lifetime, speed, damage and damageKey.
	 */
	public static final int HAIL = 0;
	public static final int SWORD = 1;
	public static final int WIND = 2;
	public static final int TRIDENT = 3;
	public static final int SPIKE = 4;
	public static final int METEOR = 5;
	/**
	 * Synced so clients know the kind when deciding whether to record a trail.
	 */
	private static final EntityDataAccessor<Integer> KIND =
			SynchedEntityData.defineId(CelestialBarrageEntity.class, EntityDataSerializers.INT);
	/**
	 * Remaining wait ticks before flight; synced so clients only record trail points once it
	 * reaches zero.
	 */
	private static final EntityDataAccessor<Integer> WAIT =
			SynchedEntityData.defineId(CelestialBarrageEntity.class, EntityDataSerializers.INT);
	private EntityReference<LivingEntity> owner;
	/**
	 * Multiplied by flightSpeed each tick; unit length after configure, re-aim and bounces, but
	 * shrunk, reversed or zeroed once a trident is spent.
	 */
	private Vec3 direction = Vec3.ZERO;
	/**
	 * Counts server ticks since the wait ended; drives re-aim timing, motionScale and the lifetime
	 * check.
	 */
	private int flightTicks;
	private EntityReference<LivingEntity> reaimTarget;
	/**
	 * Latest normalized direction toward the re-aim target, or null when that target was invalid
	 * or a bounce cleared it.
	 */
	private Vec3 secondAim;
	private boolean reaimUsed;
	private int reaimCount;
	/**
	 * Set only for tridents after hitting an entity or block; a spent trident sinks, hits nothing
	 * and is no longer speed-scaled by motion.
	 */
	private boolean spent;
	private int motion;
	/**
	 * Full wait length, kept so the formation glide can derive elapsed ticks from the
	 * counting-down WAIT.
	 */
	private int initialWait = 20;
	/**
	 * Glide endpoints; a null start means no glide, and the end is wherever the entity stood when
	 * setChoreography ran.
	 */
	private Vec3 formationStart;
	private Vec3 formationEnd;
	/**
	 * Midpoint of the dream formation; when set it also marks a sword as a dream sword and lowers
	 * meteor damage.
	 */
	private Vec3 ringOpen;
	/**
	 * Client-only recent positions, newest first.
	 */
	private final ArrayDeque<Vec3> trail = new ArrayDeque<>();
	/**
	 * UUIDs a meteor has already damaged since launch or its last bounce.
	 */
	private final Set<UUID> crossed = new HashSet<>();
	private final InterpolationHandler interpolator = new InterpolationHandler(this, 2);

	// During flight the projectile re-aims at the target's current position every six ticks, up to three times.
	public void enableReaim(LivingEntity target) {
		this.reaimTarget = EntityReference.of(target);
	}

	/**
	 * True once the first re-aim tick has run, even if no valid target was found then.
	 */
	public boolean hasReaimed() {
		return this.reaimUsed;
	}

	/**
	 * Counts the launch aim plus each re-aim, so it ranges from 1 to 4.
	 */
	public int aimCount() {
		return 1 + this.reaimCount;
	}

	private boolean dreamSword() {
		return this.kind() == SWORD && this.ringOpen != null;
	}

	/**
	 * A dream sword moves 0.9375 × 1.2 = 1.125 blocks per tick; every other kind uses its table
	 * speed.
	 */
	private double flightSpeed() {
		return speed(this.kind()) * (this.dreamSword() ? 1.2D : 1.0D);
	}

	// Waits 40 ticks: glides from start out to the opened ring position, then into its formation spot before launch.
	public void setDreamChoreography(Vec3 start, Vec3 opened) {
		this.setChoreography(40, 1, start);
		this.ringOpen = opened;
	}

	// motion: 0 none / 1 ease-in (8%→100% over 10 ticks) / 2 shake (0..15 decay, 15..25 static, 25..40 recover).
	public void setChoreography(int wait, int motion, Vec3 start) {
		// Overrides the wait configure chose, 0 for wind and 20 otherwise.
		this.entityData.set(WAIT, wait);
		this.initialWait = wait;
		this.motion = motion;
		this.formationStart = start;
		// Captures the current position as the glide target, so configure must have placed the
		// entity first; the entity then jumps back to start.
		this.formationEnd = this.position();
		if (start != null) this.setPos(start);
	}

	// Speed multiplier for modes 1 and 2 by flight tick; 1.0 otherwise.
	public static double motionScale(int motion, int ticks) {
		// Example: tick 1 gives 0.1, tick 5 gives 0.5, tick 10 and later give 1.0.
		if (motion == 1) return Math.min(1.0D, Math.max(0.08D, ticks / 10.0D));
		if (motion == 2) {
			// Linear decay: tick 6 gives 0.6 and tick 15 reaches 0; ticks 16 to 25 hold still,
			// then tick 31 gives 0.4 and tick 40 is back to full speed.
			if (ticks <= 15) return Math.max(0.0D, 1.0D - ticks / 15.0D);
			if (ticks <= 25) return 0.0D;
			return Math.min(1.0D, (ticks - 25) / 15.0D);
		}
		return 1.0D;
	}

	public List<Vec3> trail() {
		// Returns a snapshot so callers can't alter the deque the client tick edits.
		return List.copyOf(this.trail);
	}

	/**
	 * Maximum flight ticks per kind; the wait doesn't count because flightTicks only advances
	 * after it ends.
	 */
	public static int lifetime(int kind) {
		return switch (kind) {
			case SWORD -> 80;
			case WIND -> 35;
			case TRIDENT -> 60;
			case SPIKE -> 75;
			case METEOR -> 100;
			default -> 50;
		};
	}

	// Blocks per tick.
	public static double speed(int kind) {
		return switch (kind) {
			case HAIL -> 1.6;
			case SWORD -> 0.9375;
			case WIND -> 1.575;
			case TRIDENT -> 1.15;
			case SPIKE -> 1.35;
			case METEOR -> 0.85;
			default -> 1.05;
		};
	}

	public CelestialBarrageEntity(EntityType<? extends CelestialBarrageEntity> type, Level level) {
		super(type, level);
		// The tick moves the entity itself, so the gravity flag stays off and is only turned on
		// for a spent trident.
		this.setNoGravity(true);
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Ignores all damage, so the projectile can't be knocked out of the air.
		return false;
	}

	@Override
	public InterpolationHandler getInterpolation() {
		return this.interpolator;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder b) {
		b.define(KIND, HAIL);
		b.define(WAIT, 20);
	}

	public int kind() {
		return this.entityData.get(KIND);
	}

	public int waiting() {
		return this.entityData.get(WAIT);
	}

	public Vec3 fixedDirection() {
		return this.direction;
	}

	@Override
	public LivingEntity getOwner() {
		// Null when the reference can't be resolved in this level, which makes the server tick
		// discard the projectile.
		return EntityReference.getLivingEntity(this.owner, this.level());
	}

	public void configure(LivingEntity caster, int kind, Vec3 position, Vec3 aim) {
		this.owner = EntityReference.of(caster);
		this.entityData.set(KIND, kind);
		this.entityData.set(WAIT, kind == WIND ? 0 : 20);
		this.setPos(position);
		this.direction = aim.subtract(position).normalize();
		// Yaw is measured from +Z, hence the −90° offset on atan2(z, x); pitch is negated so
		// upward travel gives a negative x rotation.
		this.setYRot((float) Math.toDegrees(Math.atan2(this.direction.z, this.direction.x)) - 90.0F);
		this.setXRot((float) -Math.toDegrees(Math.atan2(this.direction.y,
				this.direction.horizontalDistance())));
	}

	/**
	 * Wind and any unlisted kind share the celestial_wind damage type.
	 */
	public static ResourceKey<DamageType> damageKey(int kind) {
		return ResourceKey.create(Registries.DAMAGE_TYPE, SyrevelRelics.id(switch (kind) {
			case HAIL -> "celestial_hail";
			case SWORD -> "cloud_sword";
			case TRIDENT -> "cloud_trident";
			case SPIKE -> "cloud_spike";
			case METEOR -> "cloud_meteor";
			default -> "celestial_wind";
		}));
	}

	@Override
	public void tick() {
		super.tick();
		// Clients only smooth server position updates and record the trail; all movement and hits
		// run on the server.
		if (this.level().isClientSide()) {
			this.interpolator.interpolate();
			// One point every second tick, capped at 12, keeps about 24 ticks of history.
			if (this.waiting() == 0 && (this.kind() == SPIKE || this.kind() == METEOR) && this.tickCount % 2 == 0) {
				this.trail.addFirst(this.position());
				while (this.trail.size() > 12) this.trail.removeLast();
			}
			return;
		}
		ServerLevel world = (ServerLevel) this.level();
		LivingEntity caster = this.getOwner();
		// The projectile disappears with its caster.
		if (caster == null || !caster.isAlive()) { this.discard(); return; }
		if (this.waiting() > 0) {
			this.entityData.set(WAIT, this.waiting() - 1);
			if (this.formationStart != null) {
				// Counted after the decrement, so the first wait tick gives elapsed 1 and the last
				// gives initialWait.
				int elapsed = this.initialWait - this.waiting();
				double t = Math.min(1.0, elapsed / 20.0);
				if (this.ringOpen == null) {
					// Quadratic ease-out over 20 ticks: elapsed 10 gives t 0.5 and covers 75% of
					// the path; longer waits rest at the end.
					this.setPos(this.formationStart.lerp(this.formationEnd, 1.0 - (1.0 - t) * (1.0 - t)));
				} else if (elapsed <= 20) {
					this.setPos(this.formationStart.lerp(this.ringOpen, 1.0 - (1.0 - t) * (1.0 - t)));
				} else {
					t = Math.min(1.0, (elapsed - 20) / 20.0);
					// The second half uses smoothstep: elapsed 30 gives t 0.5 and factor 0.5, and
					// elapsed 40 lands on the formation spot.
					this.setPos(this.ringOpen.lerp(this.formationEnd, t * t * (3.0 - 2.0 * t)));
				}
			}
			// Only entities whose id is a multiple of 8 draw the circle, every 12 ticks, so
			// roughly one in eight waiting projectiles shows it.
			if (this.tickCount % 12 == 0 && (this.getId() % 8 == 0)) this.magicCircle(world);
			return;
		}
		if (++this.flightTicks == 1 && this.kind() == TRIDENT) this.tridentSound(world, SoundEvents.TRIDENT_THROW.value());
		// When the caster is a CelestialPhantomEntity, its current target also counts for the
		// range check.
		LivingEntity combatTarget = caster instanceof CelestialPhantomEntity boss ? boss.getTarget() : null;
		// Far means over 48 blocks from the caster and, when there is a combat target, from that
		// target too.
		boolean far = this.position().distanceToSqr(caster.position()) > 48.0 * 48.0
				&& (combatTarget == null || this.position().distanceToSqr(combatTarget.position()) > 48.0 * 48.0);
		// Flight ends 8 blocks below the world floor, when far after the first 8 ticks, or past
		// the kind's lifetime.
		if (this.getY() < world.getMinY() - 8 || this.flightTicks > 8 && far || this.flightTicks > lifetime(this.kind())) {
			this.discard(); return;
		}
		// Reads the target's current position at flight ticks 6, 12 and 18.
		if (this.reaimTarget != null && this.reaimCount < 3 && this.flightTicks == (this.reaimCount + 1) * 6) {
			this.reaimUsed = true;
			++this.reaimCount;
			LivingEntity target = EntityReference.getLivingEntity(this.reaimTarget, world);
			if (target != null && this.valid(target, caster)) {
				this.secondAim = target.getBoundingBox().getCenter().subtract(this.position()).normalize();
			} else {
				this.secondAim = null;
			}
		}
		// The second phase turns continuously in six ticks instead of snapping to the newly-read position.
		if (this.secondAim != null && this.flightTicks >= 6 && this.flightTicks <= 23) {
			// The factor 1/(6 − ticks mod 6) runs 1/6, 1/5, 1/4, 1/3, 1/2, then 1 on ticks 6 to
			// 11, so the heading reaches secondAim on the sixth tick of each window; tick 23
			// closes the window opened by the third read.
			this.direction = this.direction.lerp(this.secondAim, 1.0 / (6 - this.flightTicks % 6)).normalize();
		}
		// The added −0.05/speed, later multiplied by that same speed, lowers the trident by 0.05
		// blocks per tick each tick, and the 0.99 factor acts as drag.
		if (this.spent) this.direction = this.direction.add(0.0, -0.05D / speed(this.kind()), 0.0D).scale(0.99);
		Vec3 from = this.position();
		Vec3 to = from.add(this.direction.scale(this.flightSpeed()
				* (this.spent ? 1.0D : motionScale(this.motion, this.flightTicks))));
		// Non-dream swords and spikes pass through blocks, so no block clip is done for them.
		BlockHitResult block = this.kind() == SWORD && this.ringOpen == null || this.kind() == SPIKE ? null
				: world.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, this));
		boolean blocked = block != null && block.getType() != HitResult.Type.MISS;
		// Truncates the segment at the block so targets behind it aren't swept.
		if (blocked) to = block.getLocation();
		Vec3 end = to;
		// Broad pass over the segment's box; the per-target clip below confirms an actual
		// crossing.
		var victims = world.getEntitiesOfClass(LivingEntity.class, new AABB(from, to)
				.inflate(this.kind() == SWORD ? 0.55 : this.kind() == HAIL ? 0.18 : 0.45), entity -> this.valid(entity, caster));
		// Nearest first, so kinds that stop on a hit strike what they reach first along the path.
		victims.sort(Comparator.comparingDouble(entity -> entity.getBoundingBox().getCenter().distanceToSqr(from)));
		for (LivingEntity target : victims) {
			// Meteors skip targets already hit since the last bounce; spent tridents hit nothing.
			if (this.spent || this.kind() == METEOR && this.crossed.contains(target.getUUID())) continue;
			var box = target.getBoundingBox().inflate(this.kind() == SWORD ? 0.5 : this.kind() == HAIL ? 0.18 : 0.4);
			// A hit needs the padded box to contain the start point or intersect the segment.
			if (!(box.contains(from) || !box.clip(from, end).isEmpty())) continue;
			if (this.kind() == WIND) {
				this.setPos(box.clip(from, end).orElse(from));
				this.windBurst(world, caster); this.discard(); return;
			}
			var source = new DamageSource(world.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
					.getOrThrow(damageKey(this.kind())), this, caster);
			// Examples at 100 max health: trident 35 + 4 = 39; spike (20 + 2) × 0.8 = 17.6; meteor
			// without a ring (18 + 2) × 0.8 = 16.
			float amount = switch (this.kind()) {
				case HAIL -> 9.0F + target.getMaxHealth() * 0.01F;
				case SWORD -> (this.dreamSword() ? 0.75F : 2.0F) + target.getMaxHealth() * 0.01F;
				case TRIDENT -> 35.0F + target.getMaxHealth() * 0.04F;
				case SPIKE -> 20.0F + target.getMaxHealth() * 0.02F;
				case METEOR -> (this.ringOpen != null ? 12 : 18) + target.getMaxHealth() * (this.ringOpen != null ? 0.01F : 0.02F);
				default -> (this.dreamSword() ? 0.75F : 2.0F) + target.getMaxHealth() * 0.01F;
			};
			// Only swords and tridents keep full damage.
			if (this.kind() != SWORD && this.kind() != TRIDENT) amount *= 0.8F;
			if (this.kind() == METEOR) this.crossed.add(target.getUUID());
			// Slowness IV and Mining Fatigue III last 60 ticks and are applied only when the hail
			// damage landed.
			if (target.hurtServer(world, source, amount) && this.kind() == HAIL) {
				target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 3), caster);
				target.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 60, 2), caster);
			}
			if (this.kind() == TRIDENT) {
				this.tridentSound(world, SoundEvents.TRIDENT_HIT);
				this.setPos(box.clip(from, end).orElse(from));
				// Rebounds backward at a fifth of its speed and begins sinking; the return skips
				// the move to the segment end and the rotation update.
				this.direction = this.direction.scale(-0.2);
				this.spent = true;
				this.setNoGravity(false);
				return;
			}
			// Hail and spikes stop at the first target; swords and meteors go on through every
			// target on the segment.
			if (this.kind() == HAIL || this.kind() == SPIKE) {
				this.setPos(box.clip(from, end).orElse(from));
				this.impact(world);
				this.discard(); return;
			}
		}
		this.setPos(to);
		if (blocked) {
			// Meteors and dream swords bounce by reflection d − 2(d·n)n, so (1, −1, 0) off a floor
			// with n = (0, 1, 0) becomes (1, 1, 0). The 0.02 nudge lifts it off the surface,
			// clearing crossed lets earlier targets be hit again, and clearing secondAim ends the
			// current re-aim turn.
			if (this.kind() == METEOR || this.kind() == SWORD && this.ringOpen != null) {
				var n = Vec3.atLowerCornerOf(block.getDirection().getUnitVec3i());
				this.direction = this.direction.subtract(n.scale(2.0 * this.direction.dot(n)));
				this.setPos(to.add(n.scale(0.02)));
				this.crossed.clear();
				this.secondAim = null;
			} else if (this.kind() == TRIDENT) {
				// The ground-hit sound plays once; a trident already spent by an entity hit lands
				// silently.
				if (!this.spent) this.tridentSound(world, SoundEvents.TRIDENT_HIT_GROUND);
				this.spent = true;
				this.setNoGravity(false);
				// A zero heading freezes the trident in place and keeps its last rotation, since
				// the update below is skipped.
				this.direction = Vec3.ZERO;
				this.setPos(to.add(Vec3.atLowerCornerOf(block.getDirection().getUnitVec3i()).scale(0.02)));
			} else {
				if (this.kind() == WIND) this.windBurst(world, caster);
				else this.impact(world);
				this.discard();
			}
		}
		// Skipped for a near-zero heading, where atan2 would give a meaningless angle.
		if (this.direction.lengthSqr() > 1.0E-7) {
			this.setYRot((float) Math.toDegrees(Math.atan2(this.direction.z, this.direction.x)) - 90.0F);
			this.setXRot((float) -Math.toDegrees(Math.atan2(this.direction.y,
					this.direction.horizontalDistance())));
		}
	}

	private void tridentSound(ServerLevel w, SoundEvent s) {
		// Plays for all nearby players at a low fixed volume and slightly raised pitch.
		w.playSound(null, this.getX(), this.getY(), this.getZ(), s, SoundSource.HOSTILE, 0.22F, 1.05F);
	}

	private boolean valid(LivingEntity entity, LivingEntity caster) {
		// Shared filter for the flight sweep, the re-aim target and wind pushes.
		return entity != caster && entity.isAlive() && !entity.isSpectator()
				&& !(entity instanceof CloudCrystalTargetEntity) && !(entity instanceof CelestialPhantomEntity)
				&& !caster.isAlliedTo(entity) && !(entity instanceof Player player && player.isCreative());
	}

	private void magicCircle(ServerLevel w) {
		// Picks a reference axis that isn't nearly parallel to the heading, so the cross product
		// below is nonzero.
		Vec3 up = Math.abs(this.direction.y) > 0.9 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
		// a and b span the plane perpendicular to the heading; four points sit at radius 0.8 in
		// 90° steps, the first yellow and the rest white.
		Vec3 a = this.direction.cross(up).normalize(), b = this.direction.cross(a);
		for (int i = 0; i < 4; i++) {
			double angle = Math.PI * i / 2.0;
			Vec3 p = this.position().add(a.scale(Math.cos(angle) * 0.8)).add(b.scale(Math.sin(angle) * 0.8));
			w.sendParticles(i % 4 == 0 ? DivinityParticles.YELLOW_STAR : DivinityParticles.WHITE_STAR,
					p.x, p.y, p.z, 1, 0, 0, 0, 0);
		}
	}

	private void impact(ServerLevel w) {
		w.sendParticles(DivinityParticles.SKY_STAR, this.getX(), this.getY(), this.getZ(), 8, 0.2, 0.2, 0.2, 0.05);
	}

	private void windBurst(ServerLevel w, LivingEntity caster) {
		w.sendParticles(ParticleTypes.GUST_EMITTER_SMALL, this.getX(), this.getY(), this.getZ(), 1, 0, 0, 0, 0);
		// The box query is narrowed to a sphere of radius 5 by the squared-distance check.
		for (LivingEntity entity : w.getEntitiesOfClass(LivingEntity.class,
				this.getBoundingBox().inflate(5.0), entity -> this.valid(entity, caster)))
			if (entity.distanceToSqr(this) <= 25.0) {
				var push = entity.position().subtract(this.position()).normalize().scale(1.3);
				var horizontal = entity.getDeltaMovement().add(push.x, 0.0, push.z)
						.multiply(1, 0, 1);
				// Caps horizontal speed at 1.6 blocks per tick.
				if (horizontal.length() > 1.6) horizontal = horizontal.normalize().scale(1.6);
				// Vertical speed is y + 0.85 clamped to 0.85–1.15, never lowering an existing
				// upward speed: y 0 gives 0.85, y 0.5 gives 1.15, y 1.5 stays 1.5.
				entity.setDeltaMovement(horizontal.x,
						Math.max(entity.getDeltaMovement().y,
								Math.min(1.15, Math.max(0.85, entity.getDeltaMovement().y + 0.85))),
						horizontal.z);
				entity.needsSync = true;
				// Players also get the motion packet sent to their own connection.
				if (entity instanceof ServerPlayer player)
					player.connection.send(new ClientboundSetEntityMotionPacket(player));
			}
	}

	/**
	 * Stores the flight, re-aim and choreography state so the tick resumes where it stopped.
	 */
	@Override
	protected void addAdditionalSaveData(ValueOutput v) {
		v.putInt("reaim_count", this.reaimCount); v.putBoolean("reaim_used", this.reaimUsed);
		if (this.reaimTarget != null) this.reaimTarget.store(v, "reaim_target");
		if (this.secondAim != null) v.store("second_aim", Vec3.CODEC, this.secondAim);
		if (this.ringOpen != null) v.store("ring_open", Vec3.CODEC, this.ringOpen);
		v.putInt("motion", this.motion);
		v.putInt("initial_wait", this.initialWait);
		if (this.formationStart != null) {
			v.store("formation_start", Vec3.CODEC, this.formationStart);
			v.store("formation_end", Vec3.CODEC, this.formationEnd);
		}
		v.putBoolean("spent", this.spent);
		v.putInt("kind", this.kind()); v.putInt("wait", this.waiting());
		v.putInt("flight", this.flightTicks);
		v.store("direction", Vec3.CODEC, this.direction);
		if (this.owner != null) this.owner.store(v, "owner");
	}

	@Override
	protected void readAdditionalSaveData(ValueInput v) {
		this.reaimCount = v.getIntOr("reaim_count", 0); this.reaimUsed = v.getBooleanOr("reaim_used", false);
		this.reaimTarget = EntityReference.read(v, "reaim_target");
		this.secondAim = v.read("second_aim", Vec3.CODEC).orElse(null);
		this.ringOpen = v.read("ring_open", Vec3.CODEC).orElse(null);
		this.motion = v.getIntOr("motion", 0);
		this.initialWait = v.getIntOr("initial_wait", 20);
		this.formationStart = v.read("formation_start", Vec3.CODEC).orElse(null);
		// Defaults to the loaded position, matching how setChoreography captures the end point.
		this.formationEnd = v.read("formation_end", Vec3.CODEC).orElse(this.position());
		this.spent = v.getBooleanOr("spent", false);
		// Restores the gravity flag, which is on only for a spent trident.
		this.setNoGravity(!this.spent);
		this.entityData.set(KIND, v.getIntOr("kind", 0));
		this.entityData.set(WAIT, v.getIntOr("wait", 20));
		this.flightTicks = v.getIntOr("flight", 0);
		this.direction = v.read("direction", Vec3.CODEC).orElse(Vec3.ZERO);
		this.owner = EntityReference.read(v, "owner");
	}
}
