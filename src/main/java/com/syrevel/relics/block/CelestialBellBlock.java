/*
 * A decorative bell block that, when right-clicked on the server by a non-spectator, tells its
 * block entity to swing and play a sound, then asks the temple state to register the ring at this
 * position. The temple state is only asked when the level is the celestial realm. When the temple
 * call is not made or returns false, the player sees an echo message instead.
 */
package com.syrevel.relics.block;

import com.syrevel.relics.worldgen.CelestialRealm;
import com.syrevel.relics.worldgen.CelestialTempleState;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CelestialBellBlock extends Block implements EntityBlock {
    /**
     * Union of five boxes in pixel units (0 to 16): two full-height posts at the x edges, a
     * crossbar between them near the top, the bell body from y 6 to 13, and a wider rim from y 4
     * to 6.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            box(0.3, 0, 6.5, 1.7, 16, 9.5),
            box(14.3, 0, 6.5, 15.7, 16, 9.5),
            box(1.7, 13.3, 7.3, 14.3, 14.7, 8.7),
            box(5, 6, 5, 11, 13, 11),
            box(4, 4, 4, 12, 6, 12)
    );

    public CelestialBellBlock(BlockBehaviour.Properties settings) {
        super(settings);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CelestialBellBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (player.isSpectator()) {
            return InteractionResult.PASS;
        }

        // Runs only on the server and only when this position really holds a bell block entity; on
        // the client nothing happens beyond the SUCCESS result.
        if (world instanceof ServerLevel server
                && world.getBlockEntity(pos) instanceof CelestialBellBlockEntity bell) {
            // A hit on the top or bottom face falls back to the player's horizontal facing, so the
            // swing direction is always horizontal.
            bell.ring(hit.getDirection().getAxis().isVertical() ? player.getDirection() : hit.getDirection());
            // The && short-circuits: outside the celestial realm the temple state is never
            // fetched. It is still called when the bell's own cooldown ignored the swing.
            boolean started = CelestialRealm.isCelestial(server)
                    && CelestialTempleState.get(server.getServer()).ring(pos);
            if (!started) {
                player.sendOverlayMessage(Component.translatable("message.syrevel-relics.celestial_bell_echo"));
            }
        }
        // SUCCESS is returned on both sides, including when no bell entity was found.
        return InteractionResult.SUCCESS;
    }
}
