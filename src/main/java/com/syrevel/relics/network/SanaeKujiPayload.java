/*
 * Describes a timed effect tied to a caster entity id, with start and current ticks, an origin, a
 * yaw and a size. It travels as a custom payload whose codec is built from one encoder lambda and
 * one decoder lambda. Kind separates the FIELD, BURST and END messages.
 */
package com.syrevel.relics.network;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

public record SanaeKujiPayload(
        Kind kind,
        int caster,
        long started,
        long tick,
        Vec3 origin,
        float yaw,
        float size
) implements CustomPacketPayload {
    public static final Type<SanaeKujiPayload> ID =
            new Type<>(SyrevelRelics.id("sanae_kuji_kiri"));

    /**
     * StreamCodec.of takes the encoder first and the decoder second, and the decoder reads the
     * fields in the same order that the encoder writes them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SanaeKujiPayload> CODEC = StreamCodec.of(
            (buf, value) -> {
                buf.writeEnum(value.kind);
                buf.writeVarInt(value.caster);
                // VarLong keeps small non-negative tick counts compact on the wire.
                buf.writeVarLong(value.started);
                buf.writeVarLong(value.tick);
                buf.writeDouble(value.origin.x)
                        .writeDouble(value.origin.y)
                        .writeDouble(value.origin.z);
                buf.writeFloat(value.yaw).writeFloat(value.size);
            },
            buf -> new SanaeKujiPayload(
                    buf.readEnum(Kind.class),
                    buf.readVarInt(),
                    buf.readVarLong(),
                    buf.readVarLong(),
                    new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                    buf.readFloat(),
                    buf.readFloat()));

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }

    /**
     * These constants are sent by ordinal, so their order is part of the wire format.
     */
    public enum Kind { FIELD, BURST, END }
}
