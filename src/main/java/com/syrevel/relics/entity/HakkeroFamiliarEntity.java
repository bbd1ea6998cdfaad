/*
 * Keeps a set of orbiting units around a living owner. During a cast, each unit picks a target,
 * steers toward it and fires a laser that hurts whatever the beam crosses. Server logic writes the
 * shared state as synchronized entity data: owner, mode, lifetime stamps, a primary bitmask and
 * per-unit target, end, formation and steering values. Both sides read it back through unitOrigin
 * and visualUnit. After configure, the server must call heldTick or castTick every tick, or tick()
 * stops the familiar. A stopped familiar fades and is discarded after FADE_TICKS.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.particle.DivinityParticles;
import com.syrevel.relics.skill.HakkeroBeam;
import com.syrevel.relics.skill.HakkeroFamiliarClearance;
import com.syrevel.relics.skill.HakkeroFamiliarRules;
import com.syrevel.relics.skill.HakkeroFamiliars;
import com.syrevel.relics.skill.HakkeroQueryCache;
import com.syrevel.relics.skill.HakkeroStarBarrage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Ray carrier; geometry and retargeting state are synchronized entity data. */
public final class HakkeroFamiliarEntity extends Entity implements TraceableEntity {
    /**
     * Entity id of the caster, resolved on every getOwner call; -1 means no owner has been
     * configured.
     */
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(HakkeroFamiliarEntity.class, EntityDataSerializers.INT);
    /**
     * Mode selects the HakkeroFamiliarRules profile (unit count, ranges, radii) and the charge
     * time.
     */
    private static final EntityDataAccessor<Integer> MODE =
            SynchedEntityData.defineId(HakkeroFamiliarEntity.class, EntityDataSerializers.INT);
    /**
     * Game time of configure; age() counts from here for orbit motion and reveal opacity.
     */
    private static final EntityDataAccessor<Long> BORN =
            SynchedEntityData.defineId(HakkeroFamiliarEntity.class, EntityDataSerializers.LONG);
    /**
     * -1 while active; otherwise the game time stop() was called, from which the fade and discard
     * are timed.
     */
    private static final EntityDataAccessor<Long> STOPPED =
            SynchedEntityData.defineId(HakkeroFamiliarEntity.class, EntityDataSerializers.LONG);
    /**
     * Game time the current cast began (now minus cast age), or -1 when no cast is running.
     */
    private static final EntityDataAccessor<Long> CAST_STARTED =
            SynchedEntityData.defineId(HakkeroFamiliarEntity.class, EntityDataSerializers.LONG);
    /**
     * Bit i is set while unit i is locked on one of the main beam's targets; an int mask covers up
     * to 32 units.
     */
    private static final EntityDataAccessor<Integer> PRIMARY_MASK =
            SynchedEntityData.defineId(HakkeroFamiliarEntity.class, EntityDataSerializers.INT);
    /**
     * Per-unit accessor lists, each holding MAX_UNITS entries indexed by unit number; filled by
     * the static block below.
     */
    private static final List<EntityDataAccessor<Integer>> TARGETS = new ArrayList<>();
    /**
     * Beam end of each unit, stored relative to this entity's position when it was synced.
     */
    private static final List<EntityDataAccessor<Vector3fc>> ENDS = new ArrayList<>();
    /**
     * Formation blend value captured at the unit's last primary switch, used as the start of the
     * next transition.
     */
    private static final List<EntityDataAccessor<Float>> FORMATION_FROM = new ArrayList<>();
    /**
     * Game time of that primary switch.
     */
    private static final List<EntityDataAccessor<Long>> FORMATION_AT = new ArrayList<>();
    /**
     * Steering offset captured when the unit last changed target, used as the start of the eased
     * transition.
     */
    private static final List<EntityDataAccessor<Vector3fc>> STEER_FROM = new ArrayList<>();
    /**
     * Game time of that target change; steering eases over 8 ticks from here.
     */
    private static final List<EntityDataAccessor<Long>> STEER_AT = new ArrayList<>();

    /** Immutable render sample of one unit. */
    public record VisualUnit(Vec3 origin, Vec3 direction, Vec3 end, boolean locked, double pulse) {}

    /**
     * Pairs an entity with the score it is sorted by in select.
     */
    private record Candidate(LivingEntity entity, HakkeroFamiliarRules.TargetScore score) {}
    /**
     * Server-side result of the last area scan, capped at 32 entities and reused between scans.
     */
    private List<LivingEntity> nearby = List.of();
    /**
     * Main-beam target ids from the previous castTick; a change forces every unit to reselect.
     */
    private Set<Integer> previousPrimary = Set.of();
    /**
     * The value of updated at the last scan; -100 places it at least 100 ticks before any
     * non-negative game time.
     */
    private long scanned = -100L;
    /**
     * Game time of the last configure, heldTick or castTick; tick() stops the familiar once it is
     * more than 2 ticks old.
     */
    private long updated = -100L;

    /**
     * Cached line-of-sight result, kept together with the inputs it was computed for so a stale
     * entry can be detected.
     */
    private record Visibility(Vec3 base, AABB targetBox,
                              AABB casterBox, boolean clear) {}
    /**
     * The visibility cache only lives for one game tick; visible() clears it when the tick
     * changes.
     */
    private long visibilityTick = Long.MIN_VALUE;
    private final Map<Long, Visibility> visibility = new HashMap<>();
    /**
     * Client-side cache of each unit's beam length, recomputed at most once per game tick or when
     * the target changes.
     */
    private final long[] visualClipAt = new long[HakkeroFamiliarRules.MAX_UNITS];
    private final double[] visualClipDistance = new double[HakkeroFamiliarRules.MAX_UNITS];
    private final int[] visualClipTarget = new int[HakkeroFamiliarRules.MAX_UNITS];

    static {
        // Registers one accessor of each kind per unit, so index i in every list refers to the
        // same unit.
        for (int i = 0; i < HakkeroFamiliarRules.MAX_UNITS; i++) {
            TARGETS.add(SynchedEntityData.defineId(HakkeroFamiliarEntity.class, EntityDataSerializers.INT));
            ENDS.add(SynchedEntityData.defineId(HakkeroFamiliarEntity.class, EntityDataSerializers.VECTOR3));
            FORMATION_FROM.add(SynchedEntityData.defineId(HakkeroFamiliarEntity.class, EntityDataSerializers.FLOAT));
            FORMATION_AT.add(SynchedEntityData.defineId(HakkeroFamiliarEntity.class, EntityDataSerializers.LONG));
            STEER_FROM.add(SynchedEntityData.defineId(HakkeroFamiliarEntity.class, EntityDataSerializers.VECTOR3));
            STEER_AT.add(SynchedEntityData.defineId(HakkeroFamiliarEntity.class, EntityDataSerializers.LONG));
        }
    }

    /**
     * No gravity and no physics: the entity never moves on its own and is repositioned onto its
     * owner every tick.
     */
    public HakkeroFamiliarEntity(EntityType<? extends HakkeroFamiliarEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
        noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults of -1 for STOPPED and CAST_STARTED mean not stopping and not casting.
        builder.define(OWNER, -1).define(MODE, 1)
                .define(BORN, 0L).define(STOPPED, -1L).define(CAST_STARTED, -1L)
                .define(PRIMARY_MASK, 0);
        // Every unit starts with no target and zero end and steering values.
        for (int i = 0; i < HakkeroFamiliarRules.MAX_UNITS; i++) {
            builder.define(TARGETS.get(i), -1)
                    .define(ENDS.get(i), new Vector3f())
                    .define(FORMATION_FROM.get(i), 0f)
                    .define(FORMATION_AT.get(i), 0L)
                    .define(STEER_FROM.get(i), new Vector3f())
                    .define(STEER_AT.get(i), 0L);
        }
    }

    /**
     * Must run on the server right after creation; setting updated keeps the next tick() from
     * stopping the familiar straight away.
     */
    public void configure(ServerPlayer caster, int mode) {
        entityData.set(OWNER, caster.getId());
        entityData.set(MODE, mode);
        entityData.set(BORN, level().getGameTime());
        setPos(caster.position());
        updated = level().getGameTime();
    }

    public int mode() { return entityData.get(MODE); }
    public boolean stopping() { return entityData.get(STOPPED) >= 0L; }

    /** True while a cast is in progress and the familiar is not being dismissed. */
    public boolean casting() { return !stopping() && entityData.get(CAST_STARTED) >= 0L; }
    /**
     * Clamped at 0 so a partial tick can never yield a negative age.
     */
    public double age(float partial) {
        return Math.max(0, level().getGameTime() - entityData.get(BORN) + partial);
    }

    /**
     * Returns -1 when no cast is running, which visualUnit treats as not locked.
     */
    private double castAge(float partial) {
        long start = entityData.get(CAST_STARTED);
        return start < 0L ? -1.0 : Math.max(0, level().getGameTime() - start + partial);
    }

    /**
     * Before stop() this is 1; afterwards the rules' fade curve is applied to the ticks since
     * STOPPED.
     */
    public double dismissalOpacity(float partialTick) {
        return stopping() ? HakkeroFamiliarRules.fade(level().getGameTime()
                - entityData.get(STOPPED) + partialTick) : 1.0;
    }

    /** Combined reveal and dismissal opacity. */
    public double opacity(float partialTick) {
        return HakkeroFamiliarRules.reveal(age(partialTick)) * dismissalOpacity(partialTick);
    }

    @Override
    public LivingEntity getOwner() {
        // Returns null when the id is missing, unloaded or not a living entity.
        Entity entity = level().getEntity(entityData.get(OWNER));
        return entity instanceof LivingEntity living ? living : null;
    }

    /**
     * Idempotent: a second call keeps the original STOPPED time, so the fade does not restart.
     */
    public void stop() {
        if (stopping()) return;
        entityData.set(STOPPED, level().getGameTime());
        endCast();
    }

    /**
     * Units within the profile's count go through setTarget, so their steering eases back to the
     * idle orbit. Units beyond the count only have their target cleared. Clearing the caches and
     * resetting scanned makes the next cast start with a fresh scan.
     */
    private void endCast() {
        entityData.set(CAST_STARTED, -1L);
        for (int i = 0; i < HakkeroFamiliarRules.MAX_UNITS; i++) {
            if (i < HakkeroFamiliarRules.profile(mode()).count()) setTarget(i, -1, baseOrigin(i, 0f));
            else entityData.set(TARGETS.get(i), -1);
            setPrimary(i, false);
        }
        nearby = List.of();
        previousPrimary = Set.of();
        scanned = -100L;
    }

    /**
     * Keeps the familiar alive while its item is held but not casting, and ends any cast still
     * marked as running.
     */
    public void heldTick(ServerPlayer holder) {
        if (stopping()) return;
        updated = level().getGameTime();
        setPos(holder.position());
        if (entityData.get(CAST_STARTED) >= 0L) endCast();
    }

    /**
     * Cannot be damaged or picked, so it never blocks hits aimed at real entities.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    @Override public boolean isPickable() { return false; }
    // Render within 128 blocks.
    public boolean shouldRenderAtSqrDistance(double distance) { return distance < 16_384.0; }

    /**
     * Client side only runs super.tick(). The server stops the familiar when the owner is gone, no
     * longer holds this mode, or was not refreshed recently. For example, with updated=100, tick
     * 103 gives 3 > 2 and stops it. Once FADE_TICKS have passed since STOPPED, it is discarded.
     */
    @Override
    public void tick() {
        super.tick();
        LivingEntity owner = getOwner();
        if (!(level() instanceof ServerLevel level)) return;
        if (owner != null) setPos(owner.position());
        if (!stopping() && (owner == null || HakkeroFamiliars.heldMode(owner) != mode()
                || level.getGameTime() - updated > 2L)) stop();
        if (stopping() && level.getGameTime() - entityData.get(STOPPED) >= HakkeroFamiliarRules.FADE_TICKS) discard();
    }

    /**
     * Without an owner, falls back to this entity's own interpolated position.
     */
    private Vec3 center(LivingEntity owner, float partial) {
        if (owner == null) return getPosition(partial);
        // Clients interpolate the owner; the server uses its exact position.
        return level().isClientSide() ? owner.getPosition(partial) : owner.position();
    }

    /**
     * Inputs are the captured start value, the current primary state and the ticks since the last
     * switch.
     */
    private double formationBlend(int unit, float partial) {
        return HakkeroFamiliarRules.formationBlend(entityData.get(FORMATION_FROM.get(unit)),
                (entityData.get(PRIMARY_MASK) & (1 << unit)) != 0,
                level().getGameTime() - entityData.get(FORMATION_AT.get(unit)) + partial);
    }

    /**
     * Does nothing if the state is unchanged. Otherwise it stores the current blend as the new
     * start, so the transition continues from where it is instead of jumping.
     */
    private void setPrimary(int unit, boolean primary) {
        int mask = entityData.get(PRIMARY_MASK);
        int bit = 1 << unit;
        if (((mask & bit) != 0) == primary) return;
        entityData.set(FORMATION_FROM.get(unit), (float) formationBlend(unit, 0f));
        entityData.set(FORMATION_AT.get(unit), level().getGameTime());
        entityData.set(PRIMARY_MASK, primary ? mask | bit : mask & ~bit);
    }

    /**
     * Computes the idle orbit point, blends it toward a formation around the main beam by
     * formationBlend, then clips the line from an ignition point 1.15 above the center. A blocked
     * orbit is pulled back 0.12 toward the ignition point so the unit stays out of the block.
     */
    private Vec3 baseOrigin(int unit, float partial) {
        LivingEntity owner = getOwner();
        HakkeroFamiliarRules.Profile profile = HakkeroFamiliarRules.profile(mode());
        Vec3 center = center(owner, partial);
        HakkeroFamiliarRules.Offset ring = HakkeroFamiliarRules.orbit(profile, unit, age(partial));
        Vec3 orbit = center.add(ring.x(), ring.y(), ring.z());
        // Blend the idle orbit toward a formation around the main beam.
        Vec3 ignition = center.add(0.0, 1.15, 0.0);
        double blend = formationBlend(unit, partial);
        if (owner != null && blend > 0.0) {
            // The server samples the beam at partial 1, matching its use of exact owner positions.
            float beamPartial = level().isClientSide() ? partial : 1f;
            Vec3 forward = HakkeroBeam.direction(owner, beamPartial, 0);
            double radians = Math.toRadians(owner.getYRot(beamPartial));
            // Horizontal right vector from the owner's yaw; up is then perpendicular to both
            // forward and right.
            Vec3 right = new Vec3(Math.cos(radians), 0.0, Math.sin(radians));
            Vec3 up = forward.cross(right).normalize();
            // The formation radius follows the larger beam: SUPERNOVA in mode 2, LOVE_COLORED
            // otherwise.
            double largestRadius = mode() == 2
                    ? HakkeroBeam.SUPERNOVA.radius()
                    : HakkeroBeam.LOVE_COLORED.radius();
            HakkeroFamiliarRules.Offset cross = HakkeroFamiliarRules.beamOrbit(profile, unit,
                    age(partial), largestRadius);
            Vec3 beamPoint = HakkeroBeam.origin(owner, beamPartial)
                    .add(right.scale(cross.x())).add(up.scale(cross.y())).add(forward.scale(cross.z()));
            orbit = orbit.lerp(beamPoint, blend);
        }
        BlockHitResult hit = level().clip(new ClipContext(ignition, orbit,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.getType() == HitResult.Type.MISS ? orbit
                : hit.getLocation().subtract(orbit.subtract(ignition).normalize().scale(0.12));
    }

    /**
     * Converts a Vec3 into the Offset type the clearance helpers take.
     */
    private static HakkeroFamiliarRules.Offset point(Vec3 value) {
        return new HakkeroFamiliarRules.Offset(value.x, value.y, value.z);
    }

    /** Caster hitbox moved to the sampled center and inflated by the clearance margin. */
    private HakkeroFamiliarClearance.Box protectedCaster(LivingEntity owner, float partial) {
        // Shifts the server-side hitbox by the gap between the sampled center and the exact
        // position, so clients test against the interpolated caster.
        Vec3 lag = center(owner, partial).subtract(owner.position());
        AABB box = owner.getBoundingBox().move(lag)
                .inflate(HakkeroFamiliarClearance.margin(HakkeroFamiliarRules.profile(mode()).hitRadius()));
        return new HakkeroFamiliarClearance.Box(box.minX, box.minY, box.minZ,
                box.maxX, box.maxY, box.maxZ);
    }

    /**
     * Returns false when there is no owner, so ownerless units never count as clear.
     */
    private boolean clearOfCaster(LivingEntity owner, Vec3 origin, Vec3 destination, float partial) {
        return owner != null && !HakkeroFamiliarClearance.intersects(point(origin), point(destination),
                protectedCaster(owner, partial));
    }

    /**
     * With no living target, aims at the last synced end, offset from the current center, so the
     * beam keeps pointing where it was.
     */
    private Vec3 targetAim(int unit, float partial) {
        LivingEntity target = target(unit);
        if (target == null || !target.isAlive()) {
            Vector3fc end = entityData.get(ENDS.get(unit));
            return center(getOwner(), partial).add(end.x(), end.y(), end.z());
        }
        // Clients use the interpolated mid-height; the server uses the exact box center.
        return level().isClientSide()
                ? target.getPosition(partial).add(0, target.getBbHeight() * 0.5, 0)
                : target.getBoundingBox().getCenter();
    }

    /**
     * Offset that moves the idle origin so its line to the aim avoids the inflated caster box, as
     * computed by HakkeroFamiliarClearance.correction.
     */
    private Vec3 idealSteer(LivingEntity owner, Vec3 idle, Vec3 aim, float partial) {
        HakkeroFamiliarRules.Offset value = HakkeroFamiliarClearance.correction(
                point(idle), point(aim), protectedCaster(owner, partial));
        return new Vec3(value.x(), value.y(), value.z());
    }

    /**
     * Eases from the captured STEER_FROM to the current ideal offset with smoothstep over 8 ticks.
     * For example, age 2 gives p=0.25 and 0.0625*2.5=0.156; age 4 gives 0.5. With no target the
     * ideal is zero, so the unit glides back to its orbit.
     */
    private Vec3 steering(int unit, float partial, Vec3 idle) {
        LivingEntity owner = getOwner();
        if (owner == null) return Vec3.ZERO;
        Vector3fc source = entityData.get(STEER_FROM.get(unit));
        float age = level().getGameTime() - entityData.get(STEER_AT.get(unit)) + partial;
        double progress = Math.clamp(age / 8f, 0f, 1f);
        progress = progress * progress * (3.0 - 2.0 * progress);
        Vec3 ideal = entityData.get(TARGETS.get(unit)) < 0 ? Vec3.ZERO
                : idealSteer(owner, idle, targetAim(unit, partial), partial);
        return new Vec3(source.x(), source.y(), source.z()).lerp(ideal, progress);
    }

    /**
     * Unit origin including the steering correction, pulled back from any block
     * between the caster and the steered position.
     */
    public Vec3 unitOrigin(int unit, float partial) {
        Vec3 idle = baseOrigin(unit, partial);
        LivingEntity owner = getOwner();
        // Steering applies while a target is set, or for the 8 ticks after a target change while
        // the offset eases out.
        if (owner != null && (entityData.get(TARGETS.get(unit)) >= 0
                || level().getGameTime() - entityData.get(STEER_AT.get(unit)) + partial < 8f)) {
            Vec3 steering = steering(unit, partial, idle);
            // A negligible offset skips the block trace and returns the idle point unchanged.
            if (steering.lengthSqr() < 1.0e-10) return idle;
            Vec3 candidate = idle.add(steering);
            Vec3 ignition = center(owner, partial).add(0, 1.15, 0);
            BlockHitResult safe = level().clip(new ClipContext(ignition, candidate,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            return safe.getType() == HitResult.Type.MISS ? candidate
                    : safe.getLocation().subtract(candidate.subtract(ignition).normalize().scale(0.12));
        }
        return idle;
    }

    /**
     * Server-side variant with partial 0 and the full ideal steer, no easing; used to judge
     * whether a target could be hit from a given idle point.
     */
    private Vec3 candidateOrigin(LivingEntity owner, Vec3 idle, Vec3 aim) {
        Vec3 candidate = idle.add(idealSteer(owner, idle, aim, 0f));
        Vec3 ignition = center(owner, 0f).add(0, 1.15, 0);
        BlockHitResult safe = level().clip(new ClipContext(ignition, candidate,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return safe.getType() == HitResult.Type.MISS ? candidate
                : safe.getLocation().subtract(candidate.subtract(ignition).normalize().scale(0.12));
    }

    /**
     * Does nothing if the id is unchanged. Otherwise it records the current eased steering as the
     * new start, so changing target mid-transition does not snap.
     */
    private void setTarget(int unit, int id, Vec3 idle) {
        if (entityData.get(TARGETS.get(unit)) == id) return;
        Vec3 old = steering(unit, 0f, idle);
        entityData.set(STEER_FROM.get(unit), new Vector3f((float) old.x, (float) old.y, (float) old.z));
        entityData.set(STEER_AT.get(unit), level().getGameTime());
        entityData.set(TARGETS.get(unit), id);
    }

    /**
     * Returns the aim point itself when no block lies on the segment.
     */
    private Vec3 clip(Vec3 origin, Vec3 aim) {
        BlockHitResult hit = level().clip(new ClipContext(origin, aim,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.getType() == HitResult.Type.MISS ? aim : hit.getLocation();
    }

    private Vec3 clippedEnd(Vec3 origin, Vec3 aim) {
        return clip(origin, extendedEnd(origin, aim));
    }

    /**
     * Always extends to exactly laserLength from the origin along the aim direction, whether the
     * aim is nearer or farther.
     */
    private Vec3 extendedEnd(Vec3 origin, Vec3 aim) {
        HakkeroFamiliarRules.Profile profile = HakkeroFamiliarRules.profile(mode());
        return origin.add(aim.subtract(origin).normalize().scale(profile.laserLength()));
    }

    /**
     * Results are cached per target and origin for the current tick.
     */
    private boolean visible(ServerPlayer caster, LivingEntity target, Vec3 origin) {
        if (target.level() != level() || !HakkeroStarBarrage.canHit(caster, target)) return false;
        long now = level().getGameTime();
        if (visibilityTick != now) { visibility.clear(); visibilityTick = now; }
        // Different targets and origins may share a key, so a hit is also checked against the
        // stored origin and bounding boxes.
        long key = ((long) target.getId() << 32) ^ origin.hashCode();
        var cached = visibility.get(key);
        // Boxes are compared by identity, so a target or caster whose box object was replaced
        // after moving triggers a new trace.
        if (cached != null && cached.base.equals(origin)
                && cached.targetBox == target.getBoundingBox()
                && cached.casterBox == caster.getBoundingBox()) return cached.clear;
        boolean clear = visibleUncached(caster, target, origin);
        visibility.put(key, new Visibility(origin, target.getBoundingBox(),
                caster.getBoundingBox(), clear));
        return clear;
    }

    /**
     * Requires the same level and canHit, then traces from the steered origin.
     */
    private boolean visibleUncached(ServerPlayer caster, LivingEntity target, Vec3 origin) {
        if (target.level() != level() || !HakkeroStarBarrage.canHit(caster, target)) return false;
        HakkeroFamiliarRules.Profile profile = HakkeroFamiliarRules.profile(mode());
        // Trace from the steered origin toward the target's center, capped at the laser
        // length and clipped by blocks, then test against the inflated hitbox.
        Vec3 aim = target.getBoundingBox().getCenter();
        Vec3 start = candidateOrigin(caster, origin, aim);
        // A target is rejected if the full-length beam from the steered origin would pass through
        // the caster's protected box.
        if (!clearOfCaster(caster, start, extendedEnd(start, aim), 0f)) return false;
        Vec3 direction = aim.subtract(start);
        Vec3 end = clip(start, start.add(direction.normalize().scale(Math.min(
                direction.length(), profile.laserLength()))));
        AABB box = target.getBoundingBox().inflate(profile.hitRadius());
        // contains covers an origin already inside the inflated target box, where a segment clip
        // would find no entry point.
        return box.contains(start) || box.clip(start, end).isPresent();
    }

    private LivingEntity target(int unit) {
        Entity entity = level().getEntity(entityData.get(TARGETS.get(unit)));
        return entity instanceof LivingEntity living ? living : null;
    }

    /**
     * Builds a score for each live candidate in the same level, sorts by TargetScore's own
     * ordering, and returns the first visible candidate, or null when none is visible.
     */
    private LivingEntity select(ServerPlayer caster, Vec3 idle, List<LivingEntity> pool,
                                Set<Integer> primary, Map<Integer, Integer> assigned,
                                int previous) {
        List<Candidate> ordered = new ArrayList<>();
        for (LivingEntity candidate : pool) {
            if (!candidate.isAlive() || candidate.isRemoved() || candidate.level() != level()) continue;
            double distance = idle.distanceToSqr(candidate.getBoundingBox().getCenter());
            // A small hysteresis prevents alternating targets when two scores are effectively equal.
            if (candidate.getId() == previous) distance *= 0.8;
            ordered.add(new Candidate(candidate, new HakkeroFamiliarRules.TargetScore(
                    candidate.getId(), primary.contains(candidate.getId()),
                    assigned.getOrDefault(candidate.getId(), 0), distance)));
        }
        ordered.sort(Comparator.comparing(Candidate::score));
        for (Candidate candidate : ordered) {
            if (visible(caster, candidate.entity, idle)) return candidate.entity;
        }
        return null;
    }

    /**
     * Server only; ignored once stopping. Runs every cast tick with the cast's age and the main
     * beam's current targets.
     */
    public void castTick(ServerPlayer caster, int age, List<LivingEntity> mainBeamTargets) {
        if (!(level() instanceof ServerLevel level) || stopping()) return;
        updated = level.getGameTime();
        setPos(caster.position());
        // Cast start implied by age. For example, game time 500 and age 20 give 480. Any mismatch
        // means a new or discontinuous cast, so previous cast state is reset first.
        long expected = level.getGameTime() - age;
        if (entityData.get(CAST_STARTED) != expected) {
            endCast();
            entityData.set(CAST_STARTED, expected);
        }
        HakkeroFamiliarRules.Profile profile = HakkeroFamiliarRules.profile(mode());
        // firingTick becomes 1 exactly when age reaches chargeTicks. Earlier ticks only keep position
        // and cast state up to date.
        int firingTick = age - HakkeroFamiliarRules.chargeTicks(mode()) + 1;
        if (firingTick <= 0) return;

        Set<Integer> primary = new HashSet<>();
        Map<Integer, LivingEntity> pool = new LinkedHashMap<>();
        // Targets of the main beam are marked primary and enter the pool first.
        for (LivingEntity target : mainBeamTargets) {
            if (target.isAlive() && HakkeroStarBarrage.canHit(caster, target)) {
                primary.add(target.getId());
                pool.put(target.getId(), target);
            }
        }
        // Rescans only every SCAN_INTERVAL ticks; in between, the cached nearby list is reused.
        if (updated - scanned >= HakkeroFamiliarRules.SCAN_INTERVAL) {
            // The box query is narrowed to a sphere of searchRange, measured from each candidate's
            // box center.
            List<LivingEntity> scan = new ArrayList<>(HakkeroQueryCache.candidates(level, caster,
                    caster.getBoundingBox().inflate(profile.searchRange())).stream()
                    .filter(candidate -> HakkeroStarBarrage.canHit(caster, candidate))
                    .filter(candidate -> candidate.getBoundingBox().getCenter()
                            .distanceToSqr(caster.position())
                            <= profile.searchRange() * profile.searchRange()).toList());
            // Keep only the 32 nearest candidates per scan.
            scan.sort(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(caster)));
            nearby = List.copyOf(scan.subList(0, Math.min(32, scan.size())));
            scanned = updated;
        }
        // Cached entries may have died, left or moved out of range since the scan, so they are
        // re-checked each tick; putIfAbsent keeps primary entries first.
        for (LivingEntity candidate : nearby) {
            if (candidate.isAlive() && candidate.level() == level()
                    && candidate.distanceToSqr(caster)
                    <= profile.searchRange() * profile.searchRange()) pool.putIfAbsent(candidate.getId(), candidate);
        }

        // Any change in the main beam's target set forces every unit to reselect this tick.
        boolean priorityChanged = !primary.equals(previousPrimary);
        // Counts units per target id within this tick and feeds the count into later units'
        // scores.
        Map<Integer, Integer> assigned = new HashMap<>();
        List<LivingEntity> nearbyCandidates = new ArrayList<>(pool.values());
        for (int unit = 0; unit < profile.count(); unit++) {
            Vec3 idle = baseOrigin(unit, 0f);
            int currentId = entityData.get(TARGETS.get(unit));
            LivingEntity current = target(unit);
            // A unit reselects if priorities changed, on every LOCK_INTERVAL tick, or when its
            // target is gone or not visible. It also reselects when a non-primary target has left
            // searchRange.
            boolean refresh = priorityChanged || updated % HakkeroFamiliarRules.LOCK_INTERVAL == 0L
                    || current == null || !visible(caster, current, idle)
                    || !primary.contains(currentId) && current.distanceToSqr(caster)
                    > profile.searchRange() * profile.searchRange();
            if (refresh) current = select(caster, idle, nearbyCandidates, primary, assigned, currentId);
            int id = current == null ? -1 : current.getId();
            setTarget(unit, id, idle);
            setPrimary(unit, current != null && primary.contains(id));
            if (current == null) continue;
            assigned.merge(id, 1, Integer::sum);
            // Damage and the synced end use the steered origin, not the idle one.
            Vec3 origin = unitOrigin(unit, 0f);
            Vec3 end = clippedEnd(origin, current.getBoundingBox().getCenter());
            // Refresh the synced end on retarget or every four ticks.
            if (currentId != id || updated % HakkeroFamiliarRules.LOCK_INTERVAL == 0L) {
                // Stored relative to this entity's position so it fits a small float vector.
                Vec3 local = end.subtract(position());
                entityData.set(ENDS.get(unit), new Vector3f(
                        (float) local.x, (float) local.y, (float) local.z));
            }
            // Fires only if the beam does not cross the caster and the rules schedule this unit on
            // this firing tick.
            if (clearOfCaster(caster, origin, end, 0f)
                    && HakkeroFamiliarRules.damageTick(firingTick, unit)) damage(level, caster, origin, end, firingTick);
        }
        previousPrimary = Set.copyOf(primary);
    }

    /**
     * Checks the caster again, then gathers entities near the segment's inflated box and hurts
     * each one whose radius-inflated box the segment enters or starts in.
     */
    private void damage(ServerLevel level, ServerPlayer caster, Vec3 origin, Vec3 end, int firingTick) {
        if (!clearOfCaster(caster, origin, end, 0f)) return;
        double radius = HakkeroFamiliarRules.profile(mode()).hitRadius();
        DamageSource source = new DamageSource(
                level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                        .getOrThrow(HakkeroBeam.DAMAGE_TYPE), this, caster);
        // Particles are spawned for at most the first three entities actually hurt per call; the
        // rest still take damage.
        int feedback = 0;
        for (LivingEntity entity : HakkeroQueryCache.candidates(level, caster,
                new AABB(origin, end).inflate(radius))) {
            if (!HakkeroStarBarrage.canHit(caster, entity)) continue;
            AABB box = HakkeroQueryCache.box(entity, radius);
            if (!box.contains(origin) && box.clip(origin, end).isEmpty()) continue;
            if (!entity.hurtServer(level, source, HakkeroFamiliarRules.damage(
                    mode(), firingTick, entity.getMaxHealth())) || feedback++ >= 3) continue;
            Vec3 center = box.getCenter();
            level.sendParticles(DivinityParticles.RITUAL_SPARK_WHITE,
                    center.x, center.y, center.z, 2, .07, .07, .07, .02);
        }
    }

    /**
     * Builds the render sample. The beam is drawn only when locked, and the pulse comes from the
     * fractional firing tick.
     */
    public VisualUnit visualUnit(int unit, float partial) {
        Vec3 origin = unitOrigin(unit, partial);
        LivingEntity caster = getOwner();
        LivingEntity target = target(unit);
        // Locked requires an active cast, an active main beam, a set target id, and a target that
        // is either unloaded or alive.
        boolean locked = !stopping() && castAge(partial) >= 0.0 && caster != null
                && HakkeroBeam.active(caster) && entityData.get(TARGETS.get(unit)) >= 0
                && (target == null || target.isAlive());
        // Without a lock, the unit points outward from the caster.
        Vec3 aim = targetAim(unit, partial);
        if (!locked) {
            // Points one block outward from a spot 1.3 above the caster's center.
            aim = origin.add(origin.subtract(center(caster, partial).add(0, 1.3, 0)).normalize());
        }
        Vec3 direction = aim.subtract(origin).normalize();
        // Falls back to +Z when origin and aim coincide, which would give no usable direction.
        if (direction.lengthSqr() < 1.0e-3) direction = new Vec3(0, 0, 1);
        Vec3 end = origin;
        if (locked) {
            // The client computes beam length once per tick at partial 0, then lays it along the
            // interpolated direction; this saves block tracing every frame.
            if (level().isClientSide()) {
                long gameTime = level().getGameTime();
                int targetId = entityData.get(TARGETS.get(unit));
                if (visualClipAt[unit] != gameTime || visualClipTarget[unit] != targetId
                        || visualClipDistance[unit] <= 0.0) {
                    Vec3 oldOrigin = unitOrigin(unit, 0f);
                    visualClipDistance[unit] = oldOrigin.distanceTo(
                            clippedEnd(oldOrigin, targetAim(unit, 0f)));
                    visualClipAt[unit] = gameTime;
                    visualClipTarget[unit] = targetId;
                }
                end = origin.add(direction.scale(visualClipDistance[unit]));
            } else {
                end = clippedEnd(origin, aim);
            }
        }
        // A beam that would cross the caster's protected box is drawn as unlocked.
        locked = locked && clearOfCaster(caster, origin, end, partial);
        // Same offset as castTick, but fractional; it is negative during charge and while no cast
        // is running.
        double firingTick = castAge(partial) - HakkeroFamiliarRules.chargeTicks(mode()) + 1;
        return new VisualUnit(origin, direction, locked ? end : origin, locked,
                HakkeroFamiliarRules.output(firingTick, locked));
    }

    /**
     * Nothing is saved, and a loaded instance discards itself, so familiars never persist across
     * reloads.
     */
    @Override protected void addAdditionalSaveData(ValueOutput output) {}
    @Override protected void readAdditionalSaveData(ValueInput input) { discard(); }
}
