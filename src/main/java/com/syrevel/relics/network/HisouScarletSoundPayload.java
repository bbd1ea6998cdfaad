/*
 * Network payload that drives scarlet sound phases for an entity: its id, a phase code from the
 * constants below, a cast value, an age and a position. The codec writes and reads these in
 * declaration order, using varints for entity, phase and age, a full long for cast, and doubles
 * for the position.
 */
package com.syrevel.relics.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HisouScarletSoundPayload(int entity, int phase, long cast, int age, double x, double y, double z)
        implements CustomPacketPayload {
    /**
     * These phase codes are sent as varints, and the codec does not check their range, so a
     * receiver may see values other than these four.
     */
    public static final int START = 0;
    public static final int SUSTAIN = 1;
    public static final int END = 2;
    public static final int CHARGE = 3;

    public static final Type<HisouScarletSoundPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("syrevel-relics", "hisou_scarlet_sound"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HisouScarletSoundPayload> CODEC =
            new StreamCodec<>() {
                @Override public HisouScarletSoundPayload decode(RegistryFriendlyByteBuf buf) {
                    return new HisouScarletSoundPayload(buf.readVarInt(), buf.readVarInt(), buf.readLong(),
                            buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble());
                }

                @Override public void encode(RegistryFriendlyByteBuf buf, HisouScarletSoundPayload payload) {
                    buf.writeVarInt(payload.entity);
                    buf.writeVarInt(payload.phase);
                    buf.writeLong(payload.cast);
                    buf.writeVarInt(payload.age);
                    buf.writeDouble(payload.x);
                    buf.writeDouble(payload.y);
                    buf.writeDouble(payload.z);
                }
            };

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
