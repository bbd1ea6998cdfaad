/*
 * Carries a broom's move and charge values for one entity id as a custom payload. The codec writes
 * entity, move and charge as VarInts and reads them back in that same order.
 */
package com.syrevel.relics.network;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Broom move and charge state for the entity with the given id. */
public record BroomMotionPayload(int entity, int move, int charge)
		implements CustomPacketPayload {
	public static final Type<BroomMotionPayload> ID =
			new Type<>(SyrevelRelics.id("broom_motion"));
	public static final StreamCodec<RegistryFriendlyByteBuf, BroomMotionPayload> CODEC =
			new StreamCodec<>() {
				public BroomMotionPayload decode(RegistryFriendlyByteBuf buf) {
					return new BroomMotionPayload(buf.readVarInt(), buf.readVarInt(),
							buf.readVarInt());
				}

				// A VarInt keeps small non-negative values short, so 5 takes one byte, while any
				// negative value takes five.
				public void encode(RegistryFriendlyByteBuf buf, BroomMotionPayload p) {
					buf.writeVarInt(p.entity());
					buf.writeVarInt(p.move());
					buf.writeVarInt(p.charge());
				}
			};

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
