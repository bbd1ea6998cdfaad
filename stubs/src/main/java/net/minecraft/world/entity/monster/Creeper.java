// Stand-in for Minecraft's Creeper: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.monster;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Swells while ignited or while its target is close and seen; at full swell (30 ticks) it blasts the living
 * entities within twice its radius (doubled when powered) and is gone. Block damage is not modelled.
 */
public class Creeper extends Monster {
    private static final EntityDataAccessor<Integer> DATA_SWELL_DIR = SynchedEntityData.defineId(Creeper.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_IS_POWERED = SynchedEntityData.defineId(Creeper.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_IS_IGNITED = SynchedEntityData.defineId(Creeper.class, EntityDataSerializers.BOOLEAN);
    private int oldSwell;
    private int swell;
    private int maxSwell = 30;
    private int explosionRadius = 3;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        // Only this target goal is registered; the game's creeper also has its own swell, melee,
        // flee and wander goals.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SWELL_DIR, -1);
        builder.define(DATA_IS_POWERED, false);
        builder.define(DATA_IS_IGNITED, false);
    }

    public int getSwellDir() { return getEntityData().get(DATA_SWELL_DIR); }

    public void setSwellDir(int dir) { getEntityData().set(DATA_SWELL_DIR, dir); }

    public boolean isPowered() { return getEntityData().get(DATA_IS_POWERED); }

    public boolean isIgnited() { return getEntityData().get(DATA_IS_IGNITED); }

    public void ignite() { getEntityData().set(DATA_IS_IGNITED, true); }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (isIgnited()) return;
        LivingEntity target = getTarget();
        boolean close = target != null && target.isAlive() && hasLineOfSight(target)
                && distanceToSqr(target) < (getSwellDir() > 0 ? 49.0 : 9.0);
        setSwellDir(close ? 1 : -1);
    }

    /** A fall quickens the fuse by half again the blocks fallen, short of the blast. */
    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        boolean hurt = super.causeFallDamage(fallDistance, damageMultiplier, source);
        swell = Math.min(swell + (int) (fallDistance * 1.5), maxSwell - 5);
        return hurt;
    }

    @Override
    public void tick() {
        if (isAlive()) {
            oldSwell = swell;
            if (isIgnited()) setSwellDir(1);
            swell = Math.max(0, swell + getSwellDir());
            if (swell >= maxSwell) {
                swell = maxSwell;
                explodeCreeper();
            }
        }
        super.tick();
    }

    /**
     * The game also leaves a lingering cloud of the creeper's active potion effects, which this
     * stub does not do.
     */
    private void explodeCreeper() {
        if (!(level() instanceof ServerLevel level)) return;
        double reach = explosionRadius * (isPowered() ? 2.0 : 1.0) * 2.0;
        DamageSource source = damageSources().explosion(this, this);
        Vec3 center = position();
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(reach), e -> e != this)) {
            double distance = Math.sqrt(victim.distanceToSqr(center)) / reach;
            if (distance > 1.0) continue;
            double impact = 1.0 - distance;
            // The game scales impact by how exposed the victim is to the blast and truncates
            // damage to a whole number; here nothing shields a victim. With radius 3 unpowered,
            // reach is 6, so a victim 3 blocks away has impact 0.5 and takes (0.25 + 0.5) / 2 × 7
            // × 6 + 1 = 16.75.
            victim.hurtServer(level, source, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            Vec3 away = victim.position().subtract(center);
            if (away.lengthSqr() > 1.0E-6) victim.setDeltaMovement(victim.getDeltaMovement().add(away.normalize().scale(impact)));
        }
        discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("powered", isPowered());
        output.putInt("Fuse", maxSwell);
        output.putInt("ExplosionRadius", explosionRadius);
        output.putBoolean("ignited", isIgnited());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        getEntityData().set(DATA_IS_POWERED, input.getBooleanOr("powered", false));
        maxSwell = input.getIntOr("Fuse", 30);
        explosionRadius = input.getIntOr("ExplosionRadius", 3);
        if (input.getBooleanOr("ignited", false)) ignite();
    }
}
