/*
 * Carries a single integer, units, as a custom network payload. The codec writes it as a VarInt
 * and reads it back the same way, and type() returns the shared ID so the networking layer can
 * pair this payload with its codec.
 */
package com.syrevel.relics.network;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record HisouTemperamentPayload(int units) implements CustomPacketPayload {
    public static final Type<HisouTemperamentPayload> ID =
            new Type<>(SyrevelRelics.id("hisou_temperament"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HisouTemperamentPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public HisouTemperamentPayload decode(RegistryFriendlyByteBuf buffer) {
                    // A VarInt spends fewer bytes on small non-negative values, while any negative
                    // value takes the full five bytes.
                    return new HisouTemperamentPayload(buffer.readVarInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, HisouTemperamentPayload value) {
                    buffer.writeVarInt(value.units());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
