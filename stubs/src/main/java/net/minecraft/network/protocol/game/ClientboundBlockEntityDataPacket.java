// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: not the game, only what syrevel-relics calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public record ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) implements Packet<ClientGamePacketListener> {
    /** The block entity's update tag, as its level's registries write it. */
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity.getType(),
                blockEntity.getUpdateTag(blockEntity.getLevel().registryAccess()));
    }

    public BlockPos getPos() { return pos; }
    public BlockEntityType<?> getType() { return type; }
}
