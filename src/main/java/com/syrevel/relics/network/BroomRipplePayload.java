/*
 * Network payload for a broom ripple at a world point with an integer charge. Its hand-written
 * codec must keep encode and decode in the same order: three doubles for x, y and z, then the
 * charge as a varint.
 */
package com.syrevel.relics.network;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record BroomRipplePayload(double x, double y, double z, int charge) implements CustomPacketPayload {

    public static final Type<BroomRipplePayload> ID =
            new Type<>(SyrevelRelics.id("broom_ripple"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BroomRipplePayload> CODEC =
            new StreamCodec<>() {
                @Override
                public BroomRipplePayload decode(RegistryFriendlyByteBuf buf) {
                    return new BroomRipplePayload(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                            buf.readVarInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, BroomRipplePayload p) {
                    buf.writeDouble(p.x);
                    buf.writeDouble(p.y);
                    buf.writeDouble(p.z);
                    // A varint uses fewer bytes for small non-negative charges, while a negative
                    // charge still encodes but takes five bytes.
                    buf.writeVarInt(p.charge);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
