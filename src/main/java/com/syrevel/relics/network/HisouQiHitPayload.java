/*
 * Network payload for a qi hit on an entity: its id, a variant number, a position, a width and
 * height, and whether mist is shown. The codec writes the eight fields in declaration order, and
 * decode rebuilds them through the canonical constructor in that same order, so both sides must
 * change together.
 */
package com.syrevel.relics.network;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record HisouQiHitPayload(int entity, int variant, double x, double y, double z,
                                float width, float height, boolean mist) implements CustomPacketPayload {
    /** Creates a hit with mist enabled. */
    public HisouQiHitPayload(int entity, int variant, double x, double y, double z, float width, float height) {
        this(entity, variant, x, y, z, width, height, true);
    }

    public static final Type<HisouQiHitPayload> ID = new Type<>(SyrevelRelics.id("hisou_qi_hit"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HisouQiHitPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public HisouQiHitPayload decode(RegistryFriendlyByteBuf buf) {
                    // Java evaluates constructor arguments left to right, so these reads happen in
                    // the same order as the writes in encode.
                    return new HisouQiHitPayload(buf.readVarInt(), buf.readVarInt(), buf.readDouble(),
                            buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, HisouQiHitPayload payload) {
                    buf.writeVarInt(payload.entity);
                    buf.writeVarInt(payload.variant);
                    buf.writeDouble(payload.x);
                    buf.writeDouble(payload.y);
                    buf.writeDouble(payload.z);
                    buf.writeFloat(payload.width);
                    buf.writeFloat(payload.height);
                    // Mist is written last, so decode must read the boolean after both floats.
                    buf.writeBoolean(payload.mist);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
