/*
 * Keeps the last ring's game time and swing direction for a bell, throttles rings to one per five
 * ticks, saves both values, and sends them to clients through the full update tag on every
 * accepted ring.
 */
package com.syrevel.relics.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class CelestialBellBlockEntity extends BlockEntity {
    /**
     * The start of -1000 makes the first ring pass the cooldown check, since current time minus
     * -1000 is far above 5.
     */
    public long ringTime = -1000L;
    public Direction direction = Direction.NORTH;

    public CelestialBellBlockEntity(BlockPos pos, BlockState state) {
        super(SkyAltarBlocks.BELL_ENTITY, pos, state);
    }

    public void ring(Direction direction) {
        // Cooldown: rung at tick 100, a call at tick 104 gives 4 and is ignored, while tick 105
        // gives 5 and rings.
        if (level == null || level.getGameTime() - ringTime < 5) {
            return;
        }

        this.direction = direction;
        ringTime = level.getGameTime();
        setChanged();
        // Passing the same state twice only pushes the block entity update packet, so clients
        // receive the new ring time and direction.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        // The null player means every nearby player hears it, the ringer included.
        level.playSound(null, worldPosition, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 2.0F, 1.15F);
    }

    @Override
    protected void saveAdditional(ValueOutput view) {
        super.saveAdditional(view);
        view.putLong("ring_time", ringTime);
        view.putInt("ring_direction", direction.ordinal());
    }

    @Override
    protected void loadAdditional(ValueInput view) {
        super.loadAdditional(view);
        ringTime = view.getLongOr("ring_time", -1000L);
        // Clamping keeps a bad stored ordinal inside the six Direction values; the default 2 is
        // NORTH, matching the field's initial value.
        direction = Direction.values()[Math.clamp(view.getIntOr("ring_direction", 2), 0, 5)];
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookup) {
        // The client update tag carries all saved fields, so ring_time and ring_direction reach
        // the client.
        return saveWithoutMetadata(lookup);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
