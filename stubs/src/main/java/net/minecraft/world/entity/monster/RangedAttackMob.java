// Stand-in for Minecraft's RangedAttackMob: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public interface RangedAttackMob {
    void performRangedAttack(LivingEntity target, float velocity);
}
