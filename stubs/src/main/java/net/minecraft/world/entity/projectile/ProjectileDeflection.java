// Stand-in for Minecraft's ProjectileDeflection: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface ProjectileDeflection {
    ProjectileDeflection NONE = (projectile, deflector, random) -> {};
    ProjectileDeflection REVERSE = (projectile, deflector, random) -> {
        float spread = 170.0F + random.nextFloat() * 20.0F;
        projectile.setDeltaMovement(projectile.getDeltaMovement().scale(-0.5));
        // The game's REVERSE also turns yRotO by the same spread and sets hasImpulse; this one
        // does not.
        projectile.setYRot(projectile.getYRot() + spread);
    };

    void deflect(Projectile projectile, Entity deflector, RandomSource random);
}
