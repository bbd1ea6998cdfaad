/*
 * A still, gravity-free crystal tied to a boss by UUID. It forms over 16 ticks, then heals the
 * boss while active, and explodes when shattered. Health, the boss's int id, the active flag, the
 * forming countdown and the ritual point are synced data, so clients can draw the beam; bossUuid
 * stays on the server. Damage is limited by a game-time history that is saved with the entity.
 * attackTarget lazily spawns a CloudCrystalTargetEntity that mobs can aim at, and remove discards
 * it along with the crystal.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.particle.DivinityParticles;
import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class CloudCrystalEntity extends Entity {
    public static final float MAX_HEALTH = 48.0F;
    private static final EntityDataAccessor<Float> HEALTH =
            SynchedEntityData.defineId(CloudCrystalEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> BOSS =
            SynchedEntityData.defineId(CloudCrystalEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> ACTIVE =
            SynchedEntityData.defineId(CloudCrystalEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Forming countdown in ticks; 0 means formed. prepare and loading keep it within 0..16.
     */
    private static final EntityDataAccessor<Integer> FORMING =
            SynchedEntityData.defineId(CloudCrystalEntity.class, EntityDataSerializers.INT);
    /**
     * Block the beam points at while forming; cleared once forming ends.
     */
    private static final EntityDataAccessor<java.util.Optional<BlockPos>> RITUAL =
            SynchedEntityData.defineId(CloudCrystalEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    /**
     * The server resolves the boss by this UUID; the synced BOSS int id serves the client.
     */
    private UUID bossUuid;
    private CloudCrystalTargetEntity attackTarget;
    /**
     * Spawns a fresh proxy whenever none is held or the held one was removed, so callers always
     * get a live one. The field is not saved.
     */
    public CloudCrystalTargetEntity attackTarget() {
        if (attackTarget == null || attackTarget.isRemoved()) {
            attackTarget = new CloudCrystalTargetEntity(ModEntities.CLOUD_CRYSTAL_TARGET, level());
            attackTarget.attach(this);
            level().addFreshEntity(attackTarget);
        }
        return attackTarget;
    }

    @Override public void remove(RemovalReason reason) {
        super.remove(reason);
        if (attackTarget != null) attackTarget.discard();
    }
    /** Damage accepted per game tick, keyed by game time; caps how much the crystal takes within one second. */
    private final java.util.Map<String, Float> recentDamage = new java.util.HashMap<>();
    /**
     * Keys are game times written as decimal strings, since the codec map uses string keys.
     */
    private static final Codec<java.util.Map<String, Float>> DAMAGE_HISTORY =
            Codec.unboundedMap(Codec.STRING, Codec.FLOAT);
    /**
     * True by default, so new crystals are never lifted. Loading sets it from the save.
     */
    private boolean heightAdjusted = true; // saves without this flag are lifted by one block on load

    public CloudCrystalEntity(EntityType<? extends CloudCrystalEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(HEALTH, MAX_HEALTH).define(BOSS, -1).define(ACTIVE, false).define(FORMING, 0)
            .define(RITUAL, java.util.Optional.empty());
    }

    public boolean formed() { return entityData.get(FORMING) == 0; }
    public boolean active() { return formed() && entityData.get(ACTIVE); }
    public void setActive(boolean active) { entityData.set(ACTIVE, active); }
    /**
     * Calls equals on the argument, so it must not be null; it returns false while the crystal has
     * no boss UUID.
     */
    public boolean belongsTo(java.util.UUID uuid) { return uuid.equals(bossUuid); }
    public boolean belongsTo(CelestialPhantomEntity boss) { return boss.getUUID().equals(bossUuid); }

    public void prepare(java.util.UUID uuid, BlockPos center) {
        bossUuid = uuid; entityData.set(FORMING, 16); entityData.set(RITUAL, java.util.Optional.of(center));
    }

    /**
     * While forming, the beam points at the centre of the ritual block. Once formed, it points 0.8
     * above the boss's interpolated position, but only while active and the boss is alive. null
     * means no beam.
     */
    public Vec3 beamTarget(float timeline) {
        if (!formed()) {
            return entityData.get(RITUAL).map(Vec3::atCenterOf).orElse(null);
        }
        var boss = boss();
        return active() && boss != null && boss.isAlive() ? boss.getPosition(timeline).add(0, 0.8, 0) : null;
    }

    public float getHealth() { return entityData.get(HEALTH); }
    public float getMaxHealth() { return MAX_HEALTH; }

    public void connect(CelestialPhantomEntity boss) {
        bossUuid = boss.getUUID();
        entityData.set(BOSS, boss.getId());
    }

    public CelestialPhantomEntity boss() {
        var entity = level() instanceof ServerLevel serverLevel && bossUuid != null
            ? serverLevel.getEntity(bossUuid) : level().getEntity(entityData.get(BOSS));
        return entity instanceof CelestialPhantomEntity phantom ? phantom : null;
    }

    @Override public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        // The one-time lift happens on the first server tick after loading a save that lacks the
        // flag.
        if (!heightAdjusted) {
            setPos(position().add(0, 1, 0));
            heightAdjusted = true;
        }
        if (!formed()) {
            // FORMING is never below 0, so this counts 16..1 down to 0 and the burst fires once.
            int left = entityData.get(FORMING) - 1; entityData.set(FORMING, left);
            if (left == 0) { entityData.set(RITUAL, java.util.Optional.empty());
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION, getX(), getY()+1, getZ(), 3, 0.4, 0.4, 0.4, 0.02);
                level.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE.value(),
                        net.minecraft.sounds.SoundSource.HOSTILE, 0.8f, 1.4f);
            }
        }
        var boss = boss();
        // Resynced every tick so clients follow the boss even if its int id changes, and see -1
        // when it can't be found.
        entityData.set(BOSS, boss == null ? -1 : boss.getId());
        // One health point every 20 ticks, about one per second, and none while the boss is
        // stunned.
        if (active() && boss != null && boss.isAlive() && tickCount % 20 == 0 && !boss.isStunned()) {
            boss.heal(1.0f);
        }
        if (formed() && tickCount % 8 == 0) {
            // Checked every 8 ticks: multiples of 40 give yellow (tick 80), other multiples of 16
            // give white (tick 48), and the rest give sky (tick 8).
            var star = tickCount % 40 == 0 ? DivinityParticles.YELLOW_STAR
                : tickCount % 16 == 0 ? DivinityParticles.WHITE_STAR : DivinityParticles.SKY_STAR;
            level.sendParticles(star, getX(), getY()+1, getZ(), 1, 0.65, 0.8, 0.65, 0.015);
        }
    }

    @Override public boolean isPickable() { return formed() && !isRemoved(); }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!formed() || isRemoved() || amount <= 0f) return false;
        long time = level.getGameTime();
        // Keeps only stamps in the window (time-20, time]. Stamps from the future or keys that
        // don't parse are dropped.
        recentDamage.entrySet().removeIf(entry -> {
            try {
                long stamp = Long.parseLong(entry.getKey());
                return stamp <= time - 20 || stamp > time;
            } catch (NumberFormatException ignored) {
                return true;
            }
        });
        float current = 0f;
        for (float value : recentDamage.values()) current += value;
        // Each hit is capped at 15, and the window total at 16. Example: 10 already taken plus a
        // 12 hit gives min(15, min(12, 6)) = 6; at 16 taken it gives 0 and the hit is refused.
        float accepted = Math.min(15.0f,
            Math.min(amount, Math.max(0f, 16.0f - current)));
        if (accepted <= 0f) return false;
        // Several hits in the same tick add up under one key.
        recentDamage.merge(Long.toString(time), accepted, Float::sum);
        // Whoever damages the crystal becomes the boss's target.
        if (source.getEntity() instanceof LivingEntity attacker && boss() != null && boss().isAlive()) {
            boss().setTarget(attacker);
        }
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.GLASS_BREAK,
            net.minecraft.sounds.SoundSource.HOSTILE, 0.8f, 0.9f + random.nextFloat() * 0.2f);
        entityData.set(HEALTH, Math.max(0f, getHealth() - accepted));
        level.sendParticles(DivinityParticles.SKY_STAR, getX(), getY() + 1, getZ(), 12, 0.5, 0.5, 0.5, 0.08);
        // Breaking from damage heals the boss via shatter(true).
        if (getHealth() <= 0) shatter(true);
        return true;
    }

    /**
     * Goes through hurtServer, so the damage window applies: at full 48 health one call takes 15
     * and leaves 33.
     */
    @Override public void kill(ServerLevel level) { hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE); }

    /**
     * Returns after discard when there is no boss, so an unlinked crystal just vanishes with no
     * explosion or damage.
     */
    public void shatter(boolean healBoss) {
        if (isRemoved() || !(level() instanceof ServerLevel level)) return;
        var boss = boss();
        discard();
        if (boss == null) return;
        if (healBoss && boss.isAlive() && !boss.isStunned()) boss.heal(16.0f);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION_EMITTER, getX(), getY()+1, getZ(), 1, 0, 0, 0, 0);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE.value(),
            net.minecraft.sounds.SoundSource.HOSTILE, 2, 1);
        // Peaceful and Normal both fall to the default of 32.
        float damage = switch (level.getDifficulty()) {
            case EASY -> 24f; case HARD -> 40f; default -> 32f;
        };
        var source = damageSources().explosion(this, boss);
        // The box search is narrowed by the squared check to a sphere of radius 6 around the
        // crystal; the boss is never hit.
        for (var entity : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(6), e ->
                e != boss && e.isAlive() && !e.isSpectator())) {
            if (entity.distanceToSqr(this) <= 36) entity.hurtServer(level, source, damage);
        }
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        output.putBoolean("height_adjusted", heightAdjusted);
        output.putInt("forming", entityData.get(FORMING));
        output.storeNullable("ritual", BlockPos.CODEC, entityData.get(RITUAL).orElse(null));
        output.putFloat("health", getHealth());
        output.store("damage_history", DAMAGE_HISTORY, recentDamage);
        if (bossUuid != null) output.putString("boss", bossUuid.toString());
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        // A missing flag marks an older save, so the next tick lifts the crystal one block.
        heightAdjusted = input.getBooleanOr("height_adjusted", false);
        // Health and the forming countdown are clamped, so a bad save can't push them past their
        // limits.
        entityData.set(HEALTH, net.minecraft.util.Mth.clamp(
            input.getFloatOr("health", MAX_HEALTH), 0f, MAX_HEALTH));
        recentDamage.clear();
        recentDamage.putAll(input.read("damage_history", DAMAGE_HISTORY).orElse(java.util.Map.of()));
        entityData.set(FORMING, net.minecraft.util.Mth.clamp(input.getIntOr("forming", 0), 0, 16));
        entityData.set(RITUAL, input.read("ritual", BlockPos.CODEC));
        // A missing or malformed value leaves the crystal without a boss.
        try { bossUuid = UUID.fromString(input.getStringOr("boss", "")); }
        catch (IllegalArgumentException ignored) { bossUuid = null; }
    }
}
