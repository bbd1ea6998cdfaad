// Stand-in for Minecraft's BlockItem: not the game, only what syrevel-relics calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() { return block; }

    /** Places the block's default state against the clicked face and uses up one item. */
    @Override public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (!level.getBlockState(pos).isAir()) return InteractionResult.FAIL;
        if (!level.setBlock(pos, block.defaultBlockState(), 11)) return InteractionResult.FAIL;
        Player player = context.getPlayer();
        context.getItemInHand().consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
