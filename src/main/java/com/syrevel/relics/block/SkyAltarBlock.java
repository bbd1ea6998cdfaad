/*
 * An altar that accepts one sky eye, then after a delay turns into a celestial portal. Using the
 * eye on the server sets the EYE property, records the player's facing, consumes one item and
 * schedules a tick 60 ticks later. That tick prepares the celestial realm around the altar, shows
 * break particles, and replaces the altar with the portal block while keeping its facing. While
 * the eye is in place, the client draws rising particles each animation tick.
 */
package com.syrevel.relics.block;

import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.worldgen.CelestialRealm;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

public final class SkyAltarBlock extends Block {
    /**
     * Builds new instances from properties alone, as codec() returns.
     */
    public static final MapCodec<SkyAltarBlock> CODEC = simpleCodec(SkyAltarBlock::new);

    public SkyAltarBlock(BlockBehaviour.Properties settings) {
        super(settings);
        // A fresh altar has no eye and faces north; both properties must be declared in
        // createBlockStateDefinition for these setValue calls to work.
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.EYE, false)
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<SkyAltarBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.EYE, BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level world, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item falls through to the empty-hand interaction instead of failing.
        if (!stack.is(ModItems.SKY_EYE)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Rejects a second eye, spectators, and players without build permission.
        if (state.getValue(BlockStateProperties.EYE) || player.isSpectator() || !player.getAbilities().mayBuild) {
            return InteractionResult.FAIL;
        }
        // The client only reports SUCCESS; the state change, item use, tick scheduling and sound
        // happen on the server.
        if (!world.isClientSide()) {
            world.setBlock(pos, state.setValue(BlockStateProperties.EYE, true)
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, player.getDirection()), Block.UPDATE_ALL);
            stack.consume(1, player);
            // 60 ticks is three seconds at the normal 20 ticks per second before the altar becomes
            // a portal.
            world.scheduleTick(pos, this, 60);
            world.playSound(null, pos, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.BLOCKS, 1.0F, 1.2F);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void tick(BlockState state, ServerLevel world, BlockPos pos, RandomSource random) {
        // Does nothing unless the altar still holds an eye when the scheduled tick arrives.
        if (!state.getValue(BlockStateProperties.EYE)) {
            return;
        }
        CelestialRealm.prepare(world, pos);
        // Block break particles for the consumed altar
        world.levelEvent(2001, pos, Block.getId(state));
        // Copies the altar's facing onto the portal, so the portal block must declare
        // HORIZONTAL_FACING or setValue throws.
        world.setBlock(pos, SkyAltarBlocks.PORTAL.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, state.getValue(BlockStateProperties.HORIZONTAL_FACING)),
                Block.UPDATE_ALL);
        // 35 cloud particles centred on the block's top face, spread 0.65 sideways and 0.8
        // vertically, at speed 0.04.
        world.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                35, 0.65, 0.8, 0.65, 0.04);
        world.playSound(null, pos, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.6F, 1.4F);
    }

    @Override
    public void animateTick(BlockState state, Level world, BlockPos pos, RandomSource random) {
        if (state.getValue(BlockStateProperties.EYE)) {
            // Spawns at a random x and z within the block, just above its top, drifting slowly
            // upward.
            world.addParticle(ParticleTypes.END_ROD, pos.getX() + random.nextDouble(), pos.getY() + 1.1,
                    pos.getZ() + random.nextDouble(), 0.0, 0.035, 0.0);
        }
    }
}
