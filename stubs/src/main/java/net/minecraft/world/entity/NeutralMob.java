// Stand-in for Minecraft's NeutralMob: not the game, only what syrevel-relics calls.
// Anger at one target until a game time.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public interface NeutralMob {
    long getPersistentAngerEndTime();

    void setPersistentAngerEndTime(long endTime);

    EntityReference<LivingEntity> getPersistentAngerTarget();

    void setPersistentAngerTarget(EntityReference<LivingEntity> target);

    void startPersistentAngerTimer();

    Level level();

    default boolean isAngry() { return getPersistentAngerEndTime() > level().getGameTime(); }
}
