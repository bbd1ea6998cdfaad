// Stand-in for Minecraft's LootParams: not the game, only what syrevel-relics calls.
// What a roll of a loot table may read: the level (its random) and the entity whose attack caused
// it (a killer, or a block's breaker).
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public record LootParams(ServerLevel level, Entity attackingEntity) {
}
