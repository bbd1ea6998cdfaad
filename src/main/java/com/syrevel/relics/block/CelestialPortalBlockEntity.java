/*
 * Block entity for the celestial portal with no fields of its own; its update packet lets clients
 * receive its data when the server sends a block update.
 */
package com.syrevel.relics.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class CelestialPortalBlockEntity extends BlockEntity {
    public CelestialPortalBlockEntity(BlockPos pos, BlockState state) {
        super(SkyAltarBlocks.PORTAL_ENTITY, pos, state);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
