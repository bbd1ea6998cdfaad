// Stand-in for Minecraft's Mob: not the game, only what syrevel-relics calls.
// Goal and target selectors, move/look controls and navigation run in the server AI step;
// the mob keeps its target, AI/persistence/aggression flags and experience reward.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Runs the server AI step: target and goal selectors, then navigation, custom AI, move control and
 * look control; the no-AI, left-handed and aggressive flags share one synced byte.
 */
public abstract class Mob extends LivingEntity {
    private static final EntityDataAccessor<Byte> DATA_MOB_FLAGS_ID = SynchedEntityData.defineId(Mob.class, EntityDataSerializers.BYTE);
    private static final int MOB_FLAG_NO_AI = 1;
    private static final int MOB_FLAG_LEFTHANDED = 2;
    private static final int MOB_FLAG_AGGRESSIVE = 4;

    public final GoalSelector goalSelector;
    public final GoalSelector targetSelector;
    protected MoveControl moveControl;
    protected LookControl lookControl;
    protected PathNavigation navigation;
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.goalSelector = new GoalSelector();
        this.targetSelector = new GoalSelector();
        this.moveControl = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.navigation = createNavigation(level);
        if (!level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {}

    /**
     * Returns a plain PathNavigation, whereas Minecraft's Mob creates a ground navigation here.
     */
    protected PathNavigation createNavigation(Level level) { return new PathNavigation(this); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_MOB_FLAGS_ID, (byte) 0);
    }

    public MoveControl getMoveControl() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }
    public PathNavigation getNavigation() { return navigation; }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    @Override
    public boolean canAttack(LivingEntity target) { return !(target instanceof net.minecraft.world.entity.player.Player player && player.getAbilities().invulnerable) && super.canAttack(target); }

    private boolean getMobFlag(int flag) { return (entityData.get(DATA_MOB_FLAGS_ID) & flag) != 0; }
    private void setMobFlag(int flag, boolean value) {
        byte flags = entityData.get(DATA_MOB_FLAGS_ID);
        entityData.set(DATA_MOB_FLAGS_ID, (byte) (value ? flags | flag : flags & ~flag));
    }
    public boolean isNoAi() { return getMobFlag(MOB_FLAG_NO_AI); }
    public void setNoAi(boolean noAi) { setMobFlag(MOB_FLAG_NO_AI, noAi); }
    public boolean isLeftHanded() { return getMobFlag(MOB_FLAG_LEFTHANDED); }
    public void setAggressive(boolean aggressive) { setMobFlag(MOB_FLAG_AGGRESSIVE, aggressive); }
    @Override
    public HumanoidArm getMainArm() { return isLeftHanded() ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }

    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean canPickUpLoot() { return canPickUpLoot; }
    public void setCanPickUpLoot(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }

    /**
     * Returns groupData unchanged, unlike Minecraft, which also randomizes follow range and
     * left-handedness here.
     */
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        return groupData;
    }

    /** Removes itself in peaceful (monsters) or when no player is within 128 blocks. */
    @Override
    public void checkDespawn() {
        if (level().getDifficulty() == Difficulty.PEACEFUL && !getType().isAllowedInPeaceful()) {
            discard();
            return;
        }
        if (persistenceRequired || requiresCustomPersistence()) return;
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : level().players()) {
            double d = player.distanceToSqr(this);
            if (!player.isSpectator() && d < best) {
                best = d;
                nearest = player;
            }
        }
        // Only the hard 128-block despawn exists in this stub; Minecraft also despawns mobs at
        // random beyond 32 blocks once they have been idle.
        if (nearest != null && best > 128.0 * 128.0 && removeWhenFarAway(best)) discard();
    }
    public boolean requiresCustomPersistence() { return isPassenger(); }
    public boolean removeWhenFarAway(double distanceSqr) { return true; }

    @Override
    protected boolean isControlledByLocalInstance() { return !level().isClientSide() && !isNoAi(); }
    @Override
    protected boolean isImmobile() { return super.isImmobile() || isNoAi(); }

    @Override
    protected final void serverAiStep() {
        // Minecraft's step also ticks sensing and jump control, which this stub leaves out.
        if (!(level() instanceof ServerLevel serverLevel)) return;
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep(serverLevel);
        moveControl.tick();
        lookControl.tick();
    }
    protected void customServerAiStep(ServerLevel level) {}

    /** A melee hit with the mob's attack damage; remembers the target it hurt. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = damageSources().mobAttack(this);
        boolean hurt = target.hurtServer(level, source, damage);
        if (hurt) {
            float knockback = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                double yaw = getYRot() * (Math.PI / 180.0);
                living.knockback(knockback * 0.5F, Math.sin(yaw), -Math.cos(yaw));
            }
            setLastHurtMob(target);
        }
        return hurt;
    }

    protected net.minecraft.sounds.SoundEvent getAmbientSound() { return null; }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) { return xpReward; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("PersistenceRequired", persistenceRequired);
        output.putBoolean("CanPickUpLoot", canPickUpLoot);
        if (isNoAi()) output.putBoolean("NoAI", true);
        output.putBoolean("LeftHanded", isLeftHanded());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
        canPickUpLoot = input.getBooleanOr("CanPickUpLoot", false);
        setNoAi(input.getBooleanOr("NoAI", false));
        setMobFlag(MOB_FLAG_LEFTHANDED, input.getBooleanOr("LeftHanded", false));
    }
}
