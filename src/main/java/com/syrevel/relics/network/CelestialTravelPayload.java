/*
 * Wraps one waiting flag in the celestial_travel custom packet; the codec writes it as a single
 * boolean and reads it back the same way.
 */
package com.syrevel.relics.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 开始/停止等待的标记。 */
public record CelestialTravelPayload(boolean waiting) implements CustomPacketPayload {
    /**
     * The no-argument form builds the waiting = true message, so a stop message must pass false
     * explicitly.
     */
    public CelestialTravelPayload() {
        this(true);
    }

    public static final CustomPacketPayload.Type<CelestialTravelPayload> ID = new CustomPacketPayload.Type<>(
    Identifier.fromNamespaceAndPath("syrevel-relics", "celestial_travel"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CelestialTravelPayload> CODEC =
    new StreamCodec<>() {
        @Override
        public CelestialTravelPayload decode(RegistryFriendlyByteBuf b) {
            return new CelestialTravelPayload(b.readBoolean());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, CelestialTravelPayload p) {
            b.writeBoolean(p.waiting());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
