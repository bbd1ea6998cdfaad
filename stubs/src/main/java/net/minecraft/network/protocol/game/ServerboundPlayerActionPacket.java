// Stand-in for Minecraft's ServerboundPlayerActionPacket: not the game, only what syrevel-relics calls.
// The client starts, stops or gives up mining the block at pos, from the face it looks at.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;

public record ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction) implements Packet<ServerGamePacketListener> {
    public enum Action {
        START_DESTROY_BLOCK,
        ABORT_DESTROY_BLOCK,
        STOP_DESTROY_BLOCK
    }
}
