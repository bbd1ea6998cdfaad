// Stand-in for Minecraft's WorldData: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;

public interface WorldData {
    Difficulty getDifficulty();

    void setDifficulty(Difficulty difficulty);
}
