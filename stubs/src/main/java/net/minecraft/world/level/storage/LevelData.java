// Stand-in for Minecraft's LevelData: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface LevelData {
    RespawnData getRespawnData();

    record RespawnData(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {}
}
