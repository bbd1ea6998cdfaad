// Stand-in for Minecraft's RegistryFriendlyByteBuf: not the game, only what syrevel-relics calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
