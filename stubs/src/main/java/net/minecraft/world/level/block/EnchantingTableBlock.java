// Stand-in for Minecraft's EnchantingTableBlock: not the game, only what the enchanting table needs.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Used, it opens the enchantment menu at its place. */
public class EnchantingTableBlock extends Block {
    private static final Component CONTAINER_TITLE = Component.translatable("container.enchant");

    public EnchantingTableBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            // The title is fixed here; the game's table keeps a block entity and titles the menu
            // with its display name, which may be custom.
            player.openMenu(new SimpleMenuProvider((id, inventory, user) -> new EnchantmentMenu(id, inventory, ContainerLevelAccess.create(level, pos)),
                    CONTAINER_TITLE));
        }
        return InteractionResult.SUCCESS;
    }
}
