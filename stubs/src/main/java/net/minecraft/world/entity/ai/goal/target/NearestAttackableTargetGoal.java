// Stand-in for Minecraft's NearestAttackableTargetGoal: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

/** Every randomInterval ticks on average, picks the nearest entity of targetType that passes the conditions. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    protected LivingEntity target;
    protected TargetingConditions targetConditions;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, TargetingConditions.Selector selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        this.setFlags(EnumSet.of(Flag.TARGET));
        this.targetConditions = TargetingConditions.forCombat().selector(selector);
        if (!mustSee) this.targetConditions.ignoreLineOfSight();
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        findTarget();
        return target != null;
    }

    protected AABB getTargetSearchArea(double distance) {
        // Unlike the game, which widens the box by only 4 blocks up and down, this stub searches
        // the full follow distance vertically too.
        return mob.getBoundingBox().inflate(distance, distance, distance);
    }

    protected void findTarget() {
        target = null;
        if (!(mob.level() instanceof ServerLevel level)) return;
        double range = getFollowDistance();
        TargetingConditions conditions = targetConditions.copy().range(range);
        double best = Double.MAX_VALUE;
        for (T candidate : level.getEntitiesOfClass(targetType, getTargetSearchArea(range), e -> true)) {
            if (!conditions.test(level, mob, candidate)) continue;
            double distance = mob.distanceToSqr(candidate);
            if (distance < best) {
                best = distance;
                target = candidate;
            }
        }
    }

    @Override
    public void start() {
        mob.setTarget(target);
        super.start();
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }
}
