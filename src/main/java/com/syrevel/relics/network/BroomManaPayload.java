package com.syrevel.relics.network;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Mana and focus state of a broom: {@code tenths} is the mana amount in
 * tenths, {@code magic} whether the broom is magic, {@code focus} the focus
 * level.
 */
public record BroomManaPayload(int tenths, boolean magic, int focus)
		implements CustomPacketPayload {
	/**
	 * Channel id shared by both sides.
	 */
	public static final Type<BroomManaPayload> ID =
			new Type<>(SyrevelRelics.id("broom_mana"));
	/**
	 * Wire order is tenths, magic, focus; the boolean sits between the two VarInts, so encode and
	 * decode must change together.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, BroomManaPayload> CODEC =
			new StreamCodec<>() {
				public BroomManaPayload decode(RegistryFriendlyByteBuf buf) {
					return new BroomManaPayload(buf.readVarInt(), buf.readBoolean(),
							buf.readVarInt());
				}

				public void encode(RegistryFriendlyByteBuf buf, BroomManaPayload p) {
					// Mana goes as an integer count of tenths, e.g. 12.5 mana is sent as 125.
					buf.writeVarInt(p.tenths());
					buf.writeBoolean(p.magic());
					buf.writeVarInt(p.focus());
				}
			};

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
