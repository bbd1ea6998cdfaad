/*
 * Describes a one-off visual effect that the server broadcasts to nearby players. send builds the
 * payload, derives a seed from position, game time and kind, and then sends it to every player
 * found near the origin. The codec serialises the fields in a fixed order, and decode has to read
 * them back in exactly that order.
 */
package com.syrevel.relics.network;

import com.syrevel.relics.SyrevelRelics;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public record SanaeEffectPayload(
        Kind kind,
        Vec3 origin,
        Vec3 vector,
        float scale,
        int color,
        int seed
) implements CustomPacketPayload {
    public static final Type<SanaeEffectPayload> ID = new Type<>(SyrevelRelics.id("sanae_effect"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SanaeEffectPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public SanaeEffectPayload decode(RegistryFriendlyByteBuf buf) {
                    // Reads kind, then origin as three doubles, then vector as three floats, then
                    // scale, color and seed, which mirrors encode field for field.
                    return new SanaeEffectPayload(
                            buf.readEnum(Kind.class),
                            new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                            new Vec3(buf.readFloat(), buf.readFloat(), buf.readFloat()),
                            buf.readFloat(),
                            buf.readInt(),
                            buf.readInt()
                    );
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, SanaeEffectPayload effect) {
                    buf.writeEnum(effect.kind);
                    buf.writeDouble(effect.origin.x).writeDouble(effect.origin.y).writeDouble(effect.origin.z);
                    // The vector is narrowed to floats while the origin keeps double precision, so
                    // a received vector can differ slightly from the one that was sent.
                    buf.writeFloat((float)effect.vector.x).writeFloat((float)effect.vector.y).writeFloat((float)effect.vector.z);
                    buf.writeFloat(effect.scale).writeInt(effect.color).writeInt(effect.seed);
                }
            };

    public static void send(ServerLevel level, Kind kind, Vec3 origin, Vec3 vector, double scale, int color) {
        // Worked example: an origin of (0,0,0) gives a lengthSqr of 0.0, which hashes to 0; a game
        // time of 100 contributes 1700; STAR_RELEASE adds ordinal 0, so the seed is 1700. The sum
        // can overflow and wrap, and casting the game time to int drops its high bits.
        int seed = Double.hashCode(origin.lengthSqr()) * 31
                + (int)level.getGameTime() * 17
                + kind.ordinal();
        SanaeEffectPayload effect = new SanaeEffectPayload(kind, origin, vector, (float)scale, color, seed);
        // Only players within 56 blocks of the origin receive the effect.
        for (ServerPlayer player : PlayerLookup.around(level, origin, 56.0))
            ServerPlayNetworking.send(player, effect);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * writeEnum puts the ordinal on the wire, and send adds that ordinal into the seed. Reordering
     * or inserting constants therefore changes both what is decoded and the seed that results.
     */
    public enum Kind {
        STAR_RELEASE,
        SCARLET_RELEASE,
        RETIRED_SNAKE_RELEASE,
        STAR_IMPACT,
        FALL_IMPACT,
        SCARLET_IMPACT,
        RETIRED_SNAKE_IMPACT,
        DRAW_CONTACT,
        PRAYER_GATHER,
        GROUND_PRAYER,
        PRAYER_BLOOM,
        FALL_GROUND_IMPACT,
        SCARLET_FIRST_IMPACT,
        SCARLET_FIRST_PIERCE,
        DAYSTAR_IMPACT,
        DAYSTAR_SPLIT,
        DAYSTAR_BURST,
        DAYSTAR_GROUND
    }
}
