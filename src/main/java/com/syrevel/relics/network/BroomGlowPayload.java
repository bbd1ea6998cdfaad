/*
 * Carries a broom's glow state (an entity id, a stage count and a magic flag) as a custom packet
 * payload, with a codec that writes and reads the three fields in one fixed order.
 */
package com.syrevel.relics.network;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Broom glow state for the entity with the given id. */
public record BroomGlowPayload(int entity, int stages, boolean magic)
		implements CustomPacketPayload {
	public static final Type<BroomGlowPayload> ID =
			new Type<>(SyrevelRelics.id("broom_glow"));
	public static final StreamCodec<RegistryFriendlyByteBuf, BroomGlowPayload> CODEC =
			new StreamCodec<>() {
				public BroomGlowPayload decode(RegistryFriendlyByteBuf buf) {
					return new BroomGlowPayload(buf.readVarInt(), buf.readVarInt(),
							buf.readBoolean());
				}

				// Fields are written in the same order that decode reads them, so reordering
				// either side alone would misread every packet.
				public void encode(RegistryFriendlyByteBuf buf, BroomGlowPayload p) {
					buf.writeVarInt(p.entity());
					buf.writeVarInt(p.stages());
					buf.writeBoolean(p.magic());
				}
			};

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
