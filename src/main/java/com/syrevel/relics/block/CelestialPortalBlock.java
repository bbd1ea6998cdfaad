/*
 * Makes an invisible, shapeless portal block whose block entity ticks only on the server. Each
 * tick, the ticker builds a thin box three blocks wide and three tall in the portal's plane and
 * passes every living, non-spectator entity inside it to CelestialRealm.enter. The block state
 * holds PHASE and a horizontal facing. The facing's axis decides which way both the entry box and
 * the client particle ring lie. Scheduled ticks mark the block entity changed and resend it to
 * clients, and every liquid placement or replacement is refused.
 */
package com.syrevel.relics.block;

import com.syrevel.relics.worldgen.CelestialRealm;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CelestialPortalBlock extends Block implements EntityBlock, LiquidBlockContainer {
	public static final MapCodec<CelestialPortalBlock> CODEC = simpleCodec(CelestialPortalBlock::new);
	/**
	 * Ranges from 0 to 15 inclusive and defaults to 0. It must be listed in
	 * createBlockStateDefinition, because the constructor's setValue throws for a property the
	 * state definition lacks.
	 */
	public static final IntegerProperty PHASE = IntegerProperty.create("phase", 0, 15);

	public CelestialPortalBlock(BlockBehaviour.Properties settings) {
		super(settings);
		registerDefaultState(defaultBlockState().setValue(PHASE, 0)
				.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
	}

	@Override
	public MapCodec<CelestialPortalBlock> codec() { return CODEC; }

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new CelestialPortalBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level world, BlockState state,
			BlockEntityType<T> type) {
		// Returning null leaves the block entity unticked, so nothing runs on the client or for
		// any block entity type other than PORTAL_ENTITY.
		if (world.isClientSide() || type != SkyAltarBlocks.PORTAL_ENTITY) return null;
		return (w, pos, s, entity) -> {
			if (w instanceof ServerLevel server) {
				// A facing of north or south (Z axis) means the portal spans along X. For example,
				// at pos (10,64,5) facing north the box runs x 9..12, y 64..67, z 5.3..5.7,
				// centred on the block and 0.4 deep.
				boolean xPlane =
						s.getValue(BlockStateProperties.HORIZONTAL_FACING).getAxis() == Direction.Axis.Z;
				AABB mouth = xPlane
						? new AABB(pos.getX() - 1, pos.getY(), pos.getZ() + 0.3,
								pos.getX() + 2, pos.getY() + 3, pos.getZ() + 0.7)
						: new AABB(pos.getX() + 0.3, pos.getY(), pos.getZ() - 1,
								pos.getX() + 0.7, pos.getY() + 3, pos.getZ() + 2);
				// The callback is repeated on every server tick that a matching entity stays
				// inside the box, once per entity.
				for (LivingEntity living : server.getEntitiesOfClass(LivingEntity.class, mouth,
						candidate -> candidate.isAlive() && !candidate.isSpectator())) CelestialRealm.enter(server, pos, living);
			}
		};
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(PHASE, BlockStateProperties.HORIZONTAL_FACING);
	}

	/**
	 * Neither outline nor collision shape has volume, because the default collision shape follows
	 * this method. Entities can therefore walk into the entry box.
	 */
	@Override
	protected VoxelShape getShape(BlockState s, BlockGetter w, BlockPos p, CollisionContext c) {
		return Shapes.empty();
	}

	/**
	 * No block model is drawn, and the visible effect here comes from the particles in
	 * animateTick.
	 */
	@Override
	protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }

	/**
	 * The next three overrides stop fluids from washing the block away, waterlogging it or being
	 * poured into it.
	 */
	@Override
	protected boolean canBeReplaced(BlockState state, Fluid fluid) { return false; }

	@Override
	public boolean canPlaceLiquid(LivingEntity player, BlockGetter world, BlockPos pos, BlockState state,
			Fluid fluid) {
		return false;
	}

	@Override
	public boolean placeLiquid(LevelAccessor world, BlockPos pos, BlockState state, FluidState fluid) {
		return false;
	}

	/**
	 * The old and new states are identical because only block entity data changes. UPDATE_CLIENTS
	 * makes the server resend that data so clients see it after setChanged flags it for saving.
	 */
	@Override
	protected void tick(BlockState s, ServerLevel w, BlockPos p, RandomSource r) {
		BlockEntity entity = w.getBlockEntity(p);
		if (entity != null) {
			entity.setChanged();
			w.sendBlockUpdated(p, s, s, Block.UPDATE_CLIENTS);
		}
	}

	/**
	 * Places one particle on a circle of radius 1.46 centred 1.5 above the block base, in the
	 * portal's plane. At angle 0 a north-facing portal gets a particle at x+1.96, y+1.5. At angle
	 * π/2 the particle sits at the centre column, y+2.96.
	 */
	@Override
	public void animateTick(BlockState s, Level w, BlockPos p, RandomSource r) {
		double angle = r.nextDouble() * Math.PI * 2;
		double horizontal = Math.cos(angle) * 1.46;
		double y = 1.5 + Math.sin(angle) * 1.46;
		boolean alongX = s.getValue(BlockStateProperties.HORIZONTAL_FACING).getAxis() == Direction.Axis.Z;
		double x = p.getX() + 0.5 + (alongX ? horizontal : 0);
		double z = p.getZ() + 0.5 + (alongX ? 0 : horizontal);
		// Chooses END_ROD or a 0.6-scale dust particle at even odds, with a slight upward drift of
		// 0.01.
		w.addParticle(r.nextBoolean() ? ParticleTypes.END_ROD
				: new DustParticleOptions(0xA6E7FF, 0.6f), x, p.getY() + y, z, 0, 0.01, 0);
	}
}
