/*
 * Defines an empty flight_boost packet whose codec writes no bytes and builds a new instance on
 * each decode, so only the packet's arrival carries meaning.
 */
package com.syrevel.relics.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * 飞行加速请求，不携带数据。
 */
public class FlightBoostPayload implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<FlightBoostPayload> ID = new CustomPacketPayload.Type<>(
    Identifier.fromNamespaceAndPath("syrevel-relics", "flight_boost")
);

    /**
     * ofMember takes the encoder first, as (value, buffer), and the decoder second.
     */
    public static final StreamCodec<FriendlyByteBuf, FlightBoostPayload> CODEC = StreamCodec.ofMember(
    (value, buf) -> {},
    buf -> new FlightBoostPayload()
);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
