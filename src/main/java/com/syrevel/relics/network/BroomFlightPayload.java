/*
 * Network payload for a broom flight sample: an entity id, a tick number, a position and a yaw.
 * The composite codec writes and reads these fields in that order, using varints for the id and
 * tick, Vec3's own codec for the position and a raw float for the yaw.
 */
package com.syrevel.relics.network;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

public record BroomFlightPayload(int entity, long tick, Vec3 position, float yaw) implements CustomPacketPayload {
    public static final Type<BroomFlightPayload> ID = new Type<>(SyrevelRelics.id("broom_flight"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BroomFlightPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BroomFlightPayload::entity,
            ByteBufCodecs.VAR_LONG, BroomFlightPayload::tick,
            Vec3.STREAM_CODEC, BroomFlightPayload::position,
            ByteBufCodecs.FLOAT, BroomFlightPayload::yaw,
            BroomFlightPayload::new);

    @Override public Type<BroomFlightPayload> type() { return ID; }
}
