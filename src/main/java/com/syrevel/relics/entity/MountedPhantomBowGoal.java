/*
 * Runs a per-tick AI goal for a bow-holding skeleton riding a StrayPhantomEntity. It takes the
 * mount's target, aims at it, draws the bow for 20 ticks, fires, then waits out a cooldown that
 * depends on difficulty. canUse checks the mount and the bow, and tick rechecks them each tick
 * before filtering the target.
 */
package com.syrevel.relics.entity;

import java.util.EnumSet;

import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;

/**
 * 骑在 StrayPhantomEntity 上的 AbstractSkeleton 用弓射击坐骑的 target，
 * 通过 rider.performRangedAttack 发射箭。
 */
public final class MountedPhantomBowGoal extends Goal {
    private final AbstractSkeleton rider;
    /**
     * Ticks left before the next draw may begin. start resets it to 0, so the first draw after the
     * goal starts begins at once.
     */
    private int cooldown;

    public MountedPhantomBowGoal(AbstractSkeleton rider) {
        this.rider = rider;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return this.rider.isAlive()
                && this.rider.getVehicle() instanceof StrayPhantomEntity m
                && m.isAlive() && !m.isRemoved()
                && this.rider.getMainHandItem().is(Items.BOW);
    }

    @Override
    public boolean canContinueToUse() {
        // Uses the same checks, so the goal ends once the skeleton dismounts, the mount dies or is
        // removed, or the bow leaves the main hand.
        return this.canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        this.rider.getNavigation().stop();
        this.cooldown = 0;
        this.rider.setAggressive(true);
    }

    @Override
    public void stop() {
        this.rider.stopUsingItem();
        this.rider.setAggressive(false);
    }

    @Override
    public void tick() {
        if (!(this.rider.getVehicle() instanceof StrayPhantomEntity mount)
                || !mount.isAlive() || mount.isRemoved()
                || !this.rider.isAlive()
                || !this.rider.getMainHandItem().is(Items.BOW)) {
            // Catches a failure between canUse checks; stop releases any draw and clears
            // aggression.
            this.stop();
            return;
        }

        LivingEntity target = mount.getTarget();
        // Compares squared distance with 64*64 = 4096, so targets up to 64 blocks away pass
        // without taking a square root.
        boolean targetValid = target != null && target.isAlive() && !target.isSpectator()
                && !this.rider.isAlliedTo(target)
                && !(target instanceof Player p && p.isCreative())
                && this.rider.distanceToSqr(target) <= (64.0 * 64.0)
                && this.rider.hasLineOfSight(target);

        if (!targetValid) {
            // Drops a half-drawn bow, so the next valid target restarts the draw; the cooldown is
            // not counted down while no target is valid.
            this.rider.stopUsingItem();
            return;
        }

        this.rider.setTarget(target);
        this.rider.getLookControl().setLookAt(target.getX(), target.getY(0.5), target.getZ(),
                60.0F, 90.0F);

        if (this.cooldown > 0) {
            --this.cooldown;
            return;
        }

        if (!this.rider.isUsingItem()) {
            this.rider.startUsingItem(InteractionHand.MAIN_HAND);
        } else if (this.rider.getTicksUsingItem() >= 20) {
            this.rider.stopUsingItem();
            this.rider.performRangedAttack(target, 1.0F);
            this.cooldown = this.rider.level().getDifficulty() == Difficulty.HARD ? 20 : 40;
        }
    }
}
