/*
 * A flying boss built on the phantom mob with its AI switched off, so the server tick moves it and
 * decides every action: an optional release sequence, an entrance counter, a scripted launch
 * flight, then escape, stun, night-skill, combat and orbit controllers in a fixed order. Pose
 * state such as bank, roll and the ritual and barrage clocks is written to synced entity data on
 * the server and smoothed or re-anchored on clients. Ten hitbox part entities are repositioned
 * after each server tick. Incoming damage is capped, budgeted and cut by a connected crystal. A
 * lethal hit may instead shatter that crystal, or start a death path that can glide home and run a
 * sword ritual before experience is awarded.
 */
package com.syrevel.relics.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Celestial phantom boss; AI is disabled and all of its movement is server-driven. */
public final class CelestialPhantomEntity extends Phantom {
	/**
	 * Length of the entrance counter; tickLaunch, the ribbon inertia and crystal summoning all
	 * wait until ENTRANCE_TICKS reaches this value.
	 */
	public static final int ENTRANCE_DURATION = 116;
	/**
	 * Length of the launch flight; the synced default equals it, so a boss that never went through
	 * startEntrance or startRelease counts as already launched.
	 */
	public static final int LAUNCH_DURATION = 110;
	private static final EntityDataAccessor<Integer> LAUNCH_TICKS =
		SynchedEntityData.defineId(CelestialPhantomEntity.class, EntityDataSerializers.INT);
	/** Starting facing locked for the whole launch flight. */
	private float launchYaw;
	/** Length of a flight roll in ticks. */
	public static final int FLIGHT_ROLL_DURATION = 48;

	/**
	 * Anchor of the launch path and of the release sphere; tick fills it from the current position
	 * when it is null, and startEntrance and startRelease overwrite it.
	 */
	private Vec3 appearancePosition;
	/**
	 * While deathReturnDestination is non-null, tickDeath eases the body from deathReturnStart
	 * toward it over deathReturnDuration ticks, counting deathReturnTicks.
	 */
	private Vec3 deathReturnStart;
	private Vec3 deathReturnDestination;
	private int deathReturnTicks;
	private int deathReturnDuration;
	/**
	 * Saved flag so finishDeath hands out its experience at most once.
	 */
	private boolean deathRewardsDropped;
	/**
	 * UUID of the sword ritual entity this body previews; while set, the body is not saved, skips
	 * despawn checks and shows no boss bar.
	 */
	private UUID previewSword;
	/**
	 * Set once a death is accepted or a preview is prepared; afterwards die returns at once and
	 * actuallyHurt stops recording fight damage.
	 */
	private boolean fightEnded;
	private final CelestialFightDamage fightDamage = new CelestialFightDamage();
	/**
	 * A non-negative clock() means a sword reward is reserved, and the death sequence hands its
	 * ticks to that ritual.
	 */
	private final CelestialSwordReward swordReward = new CelestialSwordReward();

	/** Sentinel for "never observed". */
	private static final long NO_VISUAL_START = Long.MIN_VALUE;
	/** Client tick matching the synced ritual start, in the client's own tick time. */
	private long localRitualStart;
	/** Client tick matching the synced barrage start, in the client's own tick time. */
	private long localBarrageStart;

	/**
	 * Defaults to -1; ritualRenderAge returns non-positive clocks unchanged, so negative values
	 * mean no ritual is shown.
	 */
	private static final EntityDataAccessor<Integer> RITUAL_CLOCK =
		SynchedEntityData.defineId(CelestialPhantomEntity.class, EntityDataSerializers.INT);
	/** Server tick the ritual clock started, so the render time stays continuous from any sync. */
	private static final EntityDataAccessor<Long> RITUAL_STARTED_AT =
		SynchedEntityData.defineId(CelestialPhantomEntity.class, EntityDataSerializers.LONG);
	/** Network id of the sword linked to the ritual; 0 when none. */
	private static final EntityDataAccessor<Integer> RITUAL_SWORD_ID =
		SynchedEntityData.defineId(CelestialPhantomEntity.class, EntityDataSerializers.INT);

	public int getLaunchTicks() {
		return entityData.get(LAUNCH_TICKS);
	}

	/**
	 * Runs only while alive and flight-enabled, after the entrance ends and before LAUNCH_DURATION
	 * is reached, adding one to the synced counter per call. Ticks 1 to 30 hover, 31 to 66 climb
	 * in place, and 67 to 110 sink toward six blocks up while cruising forward. The target is
	 * computed absolutely from appearancePosition and reached with move, so the body can collide
	 * along the way. On the final tick the last step is handed to the orbit as its starting
	 * momentum.
	 */
	private void tickLaunch() {
		if (!isAlive() || !flightEnabled) return;
		if (getEntranceTicks() < ENTRANCE_DURATION || getLaunchTicks() >= LAUNCH_DURATION) return;

		int tick = getLaunchTicks() + 1;
		entityData.set(LAUNCH_TICKS, tick);
		if (tick <= 30) return; // hovering in the opening pose

		// Climb at most 24 blocks, staying 8 blocks below the build limit.
		int ceiling = level().getMaxY() - 8;
		// For example, an anchor at y 100 with a max Y of 320 gives ceiling 312 and rise min(24,
		// 212) = 24; an anchor at y 300 gives rise 12, and an anchor above the ceiling gives 0.
		double rise = Math.max(0.0, Math.min(24.0, ceiling - appearancePosition.y));
		// The heading is captured on the first moving tick and saved, so a reload mid-flight keeps
		// the same direction.
		if (tick == 31) this.launchYaw = getYRot();
		double climb;
		double forward;
		if (tick <= 66) { // rise in place
			// Smoothstep over 36 ticks: at tick 48, t = 0.5 and climb = rise * 0.5, which is 12
			// blocks when rise is 24.
			double t = (tick - 30) / 36.0;
			climb = rise * t * t * (3.0 - 2.0 * t);
			forward = 0.0;
		} else { // sink from the peak toward 6 blocks up while cruising forward
			// At tick 88, t = 0.5 and eased = 0.5, so with rise 24 the climb is 24 * 0.5 + 6 * 0.5
			// = 15 and forward is 20 * 0.25 = 5; at tick 110 the climb is 6 and forward is 20.
			double t = (tick - 66) / 44.0;
			double eased = t * t * (3.0 - 2.0 * t);
			climb = rise * (1.0 - eased) + Math.min(6.0, rise) * eased;
			// Straight 20-block cruise along the entry heading. Yaw 0 faces +Z.
			forward = 20.0 * t * t;
		}
		double yaw = Math.toRadians(launchYaw);
		// With yaw 0 the offset is (0, climb, forward) along +Z; with yaw 90 it is (-forward,
		// climb, 0).
		Vec3 target = appearancePosition.add(-Math.sin(yaw) * forward, climb, Math.cos(yaw) * forward);
		// The step is measured from the current position, so a move that was blocked one tick is
		// corrected on the next instead of drifting further off.
		Vec3 step = target.subtract(position());
		move(MoverType.SELF, step);
		setYRot(launchYaw);
		yBodyRot = launchYaw;
		setYHeadRot(launchYaw);
		if (tick == LAUNCH_DURATION) orbit.resumeFrom(step);
	}

	public int getRitualClock() { return entityData.get(RITUAL_CLOCK); }

	public int getRitualSwordId() { return entityData.get(RITUAL_SWORD_ID); }

	/** Ties the ritual to a concrete sword entity. */
	void linkRitualSword(HisouSwordRitualEntity sword) {
		entityData.set(RITUAL_SWORD_ID, sword.getId());
	}

	/**
	 * Example: a first positive value of 5 at game time 1000 stores a start of 995; any later
	 * value only updates RITUAL_CLOCK.
	 */
	private void setRitualClock(int value) {
		// The first positive clock value fixes the start tick; later values leave it alone.
		if (value > 0 && entityData.get(RITUAL_STARTED_AT) == NO_VISUAL_START) {
			entityData.set(RITUAL_STARTED_AT, level().getGameTime() - value);
		}
		entityData.set(RITUAL_CLOCK, value);
	}

	/** Ritual time for rendering, clamped to 0..100; non-positive clocks pass through. */
	public float ritualRenderAge(float tickDelta) {
		// With a start of 995 and a server game time of 1010, the server age is 15 + tickDelta; on
		// a client the age is tickCount - localRitualStart instead.
		int clock = getRitualClock();
		if (clock <= 0) return clock;
		// With a known start tick the age is measured on the side's own clock; otherwise the
		// synced clock value is used directly.
		long started = entityData.get(RITUAL_STARTED_AT);
		float age = started == NO_VISUAL_START
			? clock + tickDelta
			: elapsedVisualTicks(started, localRitualStart) + tickDelta;
		return Math.clamp(age, 0.0F, 100.0F);
	}

	public boolean isSummoningBarrage() {
		return isAlive() && combat.summoningBarrage();
	}

	/**
	 * Interpolation sources for the renderer: each tick copies the current bank, tail turns and
	 * roll into these before they are updated.
	 */
	private float previousFlightBank;
	/**
	 * Three tail sections; getTailTurn expects a section index from 0 to 2.
	 */
	private final float[] tailTurn = new float[3];
	private final float[] previousTailTurn = new float[3];
	/**
	 * Visual roll in ticks, advanced locally so it stays smooth between syncs; -1 means no roll is
	 * shown.
	 */
	private float visualRoll = -1.0F;
	private float previousVisualRoll = -1.0F;
	private final CelestialRibbonInertia ribbonInertia = new CelestialRibbonInertia();

	public float getTailTurn(int section, float tickDelta) {
		return Mth.lerp(tickDelta, previousTailTurn[section], tailTurn[section]);
	}

	/** Roll progress in [0,1]; -1 when no roll is shown. */
	public float getVisualRoll(float tickDelta) {
		// Example: a visualRoll of 24 returns 24 / 48 = 0.5. A previous value of -1 is lifted to
		// 0, so a roll that has just begun interpolates from the start.
		if (visualRoll < 0.0F || getCombatStage() == 6) return -1.0F;
		float value = Math.max(previousVisualRoll, 0.0F);
		return Mth.lerp(tickDelta, value, visualRoll) / (float) FLIGHT_ROLL_DURATION;
	}

	/** Inertia sample for the ribbons. */
	public float getRibbonInertia(int axis, int section, float tickDelta) {
		return ribbonInertia.sample(axis, section, tickDelta);
	}
	public float getFlightBank(float tickDelta) {
		return Mth.lerp(tickDelta, previousFlightBank, getFlightBank());
	}

	public boolean isFlightEnabled() { return flightEnabled; }
	public void setFlightEnabled(boolean enabled) { this.flightEnabled = enabled; }

	public boolean isCombatEnabled() { return combatEnabled; }
	public void setCombatEnabled(boolean enabled) { this.combatEnabled = enabled; }

	public boolean isStunned() { return stun.active(); }

	/** Grounds the boss for the given ticks and interrupts its current attack. */
	public void stun(int ticks) {
		// A stun that is already running is not extended by a second call.
		if (!isAlive() || isStunned()) return;
		// The attack is interrupted before passengers are released and the stun controller takes
		// over.
		combat.interrupt(this);
		// Stunning throws off anyone riding the body.
		for (Entity passenger : getPassengers()) passenger.removeTag("syrevel_relics_cloud_carried");
		ejectPassengers();
		stun.start(this, ticks);
	}

	/** Stuns the boss when interrupted early in combat stage 4. */
	public void shieldInterrupted() {
		// Only the first 80 ticks of stage 4 count as an interruption; later calls do nothing.
		if (getCombatStage() == 4 && getCombatTicks() < 80) stun(60);
	}

	public void playCelestialSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
		if (level() instanceof ServerLevel world)
			world.playSound(null, getX(), getY(), getZ(), sound, net.minecraft.sounds.SoundSource.HOSTILE, volume, pitch);
	}

	@Override public boolean fireImmune() { return true; }

	@Override
	public void setRemainingFireTicks(int ticks) {
		// Fire ticks are never allowed above zero.
		super.setRemainingFireTicks(Math.min(0, ticks));
	}

	@Override
	public void setSharedFlagOnFire(boolean onFire) {
		// The shared on-fire flag is forced to false whatever the argument, so flames are never
		// shown.
		super.setSharedFlagOnFire(false);
	}

	@Override
	public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
		// Every kind of damage is ignored while the release plays, and suffocation and fire damage
		// are ignored at all times.
		return isReleasing() || source.is(DamageTypes.IN_WALL) || source.is(DamageTypeTags.IS_FIRE)
			|| super.isInvulnerableTo(level, source);
	}

	@Override
	protected net.minecraft.sounds.SoundEvent getAmbientSound() {
		return com.syrevel.relics.sound.DivinitySounds.CELESTIAL_CALL;
	}

	@Override
	protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) {
		return com.syrevel.relics.sound.DivinitySounds.CELESTIAL_HURT;
	}

	@Override
	protected net.minecraft.sounds.SoundEvent getDeathSound() {
		return com.syrevel.relics.sound.DivinitySounds.CELESTIAL_DEATH;
	}

	public int getCombatStage() { return entityData.get(COMBAT_STAGE); }
	public int getCombatTicks() { return entityData.get(COMBAT_TICKS); }

	/** Stages 2 and 3 are the barrage poses. */
	private static boolean barragePose(int stage) { return stage == 2 || stage == 3; }

	/** Animation time for combat poses: barrages use their synced start tick, everything else
	    the server-driven counter. */
	public float combatRenderAge(float tickDelta) {
		// A barrage pose with a known start is timed from that start and clamped to one barrage
		// round; otherwise the synced COMBAT_TICKS counter is used.
		long started = entityData.get(BARRAGE_STARTED_AT);
		if (barragePose(getCombatStage()) && started != NO_VISUAL_START) {
			return Math.clamp(elapsedVisualTicks(started, localBarrageStart) + tickDelta, 0.0F, CelestialBarragePattern.ROUND_TICKS);
		}
		return getCombatTicks() + tickDelta;
	}

	/** Ticks since a start: on the client counted on its own tick count from the local origin,
	    on the server from the game time of the synced start. */
	private long elapsedVisualTicks(long observedServerTick, long localOrigin) {
		// Server example: a start at 2000 and a game time of 2030 give 30. On the client the
		// origin comes from onSyncedDataUpdated, so only local tick counts are used.
		return level().isClientSide()
			? tickCount - localOrigin
			: level().getGameTime() - observedServerTick;
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
		super.onSyncedDataUpdated(key);
		if (!level().isClientSide()) return;
		// Example: a client at tickCount 500 with game time 2030 receiving a start of 2000 stores
		// localRitualStart = 470, and ten ticks later the age reads 40. Later jumps in synced game
		// time leave the age continuous.
		if (key == RITUAL_STARTED_AT
			&& entityData.get(RITUAL_STARTED_AT) != NO_VISUAL_START) {
			// Map the synced start onto the client's own tick clock.
			localRitualStart = tickCount - (level().getGameTime() - entityData.get(RITUAL_STARTED_AT));
		}
		if (key == BARRAGE_STARTED_AT
			&& entityData.get(BARRAGE_STARTED_AT) != NO_VISUAL_START) {
			localBarrageStart = tickCount - (level().getGameTime() - entityData.get(BARRAGE_STARTED_AT));
		}
	}

	/** Sets the synced combat pose and its tick counter. */
	void setCombatPose(int stage, int ticks) {
		// Changing stage clears the stored interrupt damage and, when entering 2, 3, 6 or 7, plays
		// a charge sound at pitch 0.8 for stages 6 and 7 and 1.0 otherwise.
		int previous = getCombatStage();
		if (stage != previous) {
			// Interrupt damage only counts within one stance.
			interruptDamage = 0.0F;
			if (barragePose(stage) || stage == 6 || stage == 7) {
				playCelestialSound(com.syrevel.relics.sound.DivinitySounds.CELESTIAL_CHARGE,
					1.2F, stage >= 6 ? 0.8F : 1.0F);
			}
		}
		// A new barrage pose or a restarted counter resets the barrage start tick.
		if (barragePose(stage)) {
			// Switching directly between stages 2 and 3 also counts as a new barrage, because the
			// stage differs from the previous one.
			if (stage != previous || ticks < getCombatTicks()) {
				entityData.set(BARRAGE_STARTED_AT, level().getGameTime() - ticks);
			}
		} else if (barragePose(previous)) {
			// Leaving a barrage pose clears the start tick, which sends combatRenderAge back to
			// the combat counter.
			entityData.set(BARRAGE_STARTED_AT, NO_VISUAL_START);
		}
		entityData.set(COMBAT_STAGE, stage);
		entityData.set(COMBAT_TICKS, ticks);
	}

	public void startBarrage(boolean sixtyBursts) { combat.beginBarrage(sixtyBursts); }

	public float getFlightBank() { return entityData.get(FLIGHT_BANK); }
	/** Roll progress in ticks; -1 when not rolling. */
	public int getFlightRoll() { return entityData.get(FLIGHT_ROLL); }
	/** Sets the synced bank and roll. */
	void setFlightPose(float bank, int roll) {
		entityData.set(FLIGHT_BANK, bank);
		entityData.set(FLIGHT_ROLL, roll);
	}

	/**
	 * Set once health falls below half and saved; it is never cleared by the shown code.
	 */
	private boolean secondPhase;

	public boolean secondPhase() { return secondPhase; }

	public void beginUltimate(boolean upperBall) {
		// An ultimate is only possible in the second phase; a pending night skill is cancelled
		// first so the two do not overlap.
		if (!secondPhase) return;
		nightSkill.cancelPending();
		combat.beginUltimate(upperBall);
	}

	private static final EntityDataAccessor<Float> FLIGHT_BANK =
		SynchedEntityData.defineId(CelestialPhantomEntity.class, EntityDataSerializers.FLOAT);
	/** Roll progress 0..FLIGHT_ROLL_DURATION through a manoeuvre; -1 once the body is upright. */
	private static final EntityDataAccessor<Integer> FLIGHT_ROLL =
		SynchedEntityData.defineId(CelestialPhantomEntity.class, EntityDataSerializers.INT);
	/**
	 * Within this class only tickLaunch reads this flag; when false, the launch counter stops
	 * advancing.
	 */
	private boolean flightEnabled = true;

	private static final EntityDataAccessor<Integer> COMBAT_STAGE =
		SynchedEntityData.defineId(CelestialPhantomEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> COMBAT_TICKS =
		SynchedEntityData.defineId(CelestialPhantomEntity.class, EntityDataSerializers.INT);
	/** Server tick the current barrage pose started; NO_VISUAL_START outside barrages. */
	private static final EntityDataAccessor<Long> BARRAGE_STARTED_AT =
		SynchedEntityData.defineId(CelestialPhantomEntity.class, EntityDataSerializers.LONG);
	private boolean combatEnabled = true;

	private final CelestialStunController stun = new CelestialStunController();

	private final CelestialStormSpawner storms = new CelestialStormSpawner();

	/** Damage taken during the current stance; enough of it stuns the boss. */
	private float interruptDamage;

	private final CelestialCombatController combat = new CelestialCombatController();
	private final CelestialOrbitController orbit = new CelestialOrbitController();

	private static final EntityDataAccessor<Integer> DEATH_TICKS =
		SynchedEntityData.defineId(CelestialPhantomEntity.class, EntityDataSerializers.INT);
	/**
	 * The death timeline: charging particles until tick 108, a burst on tick 108, fading bursts
	 * until 188, then finishDeath.
	 */
	public static final int DEATH_BURST_TICK = 108;
	public static final int DEATH_DURATION = 188;

	/**
	 * Ten part entities owned by this body, created on the first living server tick and discarded
	 * on death or removal.
	 */
	private final List<CelestialPhantomPartEntity> hitParts = new ArrayList<>();

	public int getDeathAnimationTicks() { return entityData.get(DEATH_TICKS); }

	private static final EntityDataAccessor<Integer> ENTRANCE_TICKS =
		SynchedEntityData.defineId(CelestialPhantomEntity.class, EntityDataSerializers.INT);
	public int getEntranceTicks() { return entityData.get(ENTRANCE_TICKS); }

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(COMBAT_STAGE, 0);
		builder.define(COMBAT_TICKS, 0);
		// Launch and entrance start at their full durations, so only startEntrance or startRelease
		// replays them; ritual clock -1 and roll -1 mean neither is shown.
		builder.define(LAUNCH_TICKS, LAUNCH_DURATION);
		builder.define(DEATH_TICKS, 0);
		builder.define(ENTRANCE_TICKS, ENTRANCE_DURATION);
		builder.define(FLIGHT_BANK, 0.0F);
		builder.define(FLIGHT_ROLL, -1);
		builder.define(RITUAL_CLOCK, -1);
		builder.define(RITUAL_STARTED_AT, NO_VISUAL_START).define(RITUAL_SWORD_ID, 0)
			.define(BARRAGE_STARTED_AT, NO_VISUAL_START);
	}

	public CelestialPhantomEntity(EntityType<? extends Phantom> type, Level level) {
		super(type, level);
		// Without AI, vanilla goals and pathing never run; every motion comes from the controllers
		// called in tick.
		setNoAi(true);
		setNoGravity(true);
		setPersistenceRequired();
		// No vanilla experience drop; finishDeath awards experience itself.
		this.xpReward = 0;
		refreshDimensions();
	}

	public static AttributeSupplier.Builder createAttributes() {
		// The base attack damage set here is overwritten every server tick in tick according to
		// the difficulty.
		return Monster.createMonsterAttributes()
			.add(Attributes.MAX_HEALTH, 800.0D)
			.add(Attributes.ARMOR, 12.0D)
			.add(Attributes.ARMOR_TOUGHNESS, 20.0D)
			.add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
			.add(Attributes.ATTACK_DAMAGE, 20.0D)
			.add(Attributes.SCALE, 2.975D);
	}

	@Override protected void registerGoals() {}
	/**
	 * Velocity is zeroed here, so the vanilla travel step never moves the body; only explicit move
	 * and setPos calls do.
	 */
	@Override public void travel(Vec3 movement) { setDeltaMovement(Vec3.ZERO); }

	@Override
	public void tick() {
		setRemainingFireTicks(0);
		// During a release the server emits the sphere using the current releaseTicks. On
		// SUMMON_TICK, startEntrance resets the entrance counter to 0, which ends isReleasing that
		// same tick, and the counter returns to -1 after END_TICK.
		if (!level().isClientSide() && releaseTicks >= 0) {
			ServerLevel level = (ServerLevel) level();
			com.syrevel.relics.worldgen.CelestialBellRitual.emitSphere(
				level, appearancePosition, releaseTicks);
			if (releaseTicks == com.syrevel.relics.worldgen.CelestialBellRitual.SUMMON_TICK) startEntrance();
			releaseTicks++;
			if (releaseTicks > com.syrevel.relics.worldgen.CelestialBellRitual.END_TICK) releaseTicks = -1;
			if (isReleasing()) {
				// Nothing else runs while the release plays.
				super.tick();
				setDeltaMovement(Vec3.ZERO);
				bossBar.setVisible(false);
				return;
			}
		}
		// The escape controller runs first on the server; while it reports true, storms, stun,
		// combat, orbit and the launch are all skipped below.
		final boolean escaping = isAlive() && level() instanceof ServerLevel escapeLevel
			&& escape.tick(this, escapeLevel);
		if (appearancePosition == null) appearancePosition = position();
		previousFlightBank = getFlightBank();
		System.arraycopy(tailTurn, 0, previousTailTurn, 0, previousTailTurn.length);
		// Tail sections follow the bank, each lagging further behind the one before.
		float tailGoal = !isAlive() || getLaunchTicks() < LAUNCH_DURATION
			? 0.0F
			: getFlightBank() / 16.0F;
		// Example: a bank of 32 gives a goal of 2, and section 0 covers 18% of its gap, moving
		// from 0 to 0.36 on the first tick. Sections 1 and 2 chase the previous tick's value of
		// the section before, at 12% and 8%.
		for (int i = 0; i < tailTurn.length; i++) {
			float target = i == 0 ? tailGoal : previousTailTurn[i - 1];
			float response = i == 0 ? 0.18F : i == 1 ? 0.12F : 0.08F;
			tailTurn[i] += (target - tailTurn[i]) * response;
		}
		previousVisualRoll = visualRoll;
		// Example of the correction: with a synced roll of 10 and a visual roll of 9, the next
		// value is 9 + 1 + min(0.08, 0.2) = 10.08, so drift is pulled back by at most 0.2 ticks
		// per tick.
		int observedRoll = getFlightRoll();
		// Combat stage 6 never shows a roll.
		if (getCombatStage() == 6) {
			visualRoll = -1.0F;
			previousVisualRoll = -1.0F;
		} else if (observedRoll >= 0) {
			// Advance one tick per tick, nudged toward the synced roll by a bounded correction.
			if (visualRoll < 0.0F) visualRoll = observedRoll;
			else visualRoll = Math.min((float) FLIGHT_ROLL_DURATION,
				visualRoll + 1.0F + Math.clamp((observedRoll - visualRoll) * 0.08F, -0.2F, 0.2F));
		} else if (visualRoll >= 0.0F && visualRoll < FLIGHT_ROLL_DURATION) {
			// The synced roll ended early; finish the visual roll instead of snapping upright.
			visualRoll = Math.min((float) FLIGHT_ROLL_DURATION, visualRoll + 1.0F);
		} else {
			visualRoll = -1.0F;
		}
		// Ribbons stay inert until the entrance finishes or after death.
		boolean ribbonLive = isAlive() && getEntranceTicks() >= ENTRANCE_DURATION;
		ribbonInertia.tick(getYRot(),
			(float) Math.toDegrees(flightRollRadians()), getXRot(), ribbonLive);
		// The body is moved explicitly; keep it weightless and without residual velocity.
		setNoGravity(true);
		setDeltaMovement(Vec3.ZERO);

		if (!level().isClientSide()) {
			// Server-only bookkeeping runs before super.tick: phase change and crystal summoning,
			// the damage budget, the crystal connection and its delay, the entrance counter, and
			// the difficulty-based attack damage (16 on easy, 24 on hard, 20 otherwise).
			tickSecondPhase((ServerLevel) level());
			budget.tick();
			if (crystalConnectionDelay > 0) crystalConnectionDelay--;
			updateCrystalConnection();
			if (getEntranceTicks() < ENTRANCE_DURATION) {
				entityData.set(ENTRANCE_TICKS, getEntranceTicks() + 1);
			}
			var damage = getAttribute(Attributes.ATTACK_DAMAGE);
			damage.setBaseValue(switch (level().getDifficulty()) {
				case EASY -> 16.0D;
				case HARD -> 24.0D;
				default -> 20.0D;
			});
		}
		// Vanilla ticking may add velocity, so it is cleared again afterwards.
		super.tick();
		setDeltaMovement(Vec3.ZERO);
		if (!level().isClientSide()) {
			if (!escaping) {
				storms.tick(this, (ServerLevel) level());
				if (isStunned()) {
					// A stun takes the whole tick. Otherwise the night skill goes first; only when
					// it is idle do combat, orbit and the launch flight run.
					stun.tick(this, (ServerLevel) level());
				} else if (!nightSkill.tick(this, (ServerLevel) level(), combat)) {
					// Barrage stages hover in place; the orbit flies the boss while combat is idle.
					if (combat.tick(this, (ServerLevel) level())) {
						// A true result from combat.tick means combat owns this tick; in barrage
						// stages the orbit only holds the body in place.
						if (getCombatStage() == 2 || getCombatStage() == 3) orbit.hover(this);
					} else {
						orbit.tick(this, (ServerLevel) level());
					}
					// The launch runs after combat or orbit, so its absolute target position
					// overrides their movement while the launch lasts.
					tickLaunch();
				}
			}
			// Parts and the boss bar are updated last so they match this tick's final position and
			// health.
			updateHitParts();
			bossBar.setProgress(Math.clamp(getHealth() / getMaxHealth(), 0.0F, 1.0F));
			bossBar.setName(getDisplayName());
			bossBar.setVisible(isAlive());
		}
	}

	Vec3 flightMomentum() {
		return orbit.momentum();
	}

	void resumeCruise(Vec3 lastCombatMovement) {
		orbit.resumeFrom(lastCombatMovement);
	}

	@Override
	protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
		// In stage 7 passengers sit 1.5 blocks ahead along the look direction and one block below
		// the body.
		if (getCombatStage() == 7) {
			Vec3 seat = position().add(CelestialAerialAttack.look(this).scale(1.5)).add(0.0, -1.0, 0.0);
			moveFunction.accept(passenger, seat.x, seat.y, seat.z);
			return;
		}
		// Grabbed and carried passengers hang from the mouth; everyone else rides normally.
		if (getCombatStage() == 5
			|| passenger.entityTags().contains("syrevel_relics_cloud_carried")) {
			Vec3 jaw = CelestialAerialAttack.mouth(this);
			// Lowered by half the passenger's height so the passenger is centered on the mouth
			// point.
			moveFunction.accept(passenger, jaw.x, jaw.y - passenger.getBbHeight() * 0.5, jaw.z);
			return;
		}
		super.positionRider(passenger, moveFunction);
	}

	public List<CelestialPhantomPartEntity> getHitParts() { return List.copyOf(hitParts); }

	/**
	 * On a dead body the parts are discarded; otherwise they are spawned once and then
	 * repositioned every server tick. Indices 0 to 5 are wing segments and 6 to 9 lie along the
	 * body.
	 */
	private void updateHitParts() {
		if (!isAlive()) {
			clearHitParts();
			return;
		}
		if (hitParts.isEmpty()) {
			for (int i = 0; i < 10; i++) {
				CelestialPhantomPartEntity part = new CelestialPhantomPartEntity(ModEntities.CELESTIAL_PHANTOM_PART, level());
				part.attach(this, i);
				hitParts.add(part);
				placePart(part, i);
				level().addFreshEntity(part);
			}
		}
		for (int i = 0; i < hitParts.size(); i++) {
			placePart(hitParts.get(i), i);
		}
	}

	/**
	 * Builds the part's offset in model units, scales it to blocks, rotates it by roll, then
	 * pitch, then yaw, and places it relative to the body.
	 */
	private void placePart(CelestialPhantomPartEntity part, int index) {
		double bodyX;
		double bodyY;
		double bodyZ;
		if (index < 6) {
			// Wing parts: a three-segment chain bending with the flap phase.
			int section = index % 3;
			double side = index < 3 ? -1.0 : 1.0;
			// The flap phase combines the per-entity flap offset with tickCount, so each boss
			// flaps out of step with the others.
			double swing = (getUniqueFlapTickOffset() + tickCount) * 0.13;
			double angle = 0.384 * Math.sin(swing);
			double chordForward = 0.0;
			double chordUp = 0.0;
			// Each segment adds a lagged swing to the running angle; earlier segments contribute
			// 10 units of chord and the part's own segment 6. A fully flat index-2 part would
			// reach 10 + 10 + 6 = 26, giving bodyX = -(3 + 26) = -29.
			for (int segment = 0; segment <= section; segment++) {
				if (segment > 0) {
					double amplitude = segment == 1 ? 0.244 : 0.192;
					angle += amplitude * Math.sin(swing - 0.35 * segment);
				}
				double length = segment == section ? 6.0 : 10.0;
				chordForward += length * Math.cos(angle);
				chordUp += length * Math.sin(angle);
			}
			bodyX = side * (3.0 + chordForward);
			bodyY = chordUp;
			// Wing sections sit 2, 6 and 10 units back along the body.
			bodyZ = 2 + section * 4;
		} else {
			bodyX = -0.5;
			bodyY = 0.0;
			// Indices 6 to 8 sit at 18, 28 and 37 units along the body, and index 9 at -11.
			bodyZ = switch (index - 6) {
				case 0 -> 18.0;
				case 1 -> 28.0;
				case 2 -> 37.0;
				default -> -11.0;
			};
		}
		// With the base SCALE of 2.975 each model unit is about 0.186 blocks.
		double modelScale = getAttributeValue(Attributes.SCALE) / 16.0;
		Vec3 local = new Vec3(bodyX * modelScale, 0.66 + bodyY * modelScale,
			-(bodyZ + 3.0) * modelScale).zRot(-flightRollRadians())
			.xRot((float) Math.toRadians(-getXRot())).yRot((float) Math.toRadians(-yBodyRot));
		// The part's height is halved and subtracted so the computed point is the part's vertical
		// center.
		part.setPos(getX() + local.x,
			getY() + local.y - part.getBbHeight() / 2.0F,
			getZ() + local.z);
	}

	/** Body roll in radians: the bank plus a full smootherstep turn while a flight roll plays. */
	private float flightRollRadians() {
		// Smootherstep over the middle 76% of the roll. At roll 24 of 48, t = 0.5 and unit = 0.38
		// / 0.76 = 0.5, so the spin is reduced by half a turn (pi). Before t = 0.12 nothing turns,
		// and after t = 0.88 the full turn puts the body upright again.
		if (getCombatStage() == 6) return 0.0F;
		float spin = (float) Math.toRadians(getFlightBank());
		if (getFlightRoll() >= 0) {
			float t = getFlightRoll() / (float) FLIGHT_ROLL_DURATION;
			float unit = Math.clamp((t - 0.12F) / 0.76F, 0.0F, 1.0F);
			spin -= Mth.TWO_PI * unit * unit * unit * (unit * (-15.0F + 6.0F * unit) + 10.0F);
		}
		return spin;
	}

	private void clearHitParts() {
		for (CelestialPhantomPartEntity part : hitParts) part.discard();
		hitParts.clear();
	}

	@Override
	public void remove(Entity.RemovalReason reason) {
		// Combat is aborted and the parts are discarded before the vanilla removal, so no part
		// entity outlives the body.
		combat.abort(this);
		clearHitParts();
		super.remove(reason);
	}

	private DamageSource lastSource;
	private long lastDamageTick = Long.MIN_VALUE;

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// The same DamageSource object arriving twice within one game tick is rejected before any
		// damage logic runs.
		if (source == lastSource && lastDamageTick == level.getGameTime()) return false;

		lastSource = source;
		lastDamageTick = level.getGameTime();
		float healthBefore = getHealth();
		int stanceBefore = getCombatStage();
		boolean harmed = super.hurtServer(level, source, amount);
		// Interrupt damage is counted only for hits that actually cost health, within the first 80
		// ticks of stance 4 or 5. Example: three hits of 3 health in stance 5 total 9, which
		// exceeds 8 and stuns for 60 ticks.
		if (harmed && !isStunned() && getCombatTicks() < 80
			&& (stanceBefore == 4 || stanceBefore == 5)) {
			interruptDamage += Math.max(0.0F, healthBefore - getHealth());
			// Damage accumulates over the stance; the stun lands once the total crosses the threshold.
			if (interruptDamage > (stanceBefore == 4 ? 5 : 8)) stun(60);
		}
		return harmed;
	}

	@Override
	protected void tickDeath() {
		if (!(level() instanceof ServerLevel level)) return;
		if (previewSword != null) {
			// A preview body follows the linked sword's ritual and disappears once it is done or gone.
			if (level.getEntity(previewSword) instanceof HisouSwordRitualEntity sword) {
				linkRitualSword(sword);
				int preview = sword.dissolveAge();
				setRitualClock(preview);
				// The preview stays until the ritual reaches 100; a missing sword discards it at
				// once.
				if (preview < 100) return;
			}
			discard();
			return;
		}
		if (deathReturnDestination != null) {
			// The body glides back to its temple before the death sequence plays.
			double t = Math.min(1.0, (deathReturnTicks + 1) / (double) deathReturnDuration);
			double eased = t * t * (3.0 - 2.0 * t);
			Vec3 target = deathReturnStart.lerp(deathReturnDestination, eased);
			Vec3 movement = target.subtract(position());
			// With a reserved sword reward, wait until the chunk ahead can be kept ticking.
			if (swordReward.clock() >= 0) {
				// The current chunk is kept ticking. When the next target lies in another chunk
				// that cannot be kept ticking, the tick returns without advancing the glide.
				CelestialSwordReward.keepTicking(level, position());
				if (!CelestialSwordReward.sameChunk(position(), target)
					&& !CelestialSwordReward.keepTicking(level, target)) return;
			}
			deathReturnTicks++;
			setPos(target);
			setDeltaMovement(Vec3.ZERO);
			if (movement.horizontalDistance() > 0.001) {
				// Motion along +Z gives atan2 = 90 degrees and a yaw of 0; the body turns 10% of
				// the remaining difference per tick.
				float desiredYaw = (float) Math.toDegrees(Math.atan2(movement.z, movement.x)) - 90.0F;
				setYRot(getYRot() + Mth.wrapDegrees(desiredYaw - getYRot()) * 0.1F);
				yBodyRot = getYRot();
				setYHeadRot(getYRot());
			}
			setXRot(getXRot() * 0.9F);
			// Death time is held at 0 during the glide so the death animation only starts after
			// arrival.
			deathTime = 0;
			entityData.set(DEATH_TICKS, 0);
			if (t >= 1.0) {
				deathReturnDestination = null;
				// On arrival a reserved ritual advances at once, so its clock does not lose this
				// tick.
				if (swordReward.clock() >= 0) setRitualClock(swordReward.advance(level, this));
			}
			return;
		}
		if (swordReward.clock() >= 0) {
			// The sword ritual owns this tick; the usual death particles are skipped.
			int clock = swordReward.advance(level, this);
			setRitualClock(clock);
			// Death time stops at the corpse pose tick, holding that pose while the ritual clock
			// runs up to 100.
			deathTime = Math.min(HisouSwordRitualEntity.CORPSE_POSE_TICK, deathTime + 1);
			entityData.set(DEATH_TICKS, deathTime);
			if (clock >= 100) finishDeath(level);
			return;
		}
		deathTime++;
		// Synced so clients can animate the death.
		entityData.set(DEATH_TICKS, deathTime);
		deathParticles(level);
		if (deathTime >= DEATH_DURATION) {
			finishDeath(level);
		}
	}

	/** Turns the boss into a frozen preview body for the sword ritual. */
	void prepareSwordPreview(UUID preview) {
		previewSword = preview;
		fightEnded = true;
		setFlightEnabled(false);
		setCombatEnabled(false);
		setInvulnerable(true);
		setHealth(0.0F);
		deathTime = HisouSwordRitualEntity.CORPSE_POSE_TICK;
		entityData.set(DEATH_TICKS, deathTime);
		setRitualClock(0);
	}

	/** Preview bodies are never saved. */
	@Override
	public boolean shouldBeSaved() { return previewSword == null && super.shouldBeSaved(); }

	/** Preview bodies skip the despawn check. */
	@Override
	public void checkDespawn() { if (previewSword == null) super.checkDespawn(); }

	/**
	 * Awards 200000 experience once, then removes the body as killed.
	 */
	private void finishDeath(ServerLevel level) {
		if (!deathRewardsDropped) {
			deathRewardsDropped = true;
			ExperienceOrb.award(level, position(), 200000);
		}
		remove(Entity.RemovalReason.KILLED);
	}

	private void deathParticles(ServerLevel level) {
		double x = getX(), y = getY() + 0.8, z = getZ();
		// A growing charge of stars, then a burst and a fading dispersal.
		if (deathTime < DEATH_BURST_TICK && deathTime % 2 == 0) {
			// Example: on deathTime 56 the charge is (56 - 16) / 80 = 0.5, so each star type gets
			// round(0.7 * (6 + 9)) = 11 particles. The charge stays 0 before tick 16.
			float charge = Math.clamp((deathTime - 16f) / 80f, 0f, 1f);
			int count = Math.round(0.7F * (6 + (int) (charge * 18)));
			level.sendParticles(com.syrevel.relics.particle.DivinityParticles.SKY_STAR,
					x, y, z, count, 3.3, 1.2, 2.4, 0.06 + charge * 0.08);
			level.sendParticles(com.syrevel.relics.particle.DivinityParticles.WHITE_STAR,
					x, y, z, count, 3.3, 1.2, 2.4, 0.05 + charge * 0.08);
			if (charge > 0.0F) {
				level.sendParticles(ParticleTypes.END_ROD, x, y, z, Math.round(0.7F * (3 + (int) (charge * 9))), 0.6, 0.35, 0.7, charge * 0.22);
			}
		}
		if (deathTime > DEATH_BURST_TICK && deathTime < DEATH_DURATION && (deathTime - DEATH_BURST_TICK) % 6 == 0) {
			// Example: on deathTime 114, life = 1 - 6/80 = 0.925, so the count is round(0.7 * (12
			// + 27)) = 27.
			double life = 1.0 - (deathTime - DEATH_BURST_TICK) / 80.0;
			int count = Math.round(0.7F * (12 + (int) (30 * life)));
			level.sendParticles(com.syrevel.relics.particle.DivinityParticles.SKY_STAR, x, y, z, count, 3.2, 1.2, 3.2, 0.35);
			level.sendParticles(com.syrevel.relics.particle.DivinityParticles.WHITE_STAR, x, y, z, count, 3.2, 1.2, 3.2, 0.35);
			level.sendParticles(com.syrevel.relics.particle.DivinityParticles.YELLOW_STAR, x, y, z, count / 2, 2.8, 1.0, 2.8, 0.30);
			level.sendParticles(ParticleTypes.EXPLOSION, x, y, z, 1, 3.0, 1.0, 3.0, 0.05);
		}
		if (deathTime == DEATH_BURST_TICK) {
			level.sendParticles(com.syrevel.relics.particle.DivinityParticles.SKY_STAR, x, y, z, 112, 2.5, 0.7, 2.5, 0.8);
			level.sendParticles(com.syrevel.relics.particle.DivinityParticles.WHITE_STAR, x, y, z, 112, 2.5, 0.7, 2.5, 0.8);
			level.sendParticles(com.syrevel.relics.particle.DivinityParticles.YELLOW_STAR, x, y, z, 84, 2.0, 0.6, 2.0, 0.65);
			level.sendParticles(net.minecraft.core.particles.ColorParticleOption.create(
					ParticleTypes.FLASH, 0xFFE6F7FF), x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
			level.sendParticles(ParticleTypes.EXPLOSION, x, y, z, 8, 2.4, 0.6, 2.4, 0.10);
			level.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), net.minecraft.sounds.SoundSource.HOSTILE, 2.0f, 1.15f);
		}
	}

	/**
	 * A fresh random id per instance; visibility, progress and name are refreshed every server
	 * tick.
	 */
	private final ServerBossEvent bossBar = new ServerBossEvent(
		UUID.randomUUID(), getDisplayName(), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);
	private final CelestialDamageBudget budget = new CelestialDamageBudget();

	@Override
	public void startSeenByPlayer(ServerPlayer player) {
		super.startSeenByPlayer(player);
		if (previewSword != null) return;
		net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player,
			new com.syrevel.relics.network.CelestialBossBarPayload(bossBar.getId(), true, secondPhase));
		bossBar.addPlayer(player);
	}

	@Override
	public void stopSeenByPlayer(ServerPlayer player) {
		super.stopSeenByPlayer(player);
		if (previewSword != null) return;
		bossBar.removePlayer(player);
		net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player,
			new com.syrevel.relics.network.CelestialBossBarPayload(bossBar.getId(), false));
	}

	@Override
	public void die(DamageSource source) {
		// Nothing happens once the fight has ended, so later lethal hits cannot repeat rewards.
		if (fightEnded) return;
		// Execution damage skips the crystal revival.
		if (!source.is(com.syrevel.relics.skill.MobAggroDebug.EXECUTION) && reviveFromCrystals()) {
			fightDamage.clearLethal();
			return;
		}
		fightEnded = true;
		if (level() instanceof ServerLevel level) {
			if (source.getEntity() instanceof ServerPlayer killer) {
				// The sword reward is reserved only when a player killed the boss, using the
				// weapon the damage tracker judges qualifying for this source.
				swordReward.reserve(killer, fightDamage.qualifyingWeapon(source));
				setRitualClock(swordReward.clock());
			}
			// In the celestial realm the body returns to the center of its bound temple.
			var temples = com.syrevel.relics.worldgen.CelestialTempleState.get(level.getServer());
			Vec3 target = null;
			if (com.syrevel.relics.worldgen.CelestialRealm.isCelestial(level)) {
				for (var entry : temples.entries().entrySet()) {
					if (!com.syrevel.relics.worldgen.CelestialBellRitual.bossId(entry.getKey())
						.equals(getUUID())) continue;
					target = com.syrevel.relics.worldgen.CelestialBellRitual.center(
						entry.getValue().center());
					break;
				}
			}
			if (target != null && position().distanceTo(target) > 0.1) {
				deathReturnStart = position();
				deathReturnDestination = target;
				deathReturnTicks = 0;
				// The glide moves at about 0.4 blocks per tick, clamped to between 60 and 180
				// ticks: 10 blocks gives 60 and 100 blocks gives 180.
				deathReturnDuration = (int) Mth.clamp(position().distanceTo(target) / 0.4, 60.0, 180.0);
				setDeltaMovement(Vec3.ZERO);
			}
			temples.bossDefeated(getUUID());
			AdvancementHolder victory = level.getServer().getAdvancements()
				.get(Identifier.fromNamespaceAndPath("syrevel-relics", "against_the_sky"));
			if (victory != null) {
				// Everyone on the boss bar plus the killer, without spectators, receives the
				// advancement criterion.
				Set<ServerPlayer> victors = new HashSet<>(bossBar.getPlayers());
				if (source.getEntity() instanceof ServerPlayer player) victors.add(player);
				for (ServerPlayer player : victors) {
					if (!player.isSpectator()) player.getAdvancements().award(victory, "defeat");
				}
			}
		}
		clearHitParts();
		bossBar.setVisible(false);
		combat.interrupt(this);
		// The combat pose is reset to stage 0 before vanilla death handling runs.
		setCombatPose(0, 0);
		super.die(source);
		// Without a reserved reward or outside a server level, the death continues through
		// tickDeath's particle sequence.
		if (swordReward.clock() < 0 || !(level() instanceof ServerLevel level)) return;
		CelestialSwordReward.keepTicking(level, position());
		// While the body is still returning, the ritual waits for it to arrive.
		if (deathReturnDestination == null) setRitualClock(swordReward.advance(level, this));
	}

	@Override
	protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
		// Invulnerable damage returns early, so it is neither applied nor recorded.
		if (isInvulnerableTo(level, source)) return;
		// A single hit deals at most 20 damage.
		amount = Math.min(amount, 20.0F);
		float before = getHealth();
		super.actuallyHurt(level, source, amount);
		// The damage tracker gets the health before and after each hit until the fight ends.
		if (!fightEnded) fightDamage.record(source, before, getHealth());
	}

	public List<CloudCrystalEntity> assignedCrystals() {
		// Crystals within 128 blocks of the bounding box that are not removed and report this boss
		// as their owner.
		return level().getEntitiesOfClass(CloudCrystalEntity.class, getBoundingBox().inflate(128.0),
			crystal -> !crystal.isRemoved() && crystal.belongsTo(this));
	}

	public List<CloudCrystalEntity> connectedCrystals() {
		// Only the active crystal counts as connected.
		return assignedCrystals().stream()
			.filter(crystal -> crystal.active() && crystal.getUUID().equals(activeCrystal))
			.toList();
	}

	/**
	 * All crystals are switched off while the boss is dead or the delay runs. Otherwise the active
	 * crystal is kept while it stays formed, and a new one is picked as the formed crystal with
	 * the smallest UUID so every tick picks the same one.
	 */
	private void updateCrystalConnection() {
		List<CloudCrystalEntity> linked = assignedCrystals();
		if (!isAlive() || crystalConnectionDelay > 0) {
			for (CloudCrystalEntity crystal : linked) crystal.setActive(false);
			return;
		}
		boolean current = linked.stream()
			.anyMatch(crystal -> crystal.formed() && crystal.getUUID().equals(activeCrystal));
		if (!current) {
			activeCrystal = linked.stream().filter(CloudCrystalEntity::formed)
				.min(Comparator.comparing(Entity::getUUID))
				.map(Entity::getUUID)
				.orElse(null);
		}
		for (CloudCrystalEntity crystal : linked) crystal.setActive(
			crystal.formed() && crystal.getUUID().equals(activeCrystal));
	}

	@Override
	protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
		// Order matters: vanilla magic absorption first, then the damage budget, then the crystal
		// cut. Example: 10 damage after the budget becomes 4 while a crystal is connected and the
		// boss is not stunned.
		amount = super.getDamageAfterMagicAbsorb(source, amount);
		amount = budget.limit(amount, false);
		// A connected crystal cuts the damage to 40% unless the boss is stunned.
		return amount * (!isStunned() && !connectedCrystals().isEmpty() ? 0.40f : 1.0f);
	}

	/**
	 * Set by startEntrance; while positive, no crystal connects.
	 */
	private int crystalConnectionDelay;
	private final CelestialNightSkill nightSkill = new CelestialNightSkill();
	/**
	 * Ticks until the next crystal summon; counts down only in the second phase after the
	 * entrance.
	 */
	private int crystalSummonCooldown = 800;
	private UUID activeCrystal;

	/** Shatters the connected crystal to bring the boss back at 50 health. */
	private boolean reviveFromCrystals() {
		if (!(level() instanceof ServerLevel level)) return false;
		List<CloudCrystalEntity> intact = connectedCrystals();
		if (intact.isEmpty()) return false;
		setHealth(50.0f);
		deathTime = 0;
		entityData.set(DEATH_TICKS, 0);
		intact.getFirst().shatter(false);
		activeCrystal = null;
		for (var star : new net.minecraft.core.particles.SimpleParticleType[]{
			com.syrevel.relics.particle.DivinityParticles.SKY_STAR,
			com.syrevel.relics.particle.DivinityParticles.WHITE_STAR,
			com.syrevel.relics.particle.DivinityParticles.YELLOW_STAR,
			com.syrevel.relics.particle.DivinityParticles.GREEN_STAR}) {
			level.sendParticles(star, getX(), getY() + 1.0, getZ(), 100, 3.0, 2.0, 3.0, 0.35);
		}
		level.playSound(null, getX(), getY(), getZ(), SoundEvents.TOTEM_USE, SoundSource.HOSTILE, 2.0f, 1.0f);
		net.minecraft.network.chat.MutableComponent badge = net.minecraft.network.chat.Component.literal("[")
			.append(net.minecraft.network.chat.Component.translatable(
				"advancements.syrevel-relics.beyond_life_and_death.title")).append("]");
		net.minecraft.network.chat.Component message = net.minecraft.network.chat.Component.translatable(
			"chat.type.advancement.task", getDisplayName(), badge.withStyle(net.minecraft.ChatFormatting.GREEN));
		for (ServerPlayer player : level.players()) {
			if (player.distanceToSqr(this) < 16384.0) player.sendSystemMessage(message);
		}
		return true;
	}

	public float getDamageBudget() {
		return budget.available();
	}

	/**
	 * Example: with 800 max health the second phase starts below 400, asking for the night skill
	 * and telling bar viewers about the phase. Every 800 to 1200 ticks afterwards one crystal is
	 * added unless eight already exist.
	 */
	private void tickSecondPhase(ServerLevel level) {
		if (!isAlive()) return;
		if (!secondPhase && getHealth() < getMaxHealth() * 0.5f) {
			secondPhase = true;
			nightSkill.request();
			for (ServerPlayer player : bossBar.getPlayers()) {
				net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player,
					new com.syrevel.relics.network.CelestialBossBarPayload(bossBar.getId(), true, true));
			}
		}
		if (!secondPhase || getEntranceTicks() < ENTRANCE_DURATION) return;
		if (--crystalSummonCooldown > 0) return;
		crystalSummonCooldown = 800 + random.nextInt(401);
		if (assignedCrystals().size() >= 8) return;
		// With a temple binding, crystals take free slots on a ring around the temple center.
		for (var entry : com.syrevel.relics.worldgen.CelestialTempleState.get(level.getServer())
			.entries().entrySet()) {
			if (!com.syrevel.relics.worldgen.CelestialBellRitual.bossId(entry.getKey()).equals(getUUID())) continue;
			var binding = entry.getValue();
			for (int index = 0; index < 8; index++) {
				// Eight slots 38 blocks from the temple center at 22.5 degrees plus multiples of
				// 45. Slot 0 lands at (35, 15), and its height of 1 to 5 plus 2 depends on the
				// binding slot.
				double angle = (index + 0.5) * Math.PI / 4.0;
				int x = (int) Math.round(Math.cos(angle) * 38.0);
				int z = (int) Math.round(Math.sin(angle) * 38.0);
				int height = 1 + Math.floorMod(binding.slot() + index * 3, 5);
				Vec3 spawn = Vec3.atBottomCenterOf(binding.center().offset(x, height + 2, z));
				// A slot counts as taken when an assigned crystal is within 2 blocks of it.
				if (assignedCrystals().stream().anyMatch(crystal -> crystal.distanceToSqr(spawn) < 4.0)) continue;
				CloudCrystalEntity crystal = new CloudCrystalEntity(ModEntities.CLOUD_CRYSTAL, level);
				crystal.setPos(spawn);
				crystal.prepare(getUUID(), blockPosition());
				level.addFreshEntity(crystal);
				return;
			}
			// A bound boss with every slot taken adds nothing and does not fall back to a ground
			// spot.
			return;
		}
		// No temple binding: place the crystal on the ground near the boss.
		summonGroundedCrystal(level);
	}

	/**
	 * Tries radii 5, 9, 13 and 17 at eight angles from a random start, scanning each loaded column
	 * down from the boss height (at most 3 below the top) for up to 112 blocks. One crystal object
	 * is reused to test collision at each candidate and is only added on success.
	 */
	private void summonGroundedCrystal(ServerLevel level) {
		// Try rings of growing radius around the boss, scanning each loaded column down for
		// a sturdy, dry spot that is not too close to an existing crystal.
		List<CloudCrystalEntity> occupied = assignedCrystals();
		CloudCrystalEntity crystal = new CloudCrystalEntity(ModEntities.CLOUD_CRYSTAL, level);
		double start = random.nextDouble() * Math.PI * 2.0;
		for (int radius = 5; radius <= 17; radius += 4) {
			for (int index = 0; index < 8; index++) {
				double angle = start + index * Math.PI / 4.0;
				int x = Mth.floor(getX() + Math.cos(angle) * radius);
				int z = Mth.floor(getZ() + Math.sin(angle) * radius);
				BlockPos anchor = new BlockPos(x, getBlockY(), z);
				if (!level.hasChunkAt(anchor)) continue;
				int lowest = Math.max(level.getMinY(), getBlockY() - 112);
				for (int y = Math.min(getBlockY(), level.getMaxY() - 3); y >= lowest; y--) {
					BlockPos support = new BlockPos(x, y, z);
					if (!level.getBlockState(support).isFaceSturdy(level, support, net.minecraft.core.Direction.UP)) continue;
					Vec3 spawn = Vec3.atBottomCenterOf(support.above());
					crystal.setPos(spawn);
					if (!level.noCollision(crystal, crystal.getBoundingBox())
						|| level.containsAnyLiquid(crystal.getBoundingBox())) continue;
					// A free spot within 3 blocks of an existing crystal abandons the whole
					// column, not just this height.
					if (occupied.stream().anyMatch(other -> other.distanceToSqr(spawn) < 9.0)) break;
					crystal.prepare(getUUID(), blockPosition());
					level.addFreshEntity(crystal);
					return;
				}
			}
		}
	}

	/**
	 * Restarts the entrance and launch counters from the current position and holds the crystal
	 * connection off for 216 ticks.
	 */
	public void startEntrance() {
		appearancePosition = position();
		entityData.set(ENTRANCE_TICKS, 0);
		entityData.set(LAUNCH_TICKS, 0);
		crystalConnectionDelay = 216;
	}

	public void startRelease() {
		releaseTicks = 0;
		appearancePosition = position();
		// A negative entrance counter makes isReleasing true until tick reaches SUMMON_TICK and
		// calls startEntrance.
		entityData.set(ENTRANCE_TICKS, -160);
		entityData.set(LAUNCH_TICKS, 0);
	}

	public boolean isReleasing() { return getEntranceTicks() < 0; }

	public boolean isAscentPhasing() { return combat.ownsPhasing(); }

	/**
	 * Ends the launch, any attack, a pending night skill and a stun, then drops carried
	 * passengers.
	 */
	void interruptForEscape() {
		// Skip the rest of the launch flight.
		entityData.set(LAUNCH_TICKS, LAUNCH_DURATION);
		combat.interrupt(this);
		nightSkill.cancelPending();
		stun.cancel();
		for (Entity passenger : getPassengers())
			passenger.removeTag("syrevel_relics_cloud_carried");
		ejectPassengers();
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput view) {
		fightDamage.write(view);
		swordReward.write(view);
		view.putBoolean("fight_ended", fightEnded);
		view.storeNullable("death_return_start", Vec3.CODEC, deathReturnStart);
		view.storeNullable("death_return_destination", Vec3.CODEC, deathReturnDestination);
		view.putInt("death_return_ticks", deathReturnTicks);
		view.putInt("death_return_duration", deathReturnDuration);
		view.putInt("death_animation_time", deathTime);
		view.putBoolean("death_rewards", deathRewardsDropped);
		view.putInt("launch_ticks", getLaunchTicks());
		view.putFloat("launch_yaw", launchYaw);
		view.storeNullable("appearance_position", Vec3.CODEC, appearancePosition);
		view.putInt("release_ticks", releaseTicks);
		view.putBoolean("second_phase", secondPhase);
		view.putInt("crystal_summon_cooldown", crystalSummonCooldown);
		stun.write(view);
		storms.write(view);
		nightSkill.write(view);
		super.addAdditionalSaveData(view);
		view.putInt("crystal_delay", crystalConnectionDelay);
		// The active crystal key is written only when one is set.
		if (activeCrystal != null) view.putString("active_crystal", activeCrystal.toString());
		view.putInt("celestial_entrance", getEntranceTicks());
		view.putFloat("celestial_damage_budget", budget.available());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput view) {
		fightDamage.read(view);
		swordReward.read(view);
		// Re-anchor the ritual start at the loading server's clock.
		setRitualClock(swordReward.clock());
		stun.read(view);
		storms.read(view);
		nightSkill.read(view);
		releaseTicks = view.getIntOr("release_ticks", -1);
		secondPhase = view.getBooleanOr("second_phase", false);
		crystalSummonCooldown = view.getIntOr("crystal_summon_cooldown", 800);
		// Negative saved delays load as 0.
		crystalConnectionDelay = Math.max(0, view.getIntOr("crystal_delay", 0));
		// A stored value that does not parse as a UUID leaves no active crystal.
		try { activeCrystal = UUID.fromString(view.getStringOr("active_crystal", "")); }
		catch (IllegalArgumentException ignored) { activeCrystal = null; }
		deathReturnStart = view.read("death_return_start", Vec3.CODEC).orElse(null);
		deathReturnDestination = view.read("death_return_destination", Vec3.CODEC).orElse(null);
		deathReturnTicks = view.getIntOr("death_return_ticks", 0);
		// At least 1, so the glide's division in tickDeath never divides by zero.
		deathReturnDuration = Math.max(1, view.getIntOr("death_return_duration", 1));
		deathTime = view.getIntOr("death_animation_time", 0);
		deathRewardsDropped = view.getBooleanOr("death_rewards", false);
		// A destination without a start cannot be interpolated, so the glide is dropped.
		if (deathReturnStart == null) deathReturnDestination = null;
		// Older saves without the flag count the fight as ended when a death time, glide or
		// reserved ritual is present.
		fightEnded = view.getBooleanOr("fight_ended",
			deathTime > 0 || deathReturnDestination != null || swordReward.clock() >= 0);
		entityData.set(DEATH_TICKS, deathTime);
		// Clamped to 0..LAUNCH_DURATION, with a missing value loading as a finished launch.
		entityData.set(LAUNCH_TICKS, Math.clamp(
			view.getIntOr("launch_ticks", LAUNCH_DURATION), 0, LAUNCH_DURATION));
		launchYaw = view.getFloatOr("launch_yaw", 0.0F);
		appearancePosition = view.read("appearance_position", Vec3.CODEC).orElse(null);
		super.readAdditionalSaveData(view);
		// A negative saved value loads as 0 unless a saved release has not yet reached its entrance.
		entityData.set(ENTRANCE_TICKS, Math.clamp(view.getIntOr("celestial_entrance", ENTRANCE_DURATION),
			releaseTicks >= 0 && releaseTicks <= com.syrevel.relics.worldgen.CelestialBellRitual.SUMMON_TICK ? -160 : 0, ENTRANCE_DURATION));
		// A missing budget loads as 20.
		budget.restore(view.getFloatOr("celestial_damage_budget", 20.0F));
		// Fixed armor values and the no-AI, no-gravity and persistence flags are reapplied after
		// the vanilla load, whatever values it restored.
		getAttribute(Attributes.ARMOR).setBaseValue(12.0);
		getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(20.0);
		setNoAi(true);
		setNoGravity(true);
		setPersistenceRequired();
	}

	/**
	 * Release progress in ticks; -1 means no release is running.
	 */
	private int releaseTicks = -1;
	private final CelestialEscapeController escape = new CelestialEscapeController();
}
