/*
 * Defines an empty god_punishment packet; only its arrival carries meaning, and no field is sent.
 */
package com.syrevel.relics.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * 神罚释放请求，不携带数据。
 */
public record GodPunishmentPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<GodPunishmentPayload> ID = new CustomPacketPayload.Type<>(
    Identifier.fromNamespaceAndPath("syrevel-relics", "god_punishment")
);

    /**
     * unit writes nothing and decodes to this one shared instance. Every instance of this
     * component-less record equals it.
     */
    public static final StreamCodec<FriendlyByteBuf, GodPunishmentPayload> CODEC = StreamCodec.unit(new GodPunishmentPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
