// Stand-in for Minecraft's ProjectileUtil: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** What a moving projectile reaches this tick: the first block along its motion, or an entity box before it. */
public final class ProjectileUtil {
    private ProjectileUtil() {}

    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> canHit) {
        Vec3 from = projectile.position();
        Vec3 to = from.add(projectile.getDeltaMovement());
        HitResult blockHit = projectile.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (blockHit.getType() != HitResult.Type.MISS) to = blockHit.getLocation();
        AABB sweep = projectile.getBoundingBox().expandTowards(projectile.getDeltaMovement()).inflate(1.0);
        // The game scales this margin with the projectile's age, from 0 up to 0.3 over its first
        // ticks; here it is always 0.3.
        EntityHitResult entityHit = getEntityHitResult(projectile.level(), projectile, from, to, sweep, canHit, 0.3F);
        return entityHit != null ? entityHit : blockHit;
    }

    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area,
                                                     Predicate<Entity> canHit, float margin) {
        double best = Double.MAX_VALUE;
        EntityHitResult result = null;
        for (Entity candidate : level.getEntities(projectile, area, canHit)) {
            AABB box = candidate.getBoundingBox().inflate(margin);
            Vec3 hit = box.contains(from) ? from : box.clip(from, to).orElse(null);
            if (hit == null) continue;
            double distance = from.distanceToSqr(hit);
            if (distance < best) {
                best = distance;
                result = new EntityHitResult(candidate, hit);
            }
        }
        return result;
    }
}
