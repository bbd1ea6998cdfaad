// Stand-in for Minecraft's RangedBowAttackGoal: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.Items;

/**
 * A mob holding a bow draws it while its target is in range and in sight, looses an arrow at full
 * draw (20 ticks), then waits its interval before drawing again.
 */
public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends Goal {
    private static final int FULL_DRAW = 20;
    private final T mob;
    private final int attackIntervalMin;
    private final float attackRadiusSqr;
    private int attackTime = -1;

    /**
     * speedModifier is ignored because this stub never moves or strafes the mob, while the game's
     * goal walks toward or circles the target.
     */
    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
        this.mob = mob;
        this.attackIntervalMin = attackIntervalMin;
        this.attackRadiusSqr = attackRadius * attackRadius;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return mob.getTarget() != null && mob.getTarget().isAlive() && mob.getMainHandItem().is(Items.BOW);
    }

    @Override
    public void start() {
        mob.setAggressive(true);
    }

    @Override
    public void stop() {
        mob.setAggressive(false);
        attackTime = -1;
        mob.stopUsingItem();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        mob.getLookControl().setLookAt(target.getX(), target.getEyeY(), target.getZ(), 30.0F, 30.0F);
        boolean inReach = mob.distanceToSqr(target) <= attackRadiusSqr && mob.hasLineOfSight(target);
        if (mob.isUsingItem()) {
            int drawn = mob.getTicksUsingItem();
            // Leaving reach or sight drops the draw at once here, while the game's goal stops
            // drawing only after sight has been lost for over 60 ticks.
            if (!inReach) {
                mob.stopUsingItem();
            } else if (drawn >= FULL_DRAW) {
                mob.stopUsingItem();
                mob.performRangedAttack(target, Math.min(1.0F, drawn / (float) FULL_DRAW));
                attackTime = attackIntervalMin;
            }
        } else if (--attackTime <= 0 && inReach) {
            mob.startUsingItem(InteractionHand.MAIN_HAND);
        }
    }
}
