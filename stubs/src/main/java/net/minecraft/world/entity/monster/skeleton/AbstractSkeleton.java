// Stand-in for Minecraft's AbstractSkeleton: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.monster.skeleton;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** A bow-shooting monster: holding a bow, it shoots its target; each shot is an arrow from the eyes toward the target's body. */
public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        // The game adds this bow goal only while a bow is held, swapping in a melee goal
        // otherwise; this stub always adds it.
        this.goalSelector.addGoal(4, new RangedBowAttackGoal<>(this, 1.0, level().getDifficulty() == Difficulty.HARD ? 20 : 40, 15.0F));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        ItemStack weapon = getMainHandItem();
        AbstractArrow arrow = getArrow(new ItemStack(Items.ARROW), velocity, weapon);
        double dx = target.getX() - getX();
        double dy = target.getY(0.3333333333333333) - arrow.getY();
        double dz = target.getZ() - getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        int difficulty = level().getDifficulty().ordinal();
        arrow.shoot(dx, dy + horizontal * 0.2, dz, 1.6F, 14 - difficulty * 4);
        level().addFreshEntity(arrow);
    }

    protected AbstractArrow getArrow(ItemStack arrowStack, float velocity, ItemStack weapon) {
        Arrow arrow = new Arrow(level(), this, arrowStack.copyWithCount(1), weapon);
        // The game adds a random spread around difficulty × 0.11; this stub uses the centre value,
        // so velocity 1 on hard gives exactly 2.33.
        arrow.setBaseDamage(velocity * 2.0 + level().getDifficulty().ordinal() * 0.11);
        return arrow;
    }
}
