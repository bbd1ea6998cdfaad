// Stand-in for Minecraft's ThrownEnderpearl: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/** An ender pearl: on hitting anything, moves its owner to where it landed and is gone. */
public class ThrownEnderpearl extends ThrowableItemProjectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (level().isClientSide() || isRemoved()) return;
        Entity owner = getOwner();
        if (owner != null && owner.level() == level() && owner.isAlive()) {
            owner.snapTo(getX(), getY(), getZ(), owner.getYRot(), owner.getXRot());
        }
        discard();
    }
}
