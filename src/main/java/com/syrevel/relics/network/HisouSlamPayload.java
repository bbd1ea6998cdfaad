/*
 * Network payload for the stages of a slam by an entity: its id, a phase code, an offhand flag, a
 * yaw, a position, a seed and an age. Encode and decode handle the nine fields in declaration
 * order, so any new field must be added at the same place in both.
 */
package com.syrevel.relics.network;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record HisouSlamPayload(int entity, int phase, boolean offhand, float yaw,
                               double x, double y, double z, long seed, int age) implements CustomPacketPayload {
    /**
     * Codes for the phase field. Decode accepts any varint, so receivers decide what to do with
     * other values.
     */
    public static final int START = 0;
    public static final int IMPACT = 1;
    public static final int CANCEL = 2;
    public static final int RELEASE = 3;
    public static final int SUSTAIN = 4;

    public static final Type<HisouSlamPayload> ID =
            new Type<>(SyrevelRelics.id("hisou_slam"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HisouSlamPayload> CODEC = new StreamCodec<>() {
        @Override public HisouSlamPayload decode(RegistryFriendlyByteBuf buf) {
            return new HisouSlamPayload(buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readFloat(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readLong(), buf.readVarInt());
        }

        @Override public void encode(RegistryFriendlyByteBuf buf, HisouSlamPayload payload) {
            buf.writeVarInt(payload.entity);
            buf.writeVarInt(payload.phase);
            buf.writeBoolean(payload.offhand);
            buf.writeFloat(payload.yaw);
            buf.writeDouble(payload.x);
            buf.writeDouble(payload.y);
            buf.writeDouble(payload.z);
            // The seed is sent as a fixed eight-byte long, so its full value reaches the receiver.
            buf.writeLong(payload.seed);
            buf.writeVarInt(payload.age);
        }
    };

    @Override public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
