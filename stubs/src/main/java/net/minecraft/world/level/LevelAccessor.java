// Stand-in for Minecraft's LevelAccessor: not the game, only what syrevel-relics calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends BlockGetter {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean isClientSide();

    RandomSource getRandom();

    MinecraftServer getServer();

    long getGameTime();

    void scheduleTick(BlockPos pos, Block block, int delay);

    void levelEvent(net.minecraft.world.entity.Entity source, int type, BlockPos pos, int data);

    default void levelEvent(int type, BlockPos pos, int data) { levelEvent(null, type, pos, data); }
}
