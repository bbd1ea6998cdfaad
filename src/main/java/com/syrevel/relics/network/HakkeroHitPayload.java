/*
 * Carries one hit on an entity, identified by its network id, with the centre and size of its
 * bounding box, encoded field by field by CODEC.
 */
package com.syrevel.relics.network;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Hit marker for a Hakkero beam target: the entity, its box centre and its box size. */
public record HakkeroHitPayload(int entity, double x, double y, double z, float width, float height) implements CustomPacketPayload {
    public static final Type<HakkeroHitPayload> ID = new Type<>(SyrevelRelics.id("hakkero_hit"));
    /**
     * Fields are written in record order: a VarInt id, three doubles and two floats. Reader and
     * writer share this list, so reordering an entry or changing its type changes the wire layout
     * for both sides at once.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HakkeroHitPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, HakkeroHitPayload::entity,
            ByteBufCodecs.DOUBLE, HakkeroHitPayload::x,
            ByteBufCodecs.DOUBLE, HakkeroHitPayload::y,
            ByteBufCodecs.DOUBLE, HakkeroHitPayload::z,
            ByteBufCodecs.FLOAT, HakkeroHitPayload::width,
            ByteBufCodecs.FLOAT, HakkeroHitPayload::height,
            HakkeroHitPayload::new);

    @Override public Type<HakkeroHitPayload> type() { return ID; }
}
