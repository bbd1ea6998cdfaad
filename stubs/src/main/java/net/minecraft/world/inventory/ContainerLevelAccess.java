// Stand-in for Minecraft's ContainerLevelAccess: not the game, only what syrevel-relics calls.
package net.minecraft.world.inventory;

import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = action -> {};

    /** Runs the action with the menu's level and block, when it has one. */
    void execute(BiConsumer<Level, BlockPos> action);

    static ContainerLevelAccess create(Level level, BlockPos pos) {
        return action -> action.accept(level, pos);
    }
}
