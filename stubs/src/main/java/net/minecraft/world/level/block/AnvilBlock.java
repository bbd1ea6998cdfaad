// Stand-in for Minecraft's AnvilBlock: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Used, it opens the anvil menu at its place. */
public class AnvilBlock extends Block {
    private static final Component CONTAINER_TITLE = Component.translatable("container.repair");

    /**
     * Extends plain Block, so unlike Minecraft's anvil it never falls.
     */
    public AnvilBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            // Minecraft also awards an anvil statistic here; this stub does not.
            player.openMenu(new SimpleMenuProvider((id, inventory, user) -> new AnvilMenu(id, inventory, ContainerLevelAccess.create(level, pos)),
                    CONTAINER_TITLE));
        }
        return InteractionResult.SUCCESS;
    }
}
