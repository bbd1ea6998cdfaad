// Stand-in for Minecraft's WallBlock: not the game, only what syrevel-relics calls (a lone post).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WallBlock extends Block {
    public static final MapCodec<WallBlock> CODEC = simpleCodec(WallBlock::new);
    private static final VoxelShape POST = box(4, 0, 4, 12, 16, 12);
    private static final VoxelShape POST_COLLISION = box(4, 0, 4, 12, 24, 12);

    public WallBlock(Properties properties) {
        super(properties);
    }

    @Override protected MapCodec<? extends WallBlock> codec() { return CODEC; }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Always the lone post; the game's wall has up and side-connection properties and widens
        // its shape toward connected neighbours.
        return POST;
    }

    @Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return POST_COLLISION;
    }
}
