/*
 * Wraps a single elapsed count in the celestial_sky custom packet, with a codec that sends it as a
 * variable-length integer.
 */
package com.syrevel.relics.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 下发已经过的计时。 */
public record CelestialSkyPayload(int elapsed) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CelestialSkyPayload> ID = new CustomPacketPayload.Type<>(
    Identifier.fromNamespaceAndPath("syrevel-relics", "celestial_sky"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CelestialSkyPayload> CODEC =
    new StreamCodec<>() {
        @Override
        public CelestialSkyPayload decode(RegistryFriendlyByteBuf b) {
            // VarInt takes one byte for 0 to 127 and more bytes for larger values, so decode must
            // use readVarInt, not readInt, to stay in step with encode.
            return new CelestialSkyPayload(b.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, CelestialSkyPayload p) {
            b.writeVarInt(p.elapsed());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
