// Stand-in for Minecraft's SlabBlock: not the game, only what syrevel-relics calls (a bottom slab).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SlabBlock extends Block {
    public static final MapCodec<SlabBlock> CODEC = simpleCodec(SlabBlock::new);
    private static final VoxelShape BOTTOM = box(0, 0, 0, 16, 8, 16);

    public SlabBlock(Properties properties) {
        super(properties);
    }

    @Override protected MapCodec<? extends SlabBlock> codec() { return CODEC; }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Always the bottom half, 8 of 16 high; the game's slab picks top, bottom or double from a
        // type property.
        return BOTTOM;
    }
}
