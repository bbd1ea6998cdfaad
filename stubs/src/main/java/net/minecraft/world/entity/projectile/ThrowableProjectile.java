// Stand-in for Minecraft's ThrowableProjectile: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A thrown projectile: flies by its motion with gravity 0.03 and drag 0.99, and hits what it reaches. */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        moveAndHit();
        if (isRemoved()) return;
        updateRotation();
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0.0, -getGravity(), 0.0));
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }
}
