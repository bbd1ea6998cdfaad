// Stand-in for Minecraft's SmithingTableBlock: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Used, it opens the smithing menu at its place. */
public class SmithingTableBlock extends Block {
    private static final Component CONTAINER_TITLE = Component.translatable("container.upgrade");

    public SmithingTableBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            // Unlike the game, opening the menu here awards the player no interaction statistic.
            player.openMenu(new SimpleMenuProvider((id, inventory, user) -> new SmithingMenu(id, inventory, ContainerLevelAccess.create(level, pos)),
                    CONTAINER_TITLE));
        }
        return InteractionResult.SUCCESS;
    }
}
