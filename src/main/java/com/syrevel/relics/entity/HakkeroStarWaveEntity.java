/*
 * A server-driven star burst. configure() snapshots the caster, the firing tick and an emission
 * into synced data (mode, live-arm bitmask, row, rotation, birth time) that clients can read. Each
 * server tick it gathers candidate targets in the shell the arms swept since the previous tick. It
 * then traces each live arm from its previous offset to its current one, damaging the nearest
 * target hit and retiring arms that hit something, are blocked or reach unloaded chunks. It
 * discards itself when all arms are spent, the pattern expires or the caster is gone, and it is
 * never persisted.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.particle.DivinityParticles;
import com.syrevel.relics.skill.HakkeroBeam;
import com.syrevel.relics.skill.HakkeroPerformanceRules;
import com.syrevel.relics.skill.HakkeroQueryCache;
import com.syrevel.relics.skill.HakkeroStarBarrage;
import com.syrevel.relics.skill.HakkeroStarRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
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

public final class HakkeroStarWaveEntity extends Entity implements TraceableEntity {
    private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.defineId(
        HakkeroStarWaveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MASK = SynchedEntityData.defineId(
        HakkeroStarWaveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ROW = SynchedEntityData.defineId(
        HakkeroStarWaveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> ROTATION = SynchedEntityData.defineId(
        HakkeroStarWaveEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Long> BORN = SynchedEntityData.defineId(
        HakkeroStarWaveEntity.class, EntityDataSerializers.LONG);

    /**
     * The owner is neither synced nor saved; an unconfigured wave has no owner and a zero mask, so
     * its first server tick discards it.
     */
    private EntityReference<LivingEntity> owner;
    private int firingTick;
    /**
     * The age handled by the previous processed tick; arm segments run from this age to the
     * current one.
     */
    private int lastAge;
    private List<Vec3> directions = List.of();
    /**
     * Cache key for directions(); the value -1 forces the first build.
     */
    private int directionMode = -1;
    private int directionRow = -1;
    private double directionRotation;

    public HakkeroStarWaveEntity(EntityType<? extends HakkeroStarWaveEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
        noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(MODE, 1)
            .define(MASK, 0)
            .define(ROW, 0)
            .define(ROTATION, 0.0F)
            .define(BORN, 0L);
    }

    public void configure(ServerPlayer caster, int mode, int firingTick, HakkeroStarRules.Emission emission) {
        owner = EntityReference.of(caster);
        this.firingTick = firingTick;
        entityData.set(MODE, mode);
        // One bit per arm, all set: 5 arms give (1 << 5) - 1 = 31, binary 11111.
        entityData.set(MASK, (1 << emission.arms()) - 1);
        entityData.set(ROW, emission.row());
        // The caster's yaw in radians plus the emission's own rotation.
        entityData.set(ROTATION, (float) (Math.toRadians(caster.getYRot()) + emission.rotation()));
        entityData.set(BORN, level().getGameTime());
        // The wave starts at 52% of the caster's bounding-box height above their position.
        setPos(caster.position().add(0.0, caster.getBbHeight() * 0.52, 0.0));
    }

    @Override
    public LivingEntity getOwner() {
        // Resolved through the reference on each call, so it is null when the caster cannot be
        // found in this level or was never set.
        return EntityReference.getLivingEntity(owner, level());
    }

    public int mode() {
        return entityData.get(MODE);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 128.0 * 128.0;
    }

    public int row() {
        return entityData.get(ROW);
    }

    public int mask() {
        return entityData.get(MASK);
    }

    public double rotation() {
        return entityData.get(ROTATION);
    }

    /**
     * Ticks from birth to now plus the render partial tick, never negative.
     */
    public double age(float partialTick) {
        return Math.max(0.0F, level().getGameTime() - entityData.get(BORN) + partialTick);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public List<Vec3> directions() {
        // The list is rebuilt only when mode, row or rotation changed; an unknown mode yields an
        // empty list, and the result is unmodifiable.
        if (directionMode != mode() || directionRow != row() || directionRotation != rotation()) {
            HakkeroStarRules.Pattern pattern = HakkeroStarRules.pattern(mode());
            List<Vec3> list = new ArrayList<>();
            if (pattern != null) {
                for (int arm = 0; arm < pattern.arms(); arm++) {
                    HakkeroStarRules.Direction direction = HakkeroStarRules.direction(rotation(), row(), arm, pattern.arms());
                    list.add(new Vec3(direction.x(), direction.y(), direction.z()));
                }
            }
            directions = List.copyOf(list);
            directionMode = mode();
            directionRow = row();
            directionRotation = rotation();
        }
        return directions;
    }

    /**
     * The arm's offset from the centre: its direction scaled by HakkeroStarRules.distance for that
     * age.
     */
    public Vec3 offset(int arm, double age) {
        HakkeroStarRules.Pattern pattern = HakkeroStarRules.pattern(mode());
        return directions().get(arm).scale(HakkeroStarRules.distance(pattern, age));
    }

    @Override
    public void tick() {
        super.tick();
        // All hit logic runs on the server only; clients only read the synced fields.
        if (!(level() instanceof ServerLevel world)) {
            return;
        }
        HakkeroStarRules.Pattern pattern = HakkeroStarRules.pattern(mode());
        int age = (int) age(0.0F);
        int live = mask();
        if (pattern == null || live == 0 || HakkeroStarRules.expired(pattern, age)
                || !(getOwner() instanceof ServerPlayer caster) || !caster.isAlive()) {
            discard();
            return;
        }
        // Hit checks run only when the whole-tick age has grown, so each stretch of travel is
        // checked once; at age 0, before any travel, nothing is checked.
        if (age <= lastAge) {
            return;
        }
        // The outer search radius covers the current travel distance plus the hit radius.
        double radius = HakkeroStarRules.distance(pattern, age) + pattern.hitRadius();
        List<LivingEntity> candidates = HakkeroQueryCache.candidates(world, caster,
            new AABB(getX() - radius, getY() - radius, getZ() - radius,
                getX() + radius, getY() + radius, getZ() + radius));
        // Pairs each target with the box HakkeroQueryCache.box gives for the hit radius; the box
        // is computed once per tick and shared by every arm.
        record Contact(LivingEntity entity, AABB box) {}
        List<Contact> targets = new ArrayList<>();
        // 只保留本 tick 星軌掃過的球殼內的目標
        double inner = Math.max(0.0, HakkeroStarRules.distance(pattern, lastAge) - pattern.hitRadius());
        for (LivingEntity target : candidates) {
            if (!HakkeroStarBarrage.canHit(caster, target)) {
                continue;
            }
            AABB box = HakkeroQueryCache.box(target, pattern.hitRadius());
            // The shell runs from the previous distance minus the hit radius, at least 0, out to
            // radius; e.g. distances 4 then 6 with hit radius 0.5 give 3.5 to 6.5.
            if (HakkeroPerformanceRules.shell(getX(), getY(), getZ(), inner, radius,
                box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ)) {
                targets.add(new Contact(target, box));
            }
        }
        // Damage names this wave as the direct source and the caster as the attacker; the lookups
        // throw if the damage type is not registered.
        DamageSource source = new DamageSource(world.registryAccess()
            .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(HakkeroBeam.DAMAGE_TYPE), this, caster);
        for (int arm = 0; arm < pattern.arms(); arm++) {
            int bit = 1 << arm;
            if ((live & bit) == 0) {
                continue;
            }
            // The segment this arm travelled since the last processed tick.
            Vec3 from = position().add(offset(arm, lastAge));
            Vec3 to = position().add(offset(arm, age));
            // An arm whose end point lies in an unloaded chunk is retired without tracing.
            if (!world.hasChunkAt(BlockPos.containing(to))) {
                live &= ~bit;
                continue;
            }
            // The trace is checked against block collision shapes and ignores fluids; a block hit
            // shortens the segment to the hit point.
            BlockHitResult block = world.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            boolean blocked = block.getType() != HitResult.Type.MISS;
            Vec3 end = blocked ? block.getLocation() : to;
            LivingEntity nearest = null;
            // Only a seed value: the first target hit is always taken, and later ones only when
            // they are closer.
            double nearestDistance = from.distanceToSqr(end);
            Vec3 contact = end;
            for (Contact candidate : targets) {
                LivingEntity target = candidate.entity();
                if (!target.isAlive()) {
                    continue;
                }
                AABB box = candidate.box();
                // A target whose box already contains the start point counts as hit at distance 0.
                Vec3 hit = box.contains(from) ? from : box.clip(from, end).orElse(null);
                if (hit == null) {
                    continue;
                }
                double distance = from.distanceToSqr(hit);
                if (nearest != null && distance >= nearestDistance) {
                    continue;
                }
                nearest = target;
                nearestDistance = distance;
                contact = hit;
            }
            // Only the nearest target on the segment is hurt, so at most one per arm per tick;
            // damage comes from the mode, the firing tick and the target's max health.
            if (nearest != null) {
                nearest.hurtServer(world, source, HakkeroStarRules.damage(
                    mode(), firingTick, nearest.getMaxHealth()));
                world.sendParticles(DivinityParticles.RITUAL_SPARK_WHITE,
                    contact.x, contact.y, contact.z, 3, 0.08, 0.08, 0.08, 0.025);
            }
            // A hit or a block stops the arm; otherwise it keeps flying next tick.
            if (nearest != null || blocked) {
                live &= ~bit;
            }
        }
        lastAge = age;
        // The mask is written only when it changed, so clients see the retired arms.
        if (live == 0) {
            discard();
        } else if (live != mask()) {
            entityData.set(MASK, live);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Waves are not persisted: loading one discards it, and saving writes nothing extra.
        discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
