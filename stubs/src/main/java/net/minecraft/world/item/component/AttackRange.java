// Stand-in for Minecraft's AttackRange: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.component;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public record AttackRange(float minReach, float maxReach, float minCreativeReach, float maxCreativeReach,
                          float hitboxMargin, float mobFactor) {
    /** The reach for this attacker: creative players use the creative reach, mobs scale by mobFactor. */
    public float effectiveMaxRange(Entity entity) {
        if (entity instanceof Player player) return player.isCreative() ? maxCreativeReach : maxReach;
        return maxReach * mobFactor;
    }
}
