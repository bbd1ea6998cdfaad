/*
 * Network payload for a ritual impulse from an origin point at a given tick, encoded as a Vec3
 * followed by a varlong.
 */
package com.syrevel.relics.network;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

public record HisouRitualImpulsePayload(Vec3 origin, long tick) implements CustomPacketPayload {
    /**
     * This public constant is not sent on the wire, so every side that reads it gets the same
     * fixed value.
     */
    public static final int RADIUS = 48;

    public static final Type<HisouRitualImpulsePayload> ID =
            new Type<>(SyrevelRelics.id("hisou_ritual_impulse"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HisouRitualImpulsePayload> CODEC =
            StreamCodec.composite(Vec3.STREAM_CODEC, HisouRitualImpulsePayload::origin,
                    ByteBufCodecs.VAR_LONG, HisouRitualImpulsePayload::tick,
                    HisouRitualImpulsePayload::new);

    @Override public Type<HisouRitualImpulsePayload> type() { return ID; }
}
