/*
 * Network payload for a launch by a caster entity: the caster's id, whether the offhand was used,
 * and a shot value. The hand-written codec writes these as a varint, a boolean and a fixed
 * eight-byte long, and decode reads them back in that same order.
 */
package com.syrevel.relics.network;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record HisouLaunchPayload(int caster, boolean offhand, long shot) implements CustomPacketPayload {
    public static final Type<HisouLaunchPayload> ID = new Type<>(SyrevelRelics.id("hisou_launch"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HisouLaunchPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public HisouLaunchPayload decode(RegistryFriendlyByteBuf buf) {
                    return new HisouLaunchPayload(buf.readVarInt(), buf.readBoolean(), buf.readLong());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, HisouLaunchPayload payload) {
                    buf.writeVarInt(payload.caster);
                    buf.writeBoolean(payload.offhand);
                    // Unlike the varlong ticks in other payloads, shot always takes eight bytes.
                    buf.writeLong(payload.shot);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
