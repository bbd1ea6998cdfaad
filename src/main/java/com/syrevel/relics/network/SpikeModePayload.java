/*
 * Defines an empty spike_mode packet with a unit codec, so no bytes go on the wire; type() returns
 * the shared ID.
 */
package com.syrevel.relics.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * 尖刺模式请求，不携带数据。
 */
public record SpikeModePayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SpikeModePayload> ID = new CustomPacketPayload.Type<>(
    Identifier.fromNamespaceAndPath("syrevel-relics", "spike_mode")
    );

    /**
     * Decoding yields this one shared instance rather than a new object.
     */
    public static final StreamCodec<FriendlyByteBuf, SpikeModePayload> CODEC = StreamCodec.unit(new SpikeModePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
