/*
 * Network payload for a ritual landing at a center point and tick. The composite codec sends the
 * Vec3 first and the tick as a varlong. This matches the impulse payload's layout, but the payload
 * has its own id so the two can be told apart.
 */
package com.syrevel.relics.network;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

public record HisouRitualLandingPayload(Vec3 center, long tick) implements CustomPacketPayload {
    public static final Type<HisouRitualLandingPayload> ID =
            new Type<>(SyrevelRelics.id("hisou_ritual_landing"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HisouRitualLandingPayload> CODEC =
            StreamCodec.composite(Vec3.STREAM_CODEC, HisouRitualLandingPayload::center,
                    ByteBufCodecs.VAR_LONG, HisouRitualLandingPayload::tick,
                    HisouRitualLandingPayload::new);

    @Override public Type<HisouRitualLandingPayload> type() { return ID; }
}
