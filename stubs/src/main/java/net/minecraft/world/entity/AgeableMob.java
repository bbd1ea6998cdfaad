// Stand-in for Minecraft's AgeableMob: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private static final EntityDataAccessor<Boolean> DATA_BABY_ID = SynchedEntityData.defineId(AgeableMob.class, EntityDataSerializers.BOOLEAN);

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_BABY_ID, false);
    }

    public boolean isBaby() { return entityData.get(DATA_BABY_ID); }
    /**
     * This stub only flips the flag; Minecraft's setBaby sets an age (-24000 or 0) that the baby
     * then grows out of.
     */
    public void setBaby(boolean baby) { entityData.set(DATA_BABY_ID, baby); }
}
