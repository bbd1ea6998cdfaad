// Stand-in for Minecraft's ServerPlayerGameMode: not the game, only what syrevel-relics calls.
// The player's game mode, and its mining: the client says when it starts, stops or gives up
// mining a block; the block breaks once the ticks since the start times the destroy progress per
// tick (hardness and the held tool's speed) come to a whole block, and it drops its loot when the
// held item is right for its drops (or it needs none). A creative player breaks a block at once.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private int gameTicks;
    private boolean isDestroyingBlock;
    private int destroyProgressStart;
    private BlockPos destroyPos = BlockPos.ZERO;
    private boolean hasDelayedDestroy;
    private BlockPos delayedDestroyPos = BlockPos.ZERO;
    private int delayedTickStart;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) return false;
        gameModeForPlayer = gameType;
        return true;
    }

    public boolean isCreative() { return gameModeForPlayer.isCreative(); }
    public boolean isSurvival() { return gameModeForPlayer.isSurvival(); }

    /** Each player tick: a block the client stopped mining too early breaks once the time is up. */
    public void tick() {
        gameTicks++;
        if (!hasDelayedDestroy) return;
        BlockState state = player.level().getBlockState(delayedDestroyPos);
        if (state.isAir()) {
            hasDelayedDestroy = false;
        } else if (state.getDestroyProgress(player, player.level(), delayedDestroyPos) * (gameTicks - delayedTickStart + 1) >= 1.0F) {
            hasDelayedDestroy = false;
            destroyBlock(delayedDestroyPos);
        }
    }

    /** The client's start, stop or abort of mining the block; a block beyond the reach is ignored. */
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face) {
        if (!player.isWithinBlockInteractionRange(pos, 1.0)) return;
        BlockState state = player.level().getBlockState(pos);
        switch (action) {
            case START_DESTROY_BLOCK -> {
                if (isCreative()) {
                    destroyBlock(pos);
                    return;
                }
                destroyProgressStart = gameTicks;
                if (!state.isAir() && state.getDestroyProgress(player, player.level(), pos) >= 1.0F) {
                    destroyBlock(pos);
                } else {
                    isDestroyingBlock = true;
                    destroyPos = pos.immutable();
                }
            }
            case STOP_DESTROY_BLOCK -> {
                if (!isDestroyingBlock || !pos.equals(destroyPos)) return;
                isDestroyingBlock = false;
                if (state.isAir()) return;
                // The client's count may run a little ahead of the server's: 70% is enough now, else it breaks when due.
                if (state.getDestroyProgress(player, player.level(), pos) * (gameTicks - destroyProgressStart + 1) >= 0.7F) {
                    destroyBlock(pos);
                } else if (!hasDelayedDestroy) {
                    hasDelayedDestroy = true;
                    delayedDestroyPos = destroyPos;
                    delayedTickStart = destroyProgressStart;
                }
            }
            case ABORT_DESTROY_BLOCK -> isDestroyingBlock = false;
        }
    }

    /** Breaks the block as the player: the held tool wears, and the loot drops when it is right for it. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        ItemStack tool = player.getMainHandItem();
        if (state.isAir() || !tool.canDestroyBlock(state, level, pos, player)) return false;
        if (!level.removeBlock(pos, false)) return false;
        if (isCreative()) return true;
        boolean correct = player.hasCorrectToolForDrops(state);
        tool.mineBlock(level, state, pos, player);
        if (correct) Block.dropResources(state, level, pos);
        return true;
    }
}
